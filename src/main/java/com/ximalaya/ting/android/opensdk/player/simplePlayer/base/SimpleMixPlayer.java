/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the IMediaPlayer interface. Public calls such as
 * start, pause, seekTo and setVolume are posted as messages to PlayerHandler on the main looper,
 * which updates mPlayState and the cached position fields. setDataSource picks a DataSource from
 * the URI scheme and path suffix and builds a matching MediaSource, and prepareAsync queues
 * preparation of it. PlayerEventListener turns player state changes, seek discontinuities and
 * errors into the registered IMediaPlayer callbacks, and can rebuild a stalled stream or clear the
 * cache first. CustomTransferListener derives a download speed, and a LoudnessEnhancer raises the
 * output when the requested volume is above 1.0.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSchemeDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.ximalaya.ting.android.exoplayer.AudioLoadControl;
import com.ximalaya.ting.android.exoplayer.PreloadCache;
import com.ximalaya.ting.android.exoplayer.SpeedUpConsumer;
import com.ximalaya.ting.android.exoplayer.XmExoMediaPlayer;
import com.ximalaya.ting.android.exoplayer.datasource.DataSourceConfig;
import com.ximalaya.ting.android.exoplayer.datasource.MonitoredDataSource;
import com.ximalaya.ting.android.exoplayer.datasource.XmFileDataSource;
import com.ximalaya.ting.android.exoplayer.datasource.XmHttpDataSource;
import com.ximalaya.ting.android.exoplayer.extractor.FlvExtractorAdapter;
import com.ximalaya.ting.android.exoplayer.extractor.FlvStreamExtractor;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.player.XMediaplayerJNI;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

class SimpleMixPlayer implements IMediaPlayer {
    public static String TAG = XmExoMediaPlayer.class
            .getSimpleName();
    /**
     * Minimum load retry count that mLoadErrorHandlingPolicy returns for data types 7 and 4; every
     * other data type gets 1.
     */
    public static int RETRY_COUNT_FOR_LIVE = 2;
    private static final String SCHEME_ASSET = "asset";
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_RTMP = "rtmp";
    private static final String SCHEME_RAW = "rawresource";
    /**
     * Delay in milliseconds between MSG_POSITION_CHANGED polls while playing, and before the first
     * poll after STATE_READY.
     */
    private static final int POSITION_GAP = 500;
    /**
     * Both codes are passed as the what and extra arguments of OnInfoListener.onInfo when a
     * buffering episode begins or ends.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Message codes posted to mHandler by the public methods; PlayerHandler.handleMessage applies
     * each one on the main looper, in posting order.
     */
    private static final int MSG_START = 0;
    private static final int MSG_PREPARE = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_SEEK_TO = 5;
    private static final int MSG_RESET = 6;
    private static final int MSG_SET_DATA_SOURCE = 7;
    private static final int MSG_COMPLETE = 8;
    private static final int MSG_INIT = 9;
    private static final int MSG_SET_PRE_BUFFER_URL = 10;
    private static final int MSG_POSITION_CHANGED = 11;
    private static final int MSG_BUFFERED_POSITION_CHANGED = 12;
    private static final int MSG_SET_TEMP = 13;
    private static final int MSG_SET_VOLUME = 14;
    private static final int MSG_SET_REPEAT = 15;

    private Context mContext;
    /**
     * Handed to the audio sink's processor chain in init, so decoded audio goes through it before
     * output.
     */
    private SimpleAudioProcessor mAudioProcessor;


    /**
     * Created in onAudioSessionId for the player's audio session. It is set back to null when
     * creation or a later gain change throws, after which volumeEnhance returns at once.
     */
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Config from the constructor. It supplies the cache directory and the ffmpeg decoder switch,
     * and it is passed to XmHttpDataSource and FlvStreamExtractor, so it must be set before init
     * runs.
     */
    private DataSourceConfig mDataSourceInterceptor;

    /**
     * Last percentage sent to the buffering listener, so repeated polls report only changes.
     */
    private int mLastBufferedPercentage;

    private SimpleExoPlayer mExoPlayer;
    private Handler mHandler;
    private AudioLoadControl mLoadControl;
    private CacheKeyFactory mCacheKeyFactory;
    /**
     * True from an accepted MSG_SEEK_TO until the seek's position discontinuity or the STATE_READY
     * reissue. While it is true, getCurrentPosition returns the seek target mPlayPosition instead
     * of the player position.
     */
    private volatile boolean mIsSeeking = false;
    private volatile boolean mIsBuffering = false;
    /**
     * Set by setDataSource through isLocalSource. Local sources skip buffered-position polling and
     * report 100 percent once ready.
     */
    private boolean mIsLocalSource;
    private volatile int mPlayPosition;
    private volatile float mTempo = 1f;
    /**
     * Set when a seek target is within 1000 ms of the current position and the seek is dropped. It
     * is cleared by the next real seek or by MSG_START.
     */
    private boolean isSeekToTheEnd = false;
    private boolean isSeekToTheStart = false;
    //PlayerHandler中更新
    private volatile int mCurrentPosition = 0;
    /**
     * Cached total length. It is zeroed by resetVariableState and setDataSource, then refilled at
     * STATE_READY, in MSG_START, or lazily by getDuration.
     */
    private volatile long mDuration = 0;
    private float mVolume = 1.0f;
    /**
     * Gain taken from setVolume above 1.0 (0, 1000, 2000 or 3000). volumeEnhance adds mVolumeGain
     * to it and passes the sum to LoudnessEnhancer.setTargetGain, which takes millibels.
     */
    private int mVolumeEnhanceNum = 0;
    private int mVolumeGain=0;

    //用于限制非普通文件出错后重新加载的频率
    private long mLastRetryTime = System.currentTimeMillis();

    /**
     * Registered on the main looper in init. It maps player callbacks to mPlayState changes, the
     * position and buffering fields, and the IMediaPlayer listeners.
     */
    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Logger2.logToFile("XmExoMediaPlayer playWhenReady:" + playWhenReady + " reason:" + reason);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_BUFFERING");
                    // BUFFERING_START is sent once per episode, and never while preparing (state
                    // 2), because preparation ends with onPrepared instead.
                    if (!mIsBuffering && mPlayState != 2) {
                        mIsBuffering = true;
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(SimpleMixPlayer.this, MEDIA_INFO_BUFFERING_START,
                                    MEDIA_INFO_BUFFERING_START);
                        }
                    }
                    break;
                case Player.STATE_READY:
                    //获取总时长
                    mDuration = (int) mExoPlayer.p();
                    volumeEnhance();
                    // MSG_SEEK_TO in state 2 only records mPlayPosition, so that seek is reissued
                    // here. seekTo posts a message, and by the time it runs, mPlayState has moved
                    // to 3 below, so the seek reaches the player.
                    if (mIsSeeking && mPlayPosition > 0) {
                        mIsSeeking = false;
                        seekTo(mPlayPosition);
                    }

                    // After the first ready state, an m3u8 source is refined into HLS_FILE or
                    // M3U8_STATIC_FILE depending on mDefaultHlsPlaylistTracker.e(). Both types
                    // count as streams for tempo and retry decisions.
                    if (mDefaultHlsPlaylistTracker != null && mFileType == XMediaplayerJNI.AudioType.M3U8_FILE) {
                        if (mDefaultHlsPlaylistTracker.e()) {
                            mFileType = XMediaplayerJNI.AudioType.HLS_FILE;
                        } else {
                            mFileType = XMediaplayerJNI.AudioType.M3U8_STATIC_FILE;
                        }
                    }
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_READY mFileType:"
                            + mFileType);
                    int percent = mExoPlayer.c();
                    // Buffered-position polling starts only when mExoPlayer.c() is not 100; the
                    // poll stops itself at 100.
                    if (percent != 100) {
                        mHandler.sendEmptyMessage(MSG_BUFFERED_POSITION_CHANGED);
                    }

                    if (mIsBuffering) {
                        mIsBuffering = false;
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(SimpleMixPlayer.this, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BUFFERING_END);
                        }
                    }

                    // Only the first ready state after MSG_PREPARE moves state 2 to 3 and calls
                    // onPrepared. Later ready states after seeks or rebuffering do not call it
                    // again.
                    if (mPlayState == 2) {
                        mPlayState = 3;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(SimpleMixPlayer.this);
                        }
                    }

                    // Local sources never run the buffered poll, which returns early for them, so
                    // 100 is reported here directly.
                    if (mIsLocalSource && mOnBufferingUpdateListener != null) {
                        //暂时只处理100
                        mOnBufferingUpdateListener.onBufferingUpdate(SimpleMixPlayer.this, 100);
                    }
                    // Removing any queued poll before sending a new one keeps a single
                    // position-polling chain alive.
                    mHandler.removeMessages(MSG_POSITION_CHANGED);
                    mHandler.sendEmptyMessageDelayed(MSG_POSITION_CHANGED, POSITION_GAP);
                    break;
                case Player.STATE_ENDED:
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_ENDED");
                    complete();
                    break;
                default:
                    break;
            }
        }

        // reason 为 1 时表示 seek 引起的位置跳变
        @Override
        public void onPositionDiscontinuity(int reason) {
            // mIsSeeking is cleared before reading the position, so getCurrentPosition(true) asks
            // the player instead of returning the seek target. If buffering is still under way,
            // BUFFERING_START is sent again after onSeekComplete.
            if (reason == 1) {
                mIsSeeking = false;
                mPlayPosition = getCurrentPosition(true);
                mCurrentPosition = mPlayPosition;
                Logger2.logToFile("XmExoMediaPlayer onSeekProcessed mPlayPosition:" + mPlayPosition);
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(SimpleMixPlayer.this);
                }
                if (mOnInfoListener != null && mIsBuffering) {
                    mOnInfoListener.onInfo(SimpleMixPlayer.this, MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_START);
                }
                // Restarts position polling right away so mCurrentPosition reflects the landing
                // point.
                mHandler.sendEmptyMessage(MSG_POSITION_CHANGED);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Logger2.logToFile("XmExoMediaPlayer PlayingChanged isPlaying:" + isPlaying);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Logger2.logToFile("XmExoMediaPlayer isLoading:" + isLoading);
            // Each loading change restarts the buffered-percentage poll. The poll removes its own
            // pending copies, so duplicates collapse.
            mHandler.sendEmptyMessage(MSG_BUFFERED_POSITION_CHANGED);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A null error skips errorHandler: the fields are cleared and codes 601 and 602 are
            // reported directly.
            if(error==null){
                resetVariableState();
                SimpleMixPlayer.this.onError(SimpleMixPlayer.this, 601, 602,"未知错误");
                return;
            }
            final Throwable cause = error.getCause();
            Logger2.logToFile("XmExoMediaPlayer onPlayerError:" + cause);
            if (cause != null) {
                String errorMsg = cause.toString();
                // Rebuild path for streams only: the file type is not NORMAL_FILE, more than four
                // minutes have passed since mLastRetryTime, and the cause is behind-live-window, a
                // stuck playlist, or a message containing "stuck". reset clears the queue and
                // posts MSG_RESET, and prepareAsync queues MSG_PREPARE after it. No error is
                // reported on this path.
                if (mFileType != XMediaplayerJNI.AudioType.NORMAL_FILE && System.currentTimeMillis() - mLastRetryTime > 4 * 60 * 1000L
                        && (cause instanceof BehindLiveWindowException
                        || cause instanceof HlsPlaylistTracker.PlaylistStuckException
                        || errorMsg.toLowerCase().contains("stuck"))) {
                    reset();
                    setDataSource(mPlayPath);
                    prepareAsync();
                } else if (errorMsg.contains("UnrecognizedInputFormat")
                        || errorMsg.toLowerCase().contains("decode") || errorMsg.contains(XmHttpDataSource.ERROR_MESSAGE)
                        || cause instanceof IllegalStateException || cause instanceof CacheDataSink.CacheDataSinkException
                        || cause instanceof HttpDataSource.InvalidResponseCodeException && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 416) {
                    //清理缓存
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs off the main thread. The whole preload cache is cleared. When
                            // Util.a accepts the path's URI, that file is deleted too, and a
                            // failed delete only prints a trace.
                            PreloadCache.clearCache();
                            //删除本地文件
                            if (mPlayPath != null && Util.a(Uri.parse(mPlayPath))) {
                                try {
                                    File file = new File(mPlayPath);
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Runs back on the main thread. A fallback path is looked up only for
                            // unrecognized-format or IllegalStateException causes on NORMAL_FILE
                            // sources, and errorHandler adds it to the error text.
                            String errorFileSavePath = null;
                            if (cause instanceof UnrecognizedInputFormatException || cause instanceof IllegalStateException) {
                                if (mFileType == XMediaplayerJNI.AudioType.NORMAL_FILE) {
                                    PreloadCache preloadCache = PreloadCache.getInstance();
                                    errorFileSavePath = preloadCache.getLocalFallbackPath(mPlayPath);
                                }
                            }
                            errorHandler(error, errorFileSavePath);
                        }
                    }.execute();
                } else {
                    // Causes outside both groups go straight to errorHandler with no fallback
                    // path.
                    errorHandler(error, null);
                }
            }
        }
    }

    // 清单和直播流数据多重试几次，其余只重试一次
    private LoadErrorHandlingPolicy mLoadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy() {
        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            // When loadErrorInfo.d is above 1, C.TIME_UNSET is returned, which the ExoPlayer
            // policy contract treats as no further retry; otherwise the default delay applies.
            if (loadErrorInfo.d > 1) {
                return C.TIME_UNSET;
            }
            return super.getRetryDelayMsFor(loadErrorInfo);
        }

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            // For example, with RETRY_COUNT_FOR_LIVE at 2, data types 7 and 4 get 2 and all others
            // get 1.
            int retryCount = 1;
            if (dataType == 7 || dataType == 4) {
                retryCount = RETRY_COUNT_FOR_LIVE;
            }
            Logger2.logToFile("LoadErrorHandlingPolicy retryCount:" + retryCount + " dataType:" + dataType);
            return retryCount;
        }
    };
    /**
     * Download rate in KB per second, written by CustomTransferListener and clamped at zero by
     * getDownloadSpeed.
     */
    private float mDownloadSpeed = 0;
    private boolean mFlvLoadControlEnable = false;
    /**
     * Given to FlvStreamExtractor. It returns true only after setFlvLoadControl(true) and while
     * mExoPlayer.s() is above 3000.
     */
    private SpeedUpConsumer mLoadControlInterceptor = () -> {
        if (!mFlvLoadControlEnable) {
            return false;
        }
        return mExoPlayer.s() > 3000;
    };

    /**
     * Builds every collaborator in turn: cache key factory, preload cache, load control, audio
     * processor, renderers, the player on the main looper, the reflected inner player, the
     * audio-session hook, the handler and the event listener. It reads mDataSourceInterceptor, so
     * the constructor sets that first.
     */
    private void init(Context context) {
        mContext = context;
        // The key is dataSpec.i when it is non-null; otherwise it is the MD5 of the path of
        // dataSpec.a. Without i, two URLs with the same path but different queries therefore share
        // one cache entry.
        mCacheKeyFactory = dataSpec ->
                dataSpec.i != null ? dataSpec.i : MD5.md5(dataSpec.a.getPath());
        PreloadCache.getInstance().init(mContext, mDataSourceInterceptor.getCacheDir(), mCacheKeyFactory);
        mLoadControl = new AudioLoadControl.AudioLoadControlBuilder().setBufferDurations(
                300 * 1000, 960 * 1000, 2500, 5000)
                .build();
        mAudioProcessor = new SimpleAudioProcessor();
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                               boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
                // The sink is built from the fixed capabilities and mAudioProcessor's chain. The
                // float-output, playback-params and offload flags passed in are not used.
                return new DefaultAudioSink(AudioCapabilities.a,
                        new DefaultAudioSink.DefaultAudioProcessorChain(mAudioProcessor)
                                .a());
            }

            @Override
            public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                                              AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput,
                                              MetadataOutput metadataRendererOutput) {
                Renderer[] renderers = super.createRenderers(eventHandler, videoRendererEventListener,
                        audioRendererEventListener, textRendererOutput, metadataRendererOutput);
                // The scan keeps the last index of each renderer kind. When no FfmpegAudioRenderer
                // exists, its index stays -1 and the swap condition fails, leaving the order
                // unchanged.
                int audioRenderIndex = 0;
                int ffmpegAudioRenderIndex = -1;
                for (int i = 0; i < renderers.length; i++) {
                    if (renderers[i] instanceof MediaCodecAudioRenderer) {
                        audioRenderIndex = i;
                    } else if (renderers[i] instanceof FfmpegAudioRenderer) {
                        ffmpegAudioRenderIndex = i;
                    }
                }
                // ffmpeg 解码器排到系统音频解码器之前
                if (audioRenderIndex < ffmpegAudioRenderIndex) {
                    Renderer renderer = renderers[audioRenderIndex];
                    renderers[audioRenderIndex] = renderers[ffmpegAudioRenderIndex];
                    renderers[ffmpegAudioRenderIndex] = renderer;
                }
                return renderers;
            }
        };


        // Extension renderers are switched on only on non-x86 ARMv7+ devices when the config asks
        // for the ffmpeg decoder. Otherwise no FfmpegAudioRenderer is created and the swap above
        // has nothing to move.
        if (!PlayerUtil.isX86Arch() && PlayerUtil.isArmV7Plus() && mDataSourceInterceptor.useFfmpegExtensionDecoder()) {
            defaultRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        }
        defaultRenderersFactory.setEnableDecoderFallback(true);

        mExoPlayer = new SimpleExoPlayer.Builder(context, defaultRenderersFactory).a(mLoadControl)
                .a(Looper.getMainLooper()).a();
        try {
            // Reads SimpleExoPlayer's private field "player" into mRealPlayer. If that fails,
            // mRealPlayer stays null and getDuration, isPlaying and the transfer listener use
            // mExoPlayer instead.
            Field playerField = SimpleExoPlayer.class.getDeclaredField("player");
            playerField.setAccessible(true);
            mRealPlayer = (Player) playerField.get(mExoPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mExoPlayer.a(new AudioListener() {
            @Override
            public void onAudioSessionId(int sessionId) {
                // LoudnessEnhancer needs API 19. A new one is made for each audio session, and the
                // current gains are applied to it at once.
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        loudnessEnhancer = new LoudnessEnhancer(sessionId);
                        volumeEnhance();
                    } catch (Exception e) {
                        loudnessEnhancer = null;
                        e.printStackTrace();
                    }
                }
            }
        });
        mHandler = new PlayerHandler(Looper.getMainLooper());
        // The event listener is always registered on the main thread. When init runs elsewhere,
        // registration is posted, and no events reach it until that post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mExoPlayer.a(new PlayerEventListener());
        } else {
            mHandler.post(() -> {
                mExoPlayer.a(new PlayerEventListener());
            });
        }
    }

    /**
     * Applies every command on the main looper in posting order. Most mPlayState changes are made
     * here.
     */
    class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                case MSG_STOP:
                    Logger2.logToFile("XmExoMediaPlayer stop");
                    mPlayState = 6;
                    mExoPlayer.a(false);
                    break;
                case MSG_RESET:
                    Logger2.logToFile("XmExoMediaPlayer reset normal");
                    resetInHandler();
                    break;
                case MSG_SEEK_TO: {
                    // A seek message without a position does nothing.
                    if (msg.obj == null) {
                        return;
                    }
                    int position = (int) msg.obj;
                    Logger2.logToFile("XmExoMediaPlayer seekTo position:" + position);
                    int currentPostion = getCurrentPosition(true);
                    // For example, at 30000 ms, seekTo(30500) differs by 500, so no seek happens
                    // and isSeekToTheEnd becomes true. seekTo(800) from 60000 sets
                    // isSeekToTheStart, records 800 and marks a seek in progress.
                    if (Math.abs(position - currentPostion) < 1000) {
                        isSeekToTheEnd = true;
                    } else {
                        isSeekToTheEnd = false;
                        isSeekToTheStart = position < 1000;
                        mCurrentPosition = position;
                        mPlayPosition = position;
                        mIsSeeking = true;
                        // While preparing, only the target is stored; the STATE_READY handler
                        // reissues it once the player is ready.
                        if (mPlayState == 2) {
                            return;
                        }
                        mExoPlayer.a((long) position);
                    }
                }
                break;
                case MSG_PREPARE:
                    // prepareAsync(int) carries a resume position and prepareAsync() carries none.
                    // Both set state 2, so the next ready state fires onPrepared.
                    mExoPlayer.b(false);
                    mPlayState = 2;
                    if (msg.obj != null) {
                        int position = (int) msg.obj;
                        Logger2.logToFile("XmExoMediaPlayer prepareAsync position:" + position);
                        mExoPlayer.a((long) position);
                        mExoPlayer.a(mMediaSource, false);
                    } else {
                        Logger2.logToFile("XmExoMediaPlayer prepareAsync");
                        mExoPlayer.a(mMediaSource, true);
                    }
                    mExoPlayer.k();
                    break;
                case MSG_START: {
                    if (mPlayPath == null) {
                        return;
                    }

                    isSeekToTheEnd = false;
                    isSeekToTheStart = false;
                    Logger2.logToFile("start");
                    // States 2 to 5 resume the current source and restart position polling.
                    // Starting during state 2 moves the state to 4, so that source's later ready
                    // state does not call onPrepared.
                    if (mPlayState == 3 || mPlayState == 4 || mPlayState == 5 || mPlayState == 2) {
                        Logger2.logToFile("XmExoMediaPlayer :  start post position ");
                        mPlayState = 4;
                        mHandler.removeMessages(MSG_POSITION_CHANGED);
                        mHandler.sendEmptyMessage(MSG_POSITION_CHANGED);
                        mDuration = (int) mExoPlayer.p();
                        if (mExoPlayer.a()) {
                            return;
                        }
                        mExoPlayer.b(true);
                    } else {
                        // Other states rebuild the source and resume. The position is captured
                        // before resetInHandler, which zeroes mCurrentPosition. For example, a
                        // player stopped at 42000 ms is prepared again at 42000.
                        int mementedPosition = (int) mExoPlayer.q();
                        if (mementedPosition <= 0) {
                            mementedPosition = mCurrentPosition;
                        }
                        resetInHandler();
                        setDataSource(mPlayPath);
                        prepareAsync(mementedPosition);
                    }
                }
                break;
                case MSG_POSITION_CHANGED:
                    // Reschedules itself every POSITION_GAP ms only while mExoPlayer.a() returns
                    // true. Once it returns false, the chain stops until STATE_READY, a seek or
                    // MSG_START restarts it.
                    mHandler.removeMessages(MSG_POSITION_CHANGED);
                    mCurrentPosition = getCurrentPosition(true);
                    Logger2.logToFile("XmExoMediaPlayer : MSG_POSITION_CHANGED  currentPosition="
                            + mCurrentPosition + "   mPlayPosition=" + mPlayPosition);
                    if (!mExoPlayer.a()) {
                        return;
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_POSITION_CHANGED, POSITION_GAP);
                    break;
                case MSG_PAUSE:
                    Logger2.logToFile("XmExoMediaPlayer pause1");
                    // After an FLV pause, mPlayState is 0, so the next start takes MSG_START's
                    // rebuild branch and reloads the stream.
                    if (mFileType == XMediaplayerJNI.AudioType.FLV_FILE) {
                        Logger2.logToFile("XmExoMediaPlayer reset1 for live");
                        //live streaming的pause调用
                        resetInHandler();
                    } else {
                        mPlayState = 5;
                        mHandler.removeMessages(MSG_POSITION_CHANGED);
                        mHandler.removeMessages(MSG_BUFFERED_POSITION_CHANGED);
                        mExoPlayer.b(false);
                    }
                    break;

                case MSG_BUFFERED_POSITION_CHANGED:
                    mHandler.removeMessages(MSG_BUFFERED_POSITION_CHANGED);
                    // Sources accepted by Util.a report 100 at once; others use mExoPlayer.c().
                    // Only changed values reach the listener, and polling repeats every 500 ms
                    // until 100.
                    if (mIsLocalSource) {
                        return;
                    }
                    int bufferedPercentage;
                    if (Util.a(Uri.parse(mPlayPath))) {
                        bufferedPercentage = 100;
                    } else {
                        bufferedPercentage = mExoPlayer.c();
                    }
                    if (mLastBufferedPercentage != bufferedPercentage) {
                        mLastBufferedPercentage = bufferedPercentage;
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(SimpleMixPlayer.this, bufferedPercentage);
                        }
                    }
                    if (bufferedPercentage != 100) {
                        mHandler.sendEmptyMessageDelayed(MSG_BUFFERED_POSITION_CHANGED, 500);
                    }
                    break;
                case MSG_RELEASE:
                    Logger2.logToFile("XmExoMediaPlayer release");
                    // Marks the player released (9). A later start then falls into MSG_START's
                    // rebuild branch.
                    mPlayState = 9;
                    mExoPlayer.x();
                    break;
                case MSG_SET_TEMP:
                    if (mFileType == XMediaplayerJNI.AudioType.NORMAL_FILE) {
                        //非流式音频才支持调速
                        if (getPlaybackParameters().b == mTempo) {
                            return;
                        }
                        PlaybackParameters playbackParams = new PlaybackParameters(mTempo);
                        mExoPlayer.a(playbackParams);
                    } else {
                        mExoPlayer.a(PlaybackParameters.a);
                    }
                    break;
                case MSG_SET_VOLUME: {
                    if (msg.obj == null) {
                        return;
                    }
                    float volume = (float) msg.obj;
                    Logger2.logToFile("XmExoMediaPlayer : volume " + volume + "   " + Log.getStackTraceString(new Throwable()));
                    // Volume up to 1.0 goes to the player, and the enhancer part drops to 0. Above
                    // that, the player stays at 1.0 and the gain steps at 2.0 and 3.0. For
                    // example, setVolume(2.5) gives 2000 plus mVolumeGain.
                    if (volume <= 1.0f) {
                        mExoPlayer.a(volume);
                        mVolumeEnhanceNum = 0;
                    } else {
                        //播放器最大值为1.0f，超过1.0f时使用的声音增强手段
                        mExoPlayer.a(1.0f);
                        if (volume <= 2.0f) {
                            mVolumeEnhanceNum = 1000;
                        } else if (volume <= 3.0f) {
                            mVolumeEnhanceNum = 2000;
                        } else {
                            mVolumeEnhanceNum = 3000;
                        }
                    }
                    volumeEnhance();
                    break;
                }
                case MSG_SET_REPEAT: {
                    if (msg.obj == null) {
                        return;
                    }
                    boolean looping = (boolean) msg.obj;
                    // true maps to REPEAT_MODE_ALL and false to REPEAT_MODE_OFF.
                    mExoPlayer.a(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
                    break;
                }

                default:
                    break;

            }
        }
    }

    private Bundle mExtra;

    /**
     * Falls back to PlaybackParameters.a when mExoPlayer.m() yields null, so MSG_SET_TEMP can
     * compare speeds without a null check.
     */
    private PlaybackParameters getPlaybackParameters() {
        PlaybackParameters playbackParameters = mExoPlayer.m();
        return playbackParameters == null ? PlaybackParameters.a : playbackParameters;
    }

    /**
     * Sets state 11 and clears the cached fields, then sends BUFFERING_END before onCompletion,
     * even when no buffering was reported. errorHandler also ends preview playback through here.
     */
    private void complete() {
        mPlayState = 11;
        resetVariableState();
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BUFFERING_END);
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    /**
     * Shared by MSG_RESET, the FLV pause and the MSG_START rebuild. It returns mPlayState to 0 and
     * clears the seek, buffering and position fields.
     */
    private void resetInHandler() {
        Logger2.logToFile("XmExoMediaPlayer reset");
        mPlayState = 0;
        mExoPlayer.a(true);
        resetVariableState();
    }

    /**
     * Applies mVolumeEnhanceNum plus mVolumeGain to the enhancer. A total of 0 or less turns the enhancer off. Any
     * failure drops the enhancer, so later calls return early.
     */
    private void volumeEnhance(){
        if (loudnessEnhancer == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        try {
            // For example, mVolumeEnhanceNum 1000 plus mVolumeGain 150 asks for a 1150 millibel
            // target gain.
            int gain = mVolumeEnhanceNum + mVolumeGain;
            Logger2.logToFile("XmExoMediaPlayer : volumeEnhance "+gain + "   " + Log.getStackTraceString(new Throwable()));
            if(gain>0){
                loudnessEnhancer.setTargetGain(gain);
                loudnessEnhancer.setEnabled(true);
            }else {
                loudnessEnhancer.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loudnessEnhancer = null;
        }
    }

    /**
     * Set from the path suffix in setDataSource and refined for m3u8 at STATE_READY. It drives the
     * load control's ffmpeg mode, tempo support, pause behaviour and the stream rebuild rule.
     */
    private XMediaplayerJNI.AudioType mFileType = XMediaplayerJNI.AudioType.NORMAL_FILE;
    /**
     * Read only by createDataSource, so a change takes effect at the next setDataSource.
     */
    private boolean isCacheEnable = true;

    /**
     * Leaves mPlayState, the source and the listeners untouched; callers set the state themselves.
     */
    private void resetVariableState()
    {
        mIsSeeking = false;
        mIsBuffering = false;
        mPlayPosition = 0;
        mDuration = 0;
        mCurrentPosition = 0;
    }

    /**
     * Built by setDataSource; both prepareAsync overloads do nothing while it is null.
     */
    private MediaSource mMediaSource;

    @Override
    public void setDataSource(String path) {
        PreloadCache.setUserAgent(path);
        Uri uri = Uri.parse(path);
        // The type comes from the lowercased URI path, so the query is ignored; for example, a
        // path ending in ".FLV" with a query string counts as FLV. The URI must have a path,
        // because getPath() is dereferenced here.
        String pathString = uri.getPath().toLowerCase();
        if (pathString.endsWith(".flv")) {
            mFileType = XMediaplayerJNI.AudioType.FLV_FILE;
        } else if (pathString.endsWith(".m3u8")) {
            mFileType = XMediaplayerJNI.AudioType.M3U8_FILE;
        } else {
            mFileType = XMediaplayerJNI.AudioType.NORMAL_FILE;
        }
        if (mLoadControl != null) {
            mLoadControl.setFfmpegMode(mFileType == XMediaplayerJNI.AudioType.FLV_FILE);
        }
        mPlayPath = path;
        mIsLocalSource = isLocalSource(mPlayPath);
        // The source is built on the calling thread, not through the handler. The position fields
        // and the retry clock are then reset for the new source.
        DataSource dataSourceFactory = createDataSource(uri);
        mMediaSource = createMediaSource(uri, dataSourceFactory);
        mDuration = 0;
        mCurrentPosition = 0;
        mLastRetryTime = System.currentTimeMillis();
    }

    private MediaSource createMediaSource(Uri uri, DataSource dataSourceFactory) {
        // One listener is kept for the life of the player and restarted with each new source, so
        // speed measurement starts fresh.
        if (mTransferListener == null) {
            mTransferListener = new CustomTransferListener();
        } else {
            mTransferListener.reset(System.currentTimeMillis());
        }
        dataSourceFactory.a(mTransferListener);
        MonitoredDataSource monitoredDataSourceFactory = new MonitoredDataSource(dataSourceFactory);

        // FLV paths skip type detection and use a progressive source whose extractor gets the
        // config and mLoadControlInterceptor.
        if (uri.getPath().toLowerCase().endsWith(".flv")) {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(monitoredDataSourceFactory,
                    new FlvExtractorAdapter(new FlvStreamExtractor(mDataSourceInterceptor, mLoadControlInterceptor)));
            factory.a(mLoadErrorHandlingPolicy);
            return factory.a(uri);
        }
        // The result of Util.j on the path is compared with C.TYPE_DASH, C.TYPE_SS and C.TYPE_HLS;
        // anything else builds a progressive source. Every branch installs
        // mLoadErrorHandlingPolicy.
        int type = Util.j(uri.getPath());
        MediaSourceFactory factory;

        switch (type) {
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory dashChunkSourceFactory =
                        new DefaultDashChunkSource.Factory(monitoredDataSourceFactory);
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dashChunkSourceFactory, monitoredDataSourceFactory);
                factory = dashFactory;
                dashFactory.a(mLoadErrorHandlingPolicy);
                break;
            case C.TYPE_SS:
                DefaultSsChunkSource.Factory ssChunkSourceFactory =
                        new DefaultSsChunkSource.Factory(monitoredDataSourceFactory);
                SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(ssChunkSourceFactory,
                        monitoredDataSourceFactory);
                factory = ssFactory;
                ssFactory.a(mLoadErrorHandlingPolicy);
                break;
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(monitoredDataSourceFactory);
                factory = hlsFactory;
                hlsFactory.a(mLoadErrorHandlingPolicy);
                // Keeps the created tracker so STATE_READY can classify the playlist, and passes
                // MY_DEFAULT_PLAYLIST_STUCK_TARGET_DURATION_COEFFICIENT as its stuck coefficient.
                hlsFactory.a(new HlsPlaylistTracker.Factory() {
                    @Override
                    public HlsPlaylistTracker createTracker(HlsDataSourceFactory dataSourceFactory,
                                                            LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                                            HlsPlaylistParserFactory playlistParserFactory) {
                        mDefaultHlsPlaylistTracker = new DefaultHlsPlaylistTracker(
                                dataSourceFactory,
                                loadErrorHandlingPolicy,
                                playlistParserFactory,
                                MY_DEFAULT_PLAYLIST_STUCK_TARGET_DURATION_COEFFICIENT);
                        return mDefaultHlsPlaylistTracker;
                    }
                });
                break;
            default:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                extractorsFactory.a(1);
                ProgressiveMediaSource.Factory progressiveFactory =
                        new ProgressiveMediaSource.Factory(monitoredDataSourceFactory, extractorsFactory);
                factory = progressiveFactory;
                progressiveFactory.a(mLoadErrorHandlingPolicy);
                break;
        }

        return factory.a(uri);
    }

    public void setCacheEnable(boolean enable) {
        isCacheEnable = enable;
    }

    private DataSource createDataSource(Uri uri) {
        //android.resource://resId格式不支持
        String scheme = uri.getScheme();

        // Checks run in order. Util.a comes first, and under it a path starting with
        // "/android_asset/" is read as an asset, other paths as files. Then asset, content, rtmp,
        // data and rawresource schemes are matched by name.
        if (Util.a(uri)) {
            if (uri.getPath() != null && uri.getPath().startsWith("/android_asset/")) {
                return new AssetDataSource(mContext);
            } else {
                return new XmFileDataSource(mContext);
            }
        } else if (SCHEME_ASSET.equals(scheme)) {
            return new AssetDataSource(mContext);
        } else if (SCHEME_CONTENT.equals(scheme)) {
            return new ContentDataSource(mContext);
        } else if (SCHEME_RTMP.equals(scheme)) {
            return new RtmpDataSource();
        } else if ("data".equals(scheme)) {
            return new DataSchemeDataSource();
        } else if (SCHEME_RAW.equals(scheme)) {
            return new RawResourceDataSource(mContext);
        }

        // Anything left is read over HTTP. FLV and m3u8 paths are returned uncached, as are all
        // paths when caching is disabled or no preload cache exists.
        XmHttpDataSource dataSourceFactory = new XmHttpDataSource(mDataSourceInterceptor);

        if (uri.getPath().toLowerCase().endsWith(".flv")) {
            return dataSourceFactory;
        }

        //M3U8
        if (uri.getPath().toLowerCase().endsWith(".m3u8")) {
            return dataSourceFactory;
        }

        if (!isCacheEnable) {
            return dataSourceFactory;
        }
        Cache cache = PreloadCache.getInstance().getCache();
        if (cache == null) {
            return dataSourceFactory;
        }
        // Otherwise an http source for, say, an mp3 path is wrapped in a CacheDataSource. It reads
        // cached data through FileDataSource, writes through CacheDataSink, and keys entries with
        // mCacheKeyFactory.
        return new CacheDataSource(cache, dataSourceFactory,
                new FileDataSource(), new CacheDataSink(cache,
                CacheDataSink.DEFAULT_FRAGMENT_SIZE),
                0, null, mCacheKeyFactory);
    }

    private boolean isLocalSource(String path) {
        Uri uri = Uri.parse(path);
        // True for URIs accepted by Util.a and for the asset scheme.
        return Util.a(uri) || SCHEME_ASSET.equals(uri.getScheme());
    }

    // 0 空闲, 2 准备中, 3 已准备, 4 播放, 5 暂停, 6 停止, 8 出错, 9 已释放, 11 播放完成
    private volatile int mPlayState;
    /**
     * Kept so MSG_START's rebuild branch and the stream rebuild in onPlayerError can call
     * setDataSource again with the same path.
     */
    private String mPlayPath;
    /**
     * Replaced each time the HLS factory creates a tracker; STATE_READY reads it only for
     * M3U8_FILE sources.
     */
    private HlsPlaylistTracker mDefaultHlsPlaylistTracker;
    private Player mRealPlayer;

    public SimpleMixPlayer(Context context, DataSourceConfig config) {
        // The config is stored before init because init reads it for the cache directory and
        // decoder choice.
        mDataSourceInterceptor = config;
        init(context);
    }

    private void errorHandler(ExoPlaybackException eventPlaybackException, String saveFilePath) {
        Throwable cause = eventPlaybackException.getCause();
        resetVariableState();
        // A DataSourceException with reason 0, or an HTTP 403 response, counts as a charge error.
        boolean isChargeError = false;
        if (cause != null) {
            if (cause instanceof DataSourceException) {
                isChargeError = ((DataSourceException) cause).reason == 0;
            } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                isChargeError = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 403;
            }
        }
        // A path containing both "preview" and "is_charge" ends as a completion instead of an
        // error when playback passed 5000 ms or a charge error occurred. For example, a preview
        // failing at 12000 ms for any reason calls complete().
        if (mPlayPath != null && mPlayPath.contains("preview") && mPlayPath.contains("is_charge")
                && (getCurrentPosition(true) > 5000 || isChargeError)) {
            complete();
            Logger2.logToFile("XmExoMediaPlayer : isChargeError");
            mHandler.removeMessages(MSG_POSITION_CHANGED);
        } else {
            // All other failures move to state 8 and send BUFFERING_END before reporting.
            mPlayState = 8;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BUFFERING_END);
            }
            if (cause != null && cause instanceof HttpDataSource.InvalidResponseCodeException) {
                int errorCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                HttpDataSource.InvalidResponseCodeException hec = (HttpDataSource.InvalidResponseCodeException) cause;
                // Headers are flattened as " head:[Key:v1,v2][Other]". A key whose value list is
                // null gets no colon or values.
                StringBuilder sb = new StringBuilder(" head:");
                if (hec.headerFields != null) {
                    for (Map.Entry<String, List<String>> stringListEntry : hec.headerFields.entrySet()) {
                        String key = stringListEntry.getKey();
                        sb.append("[");
                        sb.append(key);
                        List<String> value = stringListEntry.getValue();
                        if (value != null) {
                            sb.append(":");
                            int i = 0;
                            for (String s : value) {
                                if (i != 0) {
                                    sb.append(",");
                                }
                                sb.append(s);
                                i++;
                            }
                        }
                        sb.append("]");
                    }
                }
                onError(this, errorCode, eventPlaybackException.rendererFormatSupport,
                        hec.responseMessage + sb.toString());
            } else {
                String errStr;
                if (cause != null) {
                    errStr = cause.toString();
                } else {
                    errStr = eventPlaybackException.getMessage();
                }
                // The player's error type is used unless the message contains "Unable to connect",
                // which maps to -1004.
                int errorType = eventPlaybackException.type;

                if (errStr != null) {
                    if (errStr.contains("Unable to connect")) {
                        errorType = -1004;
                    }
                }

                if (saveFilePath != null) {
                    onError(this, errorType,
                            eventPlaybackException.rendererFormatSupport,
                            "errorFileSavePath:"+saveFilePath+"##"+errStr);
                }else {
                    onError(this, errorType,
                            eventPlaybackException.rendererFormatSupport,
                            errStr);
                }
            }
        }
    }

    private void onError(IMediaPlayer iMediaPlayer,
                         int errorType, int actualErrorCode, String errMsg) {
        // Reports only when a listener is set; the error type and code are forwarded to it.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(iMediaPlayer, errorType, actualErrorCode);
        }
    }

    public float getDownloadSpeed() {
        // Never returns a negative speed.
        return Math.max(0, mDownloadSpeed);
    }

    public static final double MY_DEFAULT_PLAYLIST_STUCK_TARGET_DURATION_COEFFICIENT = 6;

    @Override
    public void setLooping(boolean looping) {
        // Posted like the other commands, so it takes effect in order with queued start, seek and
        // prepare messages.
        mHandler.obtainMessage(MSG_SET_REPEAT, looping).sendToTarget();
    }

    @Override
    public String getDataSource() {
        return mPlayPath;
    }

    @Override
    public Bundle getExtra() {
        // When nothing is set, a new empty Bundle is returned each time, and changes made to it
        // are not kept.
        return mExtra == null ? new Bundle() : mExtra;
    }

    @Override
    public void setExtra(Bundle extra) {
        this.mExtra = extra;
    }

    @Override
    public void pause() {
        Logger2.logToFile("XmExoMediaPlayer : pause 0");
        // Cancels queued polls and any pending pause or start, so of a start() and pause() posted
        // back to back only the pause runs.
        mHandler.removeMessages(MSG_POSITION_CHANGED);
        mHandler.removeMessages(MSG_BUFFERED_POSITION_CHANGED);
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_START);
        mHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    @Override
    public void prepareAsync() {
        // Does nothing until setDataSource has built a source.
        if (mMediaSource == null) {
            return;
        }
        mHandler.obtainMessage(MSG_PREPARE).sendToTarget();
    }

    @Override
    public void prepare() throws Exception {
        // Returns before preparation ends; onPrepared signals readiness.
        prepareAsync();
    }

    public void prepareAsync(int position) {
        if (mMediaSource == null) {
            return;
        }
        mHandler.obtainMessage(MSG_PREPARE, position).sendToTarget();
    }

    @Override
    public void release() {
        // Drops every queued message and Runnable before posting MSG_RELEASE, so earlier commands
        // still waiting are not applied.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    @Override
    public void reset() {
        // Clearing the queue also cancels a pending prepare. onPlayerError relies on this order:
        // reset first, then setDataSource and prepareAsync.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.obtainMessage(MSG_RESET).sendToTarget();
    }

    @Override
    public void seekTo(int position) {

        // Only the latest queued seek is kept.
        mHandler.removeMessages(MSG_SEEK_TO);
        mHandler.obtainMessage(MSG_SEEK_TO, position).sendToTarget();
    }

    @Override
    public void start() {
        // Cancels a queued pause or start so that this start is the last word.
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_START);
        mHandler.obtainMessage(MSG_START).sendToTarget();
    }

    @Override
    public void stop() {
        // Cancels queued pause, start and seek so none run after the stop.
        mHandler.removeMessages(MSG_PAUSE);
        mHandler.removeMessages(MSG_START);
        mHandler.removeMessages(MSG_SEEK_TO);
        mHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    @Override
    public void setVolume(float v1, float v2) {
        // Only the first channel's value is applied; the second argument is not used.
        mVolume = v1;
        mHandler.obtainMessage(MSG_SET_VOLUME, v1).sendToTarget();
    }

    public void setVolumeGain(float gain) {
        // Runs on the caller's thread, not through the handler. The gain is scaled by 100 and
        // truncated, so 1.5 becomes 150.
        mVolumeGain = ((int)(gain * 100));
        volumeEnhance();
    }

    @Override
    public long getCurrentPosition() {
        return getCurrentPosition(false);
    }

    /**
     * Precedence: a completed player reports max(mDuration, mCurrentPosition), a pending seek
     * reports its target, the public path reports the value cached by polling, and only fromPlayer
     * calls mExoPlayer.q().
     */
    private int getCurrentPosition(boolean fromPlayer) {
        long position;
        if (mPlayState == 11) {
            position = Math.max(mDuration, mCurrentPosition);
        } else if (mIsSeeking) {
            position = mPlayPosition;
        } else if (!fromPlayer) {
            position = mCurrentPosition;
        } else {
            position = mExoPlayer.q();
        }
        return ((int) position);
    }

    @Override
    public long getDuration() {
        // mDuration is first filled from the current position when it is unset. For example, at
        // 15000 ms with mDuration 0 it becomes 15000 and the player is not asked. Only a value
        // still at or below zero falls through to the player.
        if (mDuration <= 0) {
            mDuration = (getCurrentPosition());
        }
        if (mDuration <= 0){
            // Off the main thread, the reflected inner player is used when it is available.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (mRealPlayer != null) {
                    mDuration = ((int) mRealPlayer.p());
                }else {
                    mDuration = ((int) mExoPlayer.p());
                }
            } else {
                mDuration = ((int) mExoPlayer.p());
            }
        }
        // The result is never below the last polled position.
        return (long) ((int) Math.max(mDuration, mCurrentPosition));
    }

    @Override
    public boolean isPlaying() {
        // Off the main thread, the reflected inner player is used when it is available; otherwise
        // mExoPlayer answers.
        if (Looper.myLooper()!=Looper.getMainLooper()) {
            if (mRealPlayer != null) {
                return mRealPlayer.a();
            }
        }
        return mExoPlayer.a();

    }

    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
    }

    @Override
    public void setSpeed(float rate) {
        // Applied later by MSG_SET_TEMP, and only for NORMAL_FILE sources.
        this.mTempo = rate;
        mHandler.obtainMessage(MSG_SET_TEMP).sendToTarget();
    }

    @Override
    public boolean isSeekToTheEnd() {
        return isSeekToTheEnd;
    }

    @Override
    public boolean isSeekToTheStart() {
        return isSeekToTheStart;
    }

    public void setFlvLoadControl(boolean enable) {
        // Read by mLoadControlInterceptor each time the FLV extractor asks it.
        mFlvLoadControlEnable = enable;
    }


    private CustomTransferListener mTransferListener;


    /**
     * Keeps an average of network bytes per elapsed time since the start of the current window.
     * For example, 512000 bytes over 2000 ms gives 500 KB over 2 s, which is 250 KB per second.
     */
    class CustomTransferListener implements TransferListener {
        private volatile long totalBytesTransferred = 0;
        private volatile long bytesTransferredStartTime = System.currentTimeMillis();
        private volatile long lastBytesTransferredTime = System.currentTimeMillis();
        volatile private boolean isBuffedFull = false;

        public CustomTransferListener() {

        }


        public void reset(long startTime) {
            totalBytesTransferred = 0;
            bytesTransferredStartTime = startTime;
            lastBytesTransferredTime = startTime;
            isBuffedFull = false;
        }

        @Override
        public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

        }

        @Override
        public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // Each new transfer starts a new measuring window.
            reset(System.currentTimeMillis());
        }

        @Override
        public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
                                       int bytesTransferred) {
            if (!isNetwork) {
                // Bytes read from non-network sources are not counted and restart the window.
                reset(System.currentTimeMillis());
                return;
            }
            //两次回调间隔超过5s且缓冲已满时重新统计
            long now = System.currentTimeMillis();
            long since = now - lastBytesTransferredTime;
            lastBytesTransferredTime = now;
            if (since > 5 * 1000 && isBuffedFull) {
                reset(now);
                return;
            }
            // The buffer counts as full while s() on the inner player, or on mExoPlayer when
            // reflection failed, is at least 5 * 60 * 1000.
            if ((mRealPlayer == null ? mExoPlayer.s() : mRealPlayer.s()) >= 5 * 60 * 1000L) {
                isBuffedFull = true;
            } else {
                isBuffedFull = false;
            }
            totalBytesTransferred += bytesTransferred;
            long duration = now - bytesTransferredStartTime;
            // Speed is computed only once time has passed, which avoids division by zero on the
            // first callback.
            if (duration > 0) {
                mDownloadSpeed = totalBytesTransferred * 1.0f / 1024.0f / (duration * 1.0f / 1000.0f);

                // After three minutes the window restarts, so the reported speed reflects recent
                // transfers.
                if (duration > 3 * 60 * 1000L) {
                    reset(System.currentTimeMillis());
                }
            }


        }

        @Override
        public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

        }
    }
}

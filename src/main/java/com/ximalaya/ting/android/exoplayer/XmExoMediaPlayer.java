/*
 * Adapts a SimpleExoPlayer to the XMediaplayerImpl interface, choosing a data source (file, asset,
 * content, RTMP, data, raw resource, or HTTP with an optional disk cache) and a media source (FLV,
 * DASH, SmoothStreaming, HLS or progressive) from the URL. Public calls mostly post messages to a
 * handler on the main looper, and PlayerHandler applies them to the player in queue order, so the
 * latest queued start, pause or seek wins. PlayerEventListener turns player state changes into
 * prepared, buffering, seek, completion and error callbacks, and restarts the source after some
 * live-stream and cache failures. DownloadSpeedMonitor samples network bytes to estimate download
 * speed, and volumes above 1 are mapped onto a LoudnessEnhancer gain.
 */
package com.ximalaya.ting.android.exoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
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
import com.ximalaya.ting.android.exoplayer.datasource.MonitoredDataSource;
import com.ximalaya.ting.android.exoplayer.datasource.DataSourceConfig;
import com.ximalaya.ting.android.exoplayer.datasource.XmFileDataSource;
import com.ximalaya.ting.android.exoplayer.datasource.XmHttpDataSource;
import com.ximalaya.ting.android.exoplayer.extractor.FlvExtractorAdapter;
import com.ximalaya.ting.android.exoplayer.extractor.FlvStreamExtractor;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.player.XMediaplayerJNI;
import com.ximalaya.ting.android.player.model.HttpConfig;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmExoMediaPlayer implements XMediaplayerImpl {
    /**
     * Static, so one value is shared by every instance; the load error policy below returns it as
     * the minimum retry count for every data type.
     */
    public static int minLoadRetryCount = 2;
    public static String TAG = "e";
    private static final int MSG_START = 0;
    private static final int MSG_PREPARE_SOURCE = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_RESET = 6;
    private static final int MSG_SEEK_TO = 5;
    private static final int MSG_CHECK_PROGRESS = 11;
    private static final int MSG_BUFFER_PROGRESS = 12;
    private static final int MSG_SET_PLAYBACK_SPEED = 13;//变速不变调
    private static final int MSG_SET_VOLUME = 14;
    /**
     * Info codes passed to OnInfoListener: 701 when the player enters buffering after preparation,
     * 702 when buffering ends, playback completes or a non-charge error is reported.
     */
    private static final int BUFFERING_START = 701;
    private static final int BUFFERRING_UPDATE = 702;
    /**
     * Seek requests closer than this many seconds (1000 ms) to the real position are dropped by
     * MSG_SEEK_TO unless a seek is already in progress.
     */
    private static final float SEEK_MIN_DIFF = 1.0f;
    /**
     * Adapter states kept in playState; MSG_START treats any state other than PREPARED, STARTED,
     * PAUSED or PREPARING as needing a fresh setDataSource and prepare.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = 8;
    private static final int STATE_RELEASED = 9;
    private static final int STATE_COMPLETED = 11;
    /**
     * Filled in by createRenderers when the factory builds an ffmpeg renderer, so setFfmpegMode
     * can reach it later.
     */
    private FfmpegAudioRenderer ffmpegRenderer;
    private LoudnessEnhancer loudnessEnhancer;
    private CacheKeyFactory cacheKeyFactory;
    private SimpleExoPlayer player;
    /**
     * The player held inside SimpleExoPlayer, read by reflection in initPlayer; when it was found,
     * reads made off the main looper (duration, play-when-ready, buffered duration) use it instead
     * of the wrapper. Stays null if reflection fails.
     */
    private Player innerPlayer;
    private MediaSource mediaSource;
    private XMediaPlayer.OnErrorListener errorListener;
    private XMediaPlayer.OnInfoListener infoListener;
    private XMediaPlayer.OnPreparedListener preparedListener;
    private XMediaPlayer.OnCompletionListener completionListener;
    private XMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private XMediaPlayer.OnPositionChangeListener positionChangeListener;
    private XMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private PlayDataOutputProcessor playDataOutput;
    private Context context;
    /**
     * Written from main-looper code paths (handler, listener, AsyncTask post-execute) but volatile
     * because getPlayState may be read from any thread.
     */
    private volatile int playState;//最后的播放状态
    /**
     * Set when a seek request is accepted and cleared when the player reports a seek
     * discontinuity; while set, getPosition returns the target playPosition so the reported
     * position does not jump back.
     */
    private volatile boolean seeking = false;//播放适配器是否处于seek中
    private volatile boolean buffering = false;//播放适配器是否处于缓冲中
    //是否使用缓存
    private boolean cacheEnabled = true;
    private AudioLoadControl loadControl;
    /**
     * cachedPosition is the position sampled every 500 ms by MSG_CHECK_PROGRESS and returned by
     * getCurrentPosition; playPosition is the seek target while seeking and otherwise the last
     * position sent to the position listener; all in milliseconds.
     */
    private volatile int cachedPosition = 0, playPosition, duration = 0;
    private int bufferedPercent;
    private volatile float tempo = 1.0f;
    private float volume = 1.0f;
    /**
     * LoudnessEnhancer gain in millibels chosen by MSG_SET_VOLUME for volumes above 1;
     * applyVolumeBoost adds volumeBoostStep to it when sound balance is enabled.
     */
    private int volumeBoost = 0;
    private int volumeBoostStep = 0;
    private boolean soundBalanceEnabled = true;
    /**
     * Refreshed by each setDataSource; onPlayerError restarts a stalled live stream only when more
     * than 240000 ms have passed since then, which also spaces such restarts at least 240000 ms
     * apart.
     */
    private long lastSetDataSourceTime = System.currentTimeMillis();

    private boolean localSource;
    private String playUrl;
    private String preBufferUrl;
    private boolean ffmpegDisabled;
    private Handler eventHandler;
    /**
     * Wake-lock and wifi-lock manager objects of SimpleExoPlayer, looked up once by reflection in
     * setStayAwake and then reused.
     */
    private Object wakeLockManager;
    private Object wifiLockManager;
    /**
     * Shared by every media source factory built in createMediaSource.
     */
    private LoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy() {
        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            Logger2.logToFile("LoadErrorHandlingPolicy getRetryDelayMsFor errorCount:" + loadErrorInfo.errorCount + "  exception:" + loadErrorInfo.exception);
            // An HTTP error status makes the load error fatal at once: returning TIME_UNSET tells
            // the loader not to retry, so the failure reaches onPlayerError; other errors keep the
            // default delay.
            if (loadErrorInfo.exception instanceof HttpDataSource.InvalidResponseCodeException)
                return C.TIME_UNSET;
            return super.getRetryDelayMsFor(loadErrorInfo);
        }

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            Logger2.logToFile("LoadErrorHandlingPolicy getMinimumLoadableRetryCount dataType:" + dataType);
            return minLoadRetryCount;
        }
    };
    /**
     * Download speed in KB per second, written by DownloadSpeedMonitor from loading callbacks and
     * read by getDownloadSpeed.
     */
    private float downloadSpeed = 0.0f;
    private boolean bufferCheckEnabled = false;
    /**
     * Handed to FlvStreamExtractor; answers true only when bufferCheckEnabled is set and more than
     * 3000 ms of media is buffered.
     */
    private SpeedUpConsumer stuckDetector = () -> isBufferedEnough();
    private XMediaplayerJNI.AudioType fileType = XMediaplayerJNI.AudioType.NORMAL_FILE;

    private DownloadSpeedMonitor downloadSpeedMonitor;
    /**
     * Captured by the HLS playlist tracker factory so the READY handler can ask whether the
     * playlist is live.
     */
    private HlsPlaylistTracker hlsPlaylistTracker;
    private DataSourceConfig config;

    /**
     * config must be non-null: initPlayer reads its cache directory and decoder option straight
     * away.
     */
    public XmExoMediaPlayer(Context content, DataSourceConfig config) {
        this.config = config;
        initPlayer(content);
    }

    private void initPlayer(Context c) {
        context = c;
        // Cache keys come from cacheKeyOf, and the same factory is given to PreloadCache and to
        // every CacheDataSource, so preloaded data and playback data share cache entries.
        cacheKeyFactory = dataSpec -> cacheKeyOf(dataSpec);
        PreloadCache.getInstance().init(context, config.getCacheDir(), cacheKeyFactory);
        // Buffer durations in ms handed to the load control builder; the same 300000 ms figure
        // appears in DownloadSpeedMonitor as its buffered-duration threshold.
        loadControl = new AudioLoadControl.AudioLoadControlBuilder()
                .setBufferDurationsMs(300000, 960000, 2500, 5000).build();
        // Placed in the audio sink's processor chain below, so decoded audio passes through it
        // before output and can reach the listener set by setOnPlayDataOutputListener.
        playDataOutput = new PlayDataOutputProcessor();
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context) {
            // Builds a sink whose processor chain contains playDataOutput; if construction throws,
            // the trace is printed and null is returned.
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                               boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
                try {
                    return new DefaultAudioSink(AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES,
                            new DefaultAudioSink.DefaultAudioProcessorChain(playDataOutput).getAudioProcessors());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                                              AudioRendererEventListener audioRendererEventListener, TextOutput textRendererOutput,
                                              MetadataOutput metadataRendererOutput) {
                // Runs when the player is built further down, after ffmpegDisabled has been
                // assigned, so the flag read here is already set.
                Renderer[] renderers = super.createRenderers(eventHandler, videoRendererEventListener,
                        audioRendererEventListener, textRendererOutput, metadataRendererOutput);
                if (!ffmpegDisabled && config.useFfmpegExtensionDecoder()) {
                    // Records the last MediaCodecAudioRenderer and FfmpegAudioRenderer positions
                    // and swaps them when the system renderer comes first. Example: system audio
                    // renderer at 1 and ffmpeg at 3 swap so ffmpeg sits at 1; with no ffmpeg
                    // renderer its index stays -1 and 0 < -1 fails, so nothing moves.
                    int audioRendererIndex = 0;
                    int ffmpegRendererIndex = -1;
                    for (int i = 0; i < renderers.length; i++) {
                        if (renderers[i] instanceof MediaCodecAudioRenderer) {
                            audioRendererIndex = i;
                        } else if (renderers[i] instanceof FfmpegAudioRenderer) {
                            ffmpegRenderer = (FfmpegAudioRenderer) renderers[i];
                            ffmpegRendererIndex = i;
                        }
                    }
                    // ffmpeg 解码器排在系统音频解码器之前
                    if (audioRendererIndex < ffmpegRendererIndex) {
                        Renderer tmp = renderers[audioRendererIndex];
                        renderers[audioRendererIndex] = renderers[ffmpegRendererIndex];
                        renderers[ffmpegRendererIndex] = tmp;
                    }
                }
                return renderers;
            }
        };
        // ffmpegDisabled follows the two PlayerUtil checks; only when it is false and the config
        // asks for the ffmpeg decoder are extension renderers turned on.
        ffmpegDisabled = PlayerUtil.isX86Arch() || !PlayerUtil.isArmV7Plus();
        if (!ffmpegDisabled) {
            if (config.useFfmpegExtensionDecoder())
                rendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        }
        // Lets the player try another decoder when one fails to initialise.
        rendererFactory.setEnableDecoderFallback(true);
        // Built on the main looper, so player calls and listener callbacks belong on that thread;
        // PlayerHandler runs on the same looper.
        player = new SimpleExoPlayer.Builder(c, rendererFactory).setLoadControl(loadControl)
                .setLooper(Looper.getMainLooper()).build();
        try {
            // Reads the wrapper's private player field by reflection; if this fails, innerPlayer
            // stays null and every read goes through the wrapper.
            Field f = SimpleExoPlayer.class.getDeclaredField("player");
            f.setAccessible(true);
            innerPlayer = (Player) f.get(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.addAudioListener(new AudioListener() {
            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                        applyVolumeBoost();
                    } catch (Exception e) {
                        loudnessEnhancer = null;
                        e.printStackTrace();
                    }
                }
            }
        });
        eventHandler = new PlayerHandler(Looper.getMainLooper());
        // The listener is added on the main thread; when constructed elsewhere, adding it is
        // posted to the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            player.addListener(new PlayerEventListener());
        } else {
            eventHandler.post(() -> addPlayerListener());
        }
    }

    /**
     * Prefers an explicit key on the DataSpec; otherwise hashes only the URI path, so the same
     * path under a different host or query string maps to the same cache entry.
     */
    private static String cacheKeyOf(DataSpec dataSpec) {
        return dataSpec.key != null ? dataSpec.key : MD5.md5(dataSpec.uri.getPath());
    }

    private void addPlayerListener() {
        player.addListener(new PlayerEventListener());
    }

    public void setFfmpegMode(boolean isFfmpegMode) {
        FfmpegAudioRenderer renderer = ffmpegRenderer;
        if (renderer != null) {
            renderer.a(isFfmpegMode);
        }
    }

    /**
     * 获取当前的播放状态
     */
    @Override
    public int getPlayState() {
        return this.playState;
    }

    @Override
    public XMediaplayerJNI.AudioType getAudioType() {
        return this.fileType;
    }

    /**
     * 设置播放资源
     */
    @Override
    public void setDataSource(FileDescriptor fileDescriptor, String playUrl) {
        setDataSource(playUrl);
    }

    @Override
    public void setDataSource(String url) {
        PreloadCache.setUserAgent(url);
        Uri uri = Uri.parse(url);
        // The lower-cased URL path picks the audio type: .flv gives FLV, .m3u8 gives M3U8,
        // anything else normal; the load control is then switched into FLV mode to match.
        String path = uri.getPath().toLowerCase();
        if (path.endsWith(".flv")) {
            this.fileType = XMediaplayerJNI.AudioType.FLV_FILE;
        } else if (path.endsWith(".m3u8")) {
            this.fileType = XMediaplayerJNI.AudioType.M3U8_FILE;
        } else {
            this.fileType = XMediaplayerJNI.AudioType.NORMAL_FILE;
        }
        if (loadControl != null)
            loadControl.setFlvMode(this.fileType == XMediaplayerJNI.AudioType.FLV_FILE);
        this.playUrl = url;
        this.localSource = isLocalUri(playUrl);
        // The data source is built first because createMediaSource attaches the speed monitor to
        // it before wrapping it.
        DataSource dataSource = createDataSource(uri);
        mediaSource = createMediaSource(uri, dataSource);
        // Re-sends the stored tempo so MSG_SET_PLAYBACK_SPEED applies it for normal files and
        // forces normal speed for FLV and M3U8 sources.
        setTempo(tempo);
        // Duration and sampled position are cleared so getDuration and getCurrentPosition stop
        // reporting the previous source.
        duration = 0;
        cachedPosition = 0;
        lastSetDataSourceTime = System.currentTimeMillis();
    }

    @Override
    public void setPreBufferUrl(String preBufferUrl) {
        this.preBufferUrl = preBufferUrl;
    }

    /**
     * Called from the READY handler right after onPrepared, once per preparation. Live formats are
     * skipped, and data is preloaded only when createDataSource returned a CacheDataSource, that
     * is for a remote URL with caching on and a cache available.
     */
    private void preloadPreBuffer() {
        if (TextUtils.isEmpty(preBufferUrl)) return;
        Uri preUri = Uri.parse(preBufferUrl);
        String path = preUri.getPath().toLowerCase();
        if (path.endsWith(".flv") || path.endsWith(".m3u8")) return;
        DataSource dataSource = createDataSource(preUri);
        if (dataSource instanceof CacheDataSource)
            PreloadCache.getInstance().preload(preUri, (CacheDataSource) dataSource);
    }

    /**
     * 获取播放进度
     */
    @Override
    public int getCurrentPosition() {
        return getPosition(false);
    }

    /**
     * Picks a position in priority order: after completion the larger of duration and last sample;
     * during a seek the seek target; if realtime, the player's live position; else the sample
     * taken by MSG_CHECK_PROGRESS. Example: seeking to 30000 while the player still reports 12000
     * returns 30000.
     */
    private int getPosition(boolean realtime) {
        if (this.playState == STATE_COMPLETED) {
            return Math.max(duration, cachedPosition);
        }
        if (seeking) return playPosition;
        if (realtime) return (int) player.getCurrentPosition();
        return cachedPosition;
    }

    /**
     * 获取总播放时长
     */
    @Override
    public int getDuration() {
        if (duration <= 0)
            duration = getCurrentPosition();
        if (duration <= 0) {
            // Off the main thread the value comes from innerPlayer when reflection found it; on
            // the main thread the wrapper is used.
            if (Looper.myLooper() != Looper.getMainLooper() && innerPlayer != null)
                duration = (int) innerPlayer.getDuration();
            else
                duration = (int) player.getDuration();
        }
        // The result is never less than the sampled position.
        return Math.max(duration, cachedPosition);
    }

    @Override
    public boolean isPlaying() {
        // Same thread rule as getDuration: innerPlayer off the main thread, the wrapper on it.
        if (Looper.myLooper() != Looper.getMainLooper() && innerPlayer != null)
            return innerPlayer.getPlayWhenReady();
        else
            return player.getPlayWhenReady();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        // Drops pending progress and buffer polling and any queued start or pause, so only this
        // pause is applied.
        Logger2.logToFile("XmExoMediaPlayer : pause 0");
        eventHandler.removeMessages(MSG_CHECK_PROGRESS);
        eventHandler.removeMessages(MSG_BUFFER_PROGRESS);
        eventHandler.removeMessages(MSG_PAUSE);
        eventHandler.removeMessages(MSG_START);
        eventHandler.obtainMessage(MSG_PAUSE).sendToTarget();
    }

    /**
     * prepare 准备
     */
    @Override
    public void prepareAsync() {
        // Does nothing before setDataSource has built a media source.
        if (this.mediaSource == null) return;
        eventHandler.obtainMessage(MSG_PREPARE_SOURCE).sendToTarget();
    }

    /**
     * Like prepareAsync but carries a start position in ms; MSG_PREPARE_SOURCE seeks there before
     * attaching the source without resetting position.
     */
    public void prepareAsyncAt(int position) {
        if (this.mediaSource == null) return;
        eventHandler.obtainMessage(MSG_PREPARE_SOURCE, position).sendToTarget();
    }

    @Override
    public void release() {
        // Every queued message and callback is discarded first, including progress polling, so no
        // earlier command runs against the released player.
        eventHandler.removeCallbacksAndMessages(null);
        eventHandler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    @Override
    public void reset() {
        // Clears the queue like release; a following setDataSource and prepareAsync get their
        // prepare queued behind MSG_RESET, so the reset runs first.
        eventHandler.removeCallbacksAndMessages(null);
        eventHandler.obtainMessage(MSG_RESET).sendToTarget();
    }

    /**
     * Clears positions and flags but leaves playState; callers set the state themselves.
     */
    private void resetState() {
        duration = playPosition = cachedPosition = 0;
        seeking = buffering = false;
    }

    @Override
    public void setDownloadBufferSize(long i) {

    }

    @Override
    public void seekTo(int mesc) {
        // Only the latest pending seek is kept.
        eventHandler.removeMessages(MSG_SEEK_TO);
        eventHandler.obtainMessage(MSG_SEEK_TO, mesc).sendToTarget();
    }

    @Override
    public void setHeadsOfReq(Map<String, String> headers) {

    }

    @Override
    public void setAudioStreamType(int streamType) {

    }

    @Override
    public void setStayAwake(boolean b) {
        // Network wake mode is set on every call, then the stay-awake flag is pushed straight into
        // the player's private wake-lock and wifi-lock managers by reflection; each manager is
        // looked up once and cached, and failures are printed and ignored.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        try {
            if (wakeLockManager == null) {
                Field f = SimpleExoPlayer.class.getDeclaredField("wakeLockManager");
                f.setAccessible(true);
                wakeLockManager = f.get(player);
            }
            if (wakeLockManager != null) wakeLockManager.getClass()
                    .getDeclaredMethod("setStayAwake", Boolean.TYPE)
                    .invoke(wakeLockManager, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (wifiLockManager == null) {
                Field f = SimpleExoPlayer.class.getDeclaredField("wifiLockManager");
                f.setAccessible(true);
                wifiLockManager = f.get(player);
            }
            if (wifiLockManager != null) wifiLockManager.getClass()
                    .getDeclaredMethod("setStayAwake", Boolean.TYPE)
                    .invoke(wifiLockManager, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // Cancels a queued pause and start so the newest call decides.
        eventHandler.removeMessages(MSG_PAUSE);
        eventHandler.removeMessages(MSG_START);
        eventHandler.obtainMessage(MSG_START).sendToTarget();
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        // Pending start, pause and seek are dropped so none of them runs after the stop.
        eventHandler.removeMessages(MSG_PAUSE);
        eventHandler.removeMessages(MSG_START);
        eventHandler.removeMessages(MSG_SEEK_TO);
        eventHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    @Override
    public void setTempo(float v) {
        // The value is stored here and read when the handler message runs, so several quick calls
        // all apply the last tempo.
        tempo = v;
        eventHandler.obtainMessage(MSG_SET_PLAYBACK_SPEED).sendToTarget();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only the left channel value is used, both as the stored volume and as the value sent to
        // the handler.
        this.volume = leftVolume;
        eventHandler.obtainMessage(MSG_SET_VOLUME, leftVolume).sendToTarget();
    }

    private PlaybackParameters getPlaybackParameters() {
        PlaybackParameters params = player.getPlaybackParameters();
        // Falls back to normal speed when the player returns no parameters.
        return params == null ? PlaybackParameters.DEFAULT : params;
    }

    @Override
    public void setProxy(HttpConfig httpConfig) {

    }

    @Override
    public boolean isUseSystemPlayer() {
        return false;
    }

    @Override
    public void setEnableSoundBalance(boolean enable) {
        this.soundBalanceEnabled = enable;
        applyVolumeBoost();
    }

    // 播放完成回调
    private void onPlaybackEnded() {
        // Sends the buffering-end info code first so listeners leave any buffering display, then
        // the completion callback.
        playState = STATE_COMPLETED;
        resetState();
        if (this.infoListener != null) {
            this.infoListener.onInfo(this, BUFFERRING_UPDATE, BUFFERRING_UPDATE);
        }
        if (this.completionListener != null) {
            this.completionListener.onCompletion(this);
        }
    }

    /**
     * stop(true) clears the media source from the player; with state IDLE, a later start goes
     * through the rebuild path in MSG_START.
     */
    private void resetPlayer() {
        Logger2.logToFile("XmExoMediaPlayer reset");
        playState = STATE_IDLE;
        player.stop(true);
        resetState();
    }

    @SuppressLint("NewApi")
    private void applyVolumeBoost() {
        // Enables the enhancer with the summed gain when positive and disables it otherwise; gains
        // are millibels, so 1000 is +10 dB. Any exception drops the enhancer until a new audio
        // session creates another. Example: volume 2.5 gives volumeBoost 2000, so with a step of 0
        // the target gain is 2000.
        if (loudnessEnhancer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        try {
            int boost = volumeBoost;
            if (soundBalanceEnabled)
                boost += volumeBoostStep;
            Logger2.logToFile("XmExoMediaPlayer : volumeEnhance " + boost + "   " + Log.getStackTraceString(new Throwable()));
            if (boost > 0) {
                loudnessEnhancer.setTargetGain(boost);
                loudnessEnhancer.setEnabled(true);
            } else {
                loudnessEnhancer.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loudnessEnhancer = null;
        }
    }

    /**
     * Splits failures into two outcomes. On a URL containing both preview and is_charge, a charge
     * error (position out of range or HTTP 403) or any error past 5000 ms of playback is treated
     * as completion and the position listener gets 0. Everything else sets STATE_ERROR, ends
     * buffering for listeners and reports through the error listener.
     */
    private void handlePlaybackError(ExoPlaybackException error, String errorFileSavePath) {
        Throwable cause = error.getCause();
        resetState();
        boolean isChargeError = false;
        // The else binds to the inner instanceof test, so each of the two cause types is checked
        // once.
        if (cause != null) if (cause instanceof DataSourceException) {
            DataSourceException ex = (DataSourceException) cause;
            if (ex.reason == DataSourceException.POSITION_OUT_OF_RANGE)
                isChargeError = true;
        } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException) cause;
            if (e.responseCode == 403) isChargeError = true;
        }
        if (playUrl != null && playUrl.contains("preview") && playUrl.contains("is_charge")
                && (getPosition(true) > 5000 || isChargeError)) {
            onPlaybackEnded();
            Logger2.logToFile("XmExoMediaPlayer : isChargeError");
            eventHandler.removeMessages(MSG_CHECK_PROGRESS);
            if (positionChangeListener != null)
                positionChangeListener.onPositionChange(this, 0);
        } else {
            playState = STATE_ERROR;
            if (infoListener != null)
                infoListener.onInfo(this, BUFFERRING_UPDATE, BUFFERRING_UPDATE);
            if (cause != null && cause instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException e = (HttpDataSource.InvalidResponseCodeException) cause;
                // Builds a header summary, e.g. headers {Server:[a], X:[b,c]} give
                // head:[Server:a][X:b,c], appended to the response message.
                StringBuilder stringBuilder = new StringBuilder(" head:");
                if (e.headerFields != null) {
                    Set<Map.Entry<String, List<String>>> sets = e.headerFields.entrySet();
                    for (Map.Entry<String, List<String>> set : sets) {
                        String key = set.getKey();
                        stringBuilder.append("[").append(key);
                        List<String> v = set.getValue();
                        if (v != null) {
                            stringBuilder.append(":");
                            int i = 0;
                            for (String value : v) {
                                if (i != 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(value);
                                i++;
                            }
                        }
                        stringBuilder.append("]");
                    }
                }
                // The HTTP status code becomes the what value and the renderer format support the
                // extra value.
                notifyError(this, e.responseCode, error.rendererFormatSupport, e.responseMessage + stringBuilder.toString());
            } else {
                // Other failures use the ExoPlaybackException type as the code, replaced by -1004
                // when the message mentions a failed connection; a fallback path, when given, is
                // prefixed to the message.
                String msg = cause != null ? cause.toString() : error.getMessage();
                int what = error.type;
                //如果是连接属问题，网络问题
                if (msg != null && msg.contains("Unable to connect"))
                    what = -1004;
                if (errorFileSavePath != null)
                    notifyError(this, what, error.rendererFormatSupport, "errorFileSavePath:" + errorFileSavePath + "##" + msg);
                else
                    notifyError(this, what, error.rendererFormatSupport, msg);
            }
        }
    }

    private void notifyError(XMediaplayerImpl mp, int what, int extra, String error) {
        if (errorListener != null) {
            errorListener.onError(mp, what, extra, error);
        }
    }

    @Override
    public float getDownloadSpeed() {
        // Clamped at 0; the unit is KB per second as computed by DownloadSpeedMonitor.
        return Math.max(0, downloadSpeed);
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    private boolean isBufferedEnough() {
        if (!this.bufferCheckEnabled) return false;
        return player.getTotalBufferedDuration() > 3000L;
    }

    /**
     * The speed monitor is created once and reset for each new source, then attached to the raw
     * data source before it is wrapped, so it sees every transfer the media source makes through
     * it.
     */
    private MediaSource createMediaSource(Uri uri, DataSource dataSource) {
        if (downloadSpeedMonitor == null)
            downloadSpeedMonitor = new DownloadSpeedMonitor();
        else downloadSpeedMonitor.resetSampling(System.currentTimeMillis());
        dataSource.addTransferListener(downloadSpeedMonitor);
        MonitoredDataSource monitoredDataSource = new MonitoredDataSource(dataSource);
        // FLV uses a progressive source with a custom extractor given the config and
        // stuckDetector; other types are picked by Util.inferContentType on the path, with
        // progressive as the default.
        if (uri.getPath().toLowerCase().endsWith(".flv")) {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(monitoredDataSource
                    , new FlvExtractorAdapter(new FlvStreamExtractor(config, stuckDetector)));
            factory.setLoadErrorHandlingPolicy(loadErrorPolicy);
            return factory.createMediaSource(uri);
        }
        int type = Util.inferContentType(uri.getPath());
        MediaSourceFactory mediaSourceFactory;
        switch (type) {
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(monitoredDataSource);
                mediaSourceFactory = new DashMediaSource.Factory(dashChunkSourceFactory, monitoredDataSource);
                ((DashMediaSource.Factory) mediaSourceFactory).setLoadErrorHandlingPolicy(loadErrorPolicy);
                break;
            case C.TYPE_SS:
                DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(monitoredDataSource);
                mediaSourceFactory = new SsMediaSource.Factory(ssChunkSourceFactory, monitoredDataSource);
                ((SsMediaSource.Factory) mediaSourceFactory).setLoadErrorHandlingPolicy(loadErrorPolicy);
                break;
            case C.TYPE_HLS:
                mediaSourceFactory = new HlsMediaSource.Factory(monitoredDataSource);
                ((HlsMediaSource.Factory) mediaSourceFactory).setLoadErrorHandlingPolicy(loadErrorPolicy);
                ((HlsMediaSource.Factory) mediaSourceFactory).setPlaylistTrackerFactory(new HlsPlaylistTracker.Factory() {
                    @Override
                    public HlsPlaylistTracker createTracker(HlsDataSourceFactory playlistDataSourceFactory, LoadErrorHandlingPolicy loadErrorHandlingPolicy, HlsPlaylistParserFactory playlistParserFactory) {
                        // Kept for the READY handler; 6.0 is the coefficient that sets how many
                        // target durations a playlist may go without change before it counts as
                        // stuck, which reaches onPlayerError as PlaylistStuckException.
                        hlsPlaylistTracker = new DefaultHlsPlaylistTracker(playlistDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, 6.0);
                        return hlsPlaylistTracker;
                    }
                });
                break;
            default:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Lets MP3 streams without a seek table seek as if their bitrate were constant.
                extractorsFactory.setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
                mediaSourceFactory = new ProgressiveMediaSource.Factory(monitoredDataSource, extractorsFactory);
                ((ProgressiveMediaSource.Factory) mediaSourceFactory).setLoadErrorHandlingPolicy(loadErrorPolicy);
                break;
        }
        return mediaSourceFactory.createMediaSource(uri);
    }

    @Override
    public void removeProxy() {

    }

    /**
     * Affects only data sources created by later setDataSource calls.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Local file URIs use AssetDataSource for /android_asset/ paths and XmFileDataSource
     * otherwise; other listed schemes map to their library sources. Everything else goes to HTTP,
     * wrapped in a CacheDataSource only for non-FLV, non-M3U8 paths when caching is on and
     * PreloadCache holds a cache.
     */
    private DataSource createDataSource(Uri uri) {
        String scheme = uri.getScheme();
        if (Util.isLocalFileUri(uri)) {
            String path = uri.getPath();

            if (path != null && path.startsWith("/android_asset/"))
                return new AssetDataSource(context);
            else
                return new XmFileDataSource(context);
        } else if ("asset".equals(scheme)) {
            return new AssetDataSource(context);
        } else if ("content".equals(scheme)) {
            return new ContentDataSource(context);
        } else if ("rtmp".equals(scheme)) {
            return new RtmpDataSource();
        } else if ("data".equals(scheme)) {
            return new DataSchemeDataSource();
        } else if ("rawresource".equals(scheme)) {
            return new RawResourceDataSource(context);
        }

        final XmHttpDataSource httpDataSource = new XmHttpDataSource(config);
        if (uri.getPath().toLowerCase().endsWith(".flv"))
            return httpDataSource;
        if (uri.getPath().toLowerCase().endsWith(".m3u8"))
            return httpDataSource;
        //优先返回 cache DataSource
        if (!cacheEnabled) return httpDataSource;
        Cache cache = PreloadCache.getInstance().getCache();
        if (cache == null) return httpDataSource;
        // Reads cached data through FileDataSource and writes through a CacheDataSink with the
        // default fragment size; flags 0 sets no cache flags, no event listener is given, and keys
        // come from cacheKeyFactory.
        return new CacheDataSource(
                cache, httpDataSource, new FileDataSource(),
                new CacheDataSink(cache,
                        CacheDataSink.DEFAULT_FRAGMENT_SIZE),
                0,
                null, cacheKeyFactory);
    }

    /**
     * Assets count as local, so MSG_BUFFER_PROGRESS skips them and the READY handler reports them
     * as 100 percent buffered.
     */
    private boolean isLocalUri(String playUrl) {
        Uri uri = Uri.parse(playUrl);
        return Util.isLocalFileUri(uri) || "asset".equals(uri.getScheme());
    }

    @Override
    public void setOnBufferingUpdateListener(XMediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(XMediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    @Override
    public void setOnErrorListener(XMediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public void setOnInfoListener(XMediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    @Override
    public void setOnPreparedListener(XMediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(XMediaPlayer.OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    @Override
    public void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener l) {
        this.positionChangeListener = l;
    }

    @Override
    public void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener l) {
        if (playDataOutput != null)
            playDataOutput.setOutputListener(l);
    }

    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // Each loading change restarts buffered-percentage polling.
            Logger2.logToFile("XmExoMediaPlayer isLoading:" + isLoading);
            eventHandler.sendEmptyMessage(MSG_BUFFER_PROGRESS);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Logger2.logToFile("XmExoMediaPlayer playWhenReady:" + playWhenReady + " reason:" + reason);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            switch (state) {
                case Player.STATE_READY:
                    // On each READY: refresh duration, reapply the boost, finish a seek queued
                    // during preparation, settle the HLS type, restart buffer and progress
                    // polling, and fire onPrepared only on the first READY after
                    // MSG_PREPARE_SOURCE.
                    duration = (int) player.getDuration();
                    applyVolumeBoost();
                    // A seek requested while preparing was only recorded; re-posting it here
                    // performs it, and because seeking is true the 1000 ms skip rule does not
                    // apply.
                    if (seeking && playPosition > 0) {
                        seekTo(playPosition);
                    }
                    // Only after READY can the tracker tell live from static playlists, so
                    // M3U8_FILE becomes HLS_FILE or M3U8_STATIC_FILE here; either type still keeps
                    // tempo disabled.
                    if (hlsPlaylistTracker != null && fileType == XMediaplayerJNI.AudioType.M3U8_FILE) {
                        if (hlsPlaylistTracker.isLive())
                            fileType = XMediaplayerJNI.AudioType.HLS_FILE;
                        else
                            fileType = XMediaplayerJNI.AudioType.M3U8_STATIC_FILE;
                    }
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_READY mFileType:" + fileType);
                    // Fully buffered sources do not restart polling.
                    if (player.getBufferedPercentage() != 100)
                        eventHandler.sendEmptyMessage(MSG_BUFFER_PROGRESS);
                    if (buffering) {
                        buffering = false;
                        if (infoListener != null) {
                            infoListener.onInfo(XmExoMediaPlayer.this, BUFFERRING_UPDATE, BUFFERRING_UPDATE);
                        }
                    }
                    if (playState == STATE_PREPARING) {
                        playState = STATE_PREPARED;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(XmExoMediaPlayer.this);
                        }
                        preloadPreBuffer();
                    }
                    // Local sources skip buffer polling, so they get a single 100 percent update
                    // here.
                    if (localSource && bufferingUpdateListener != null)
                        bufferingUpdateListener.onBufferingUpdate(XmExoMediaPlayer.this, 100);
                    if (positionChangeListener != null)
                        positionChangeListener.onPositionChange(XmExoMediaPlayer.this, getPosition(true));
                    // Restarts progress sampling 500 ms out, replacing any pending check.
                    eventHandler.removeMessages(MSG_CHECK_PROGRESS);
                    eventHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, 500);
                    break;
                case Player.STATE_ENDED:
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_ENDED");
                    onPlaybackEnded();
                    break;
                case Player.STATE_BUFFERING:
                    Logger2.logToFile("XmExoMediaPlayer onPlayerStateChanged:Player.STATE_BUFFERING");
                    // Buffering during preparation and repeated buffering states are not reported;
                    // only the first one after READY sends BUFFERING_START.
                    if (buffering || playState == STATE_PREPARING) break;
                    buffering = true;
                    if (infoListener != null)
                        infoListener.onInfo(XmExoMediaPlayer.this, BUFFERING_START, BUFFERING_START);
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // A completed seek: clear the seek flag, take the real position as both the reported
            // and sampled position, then restart progress checks at once.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                seeking = false;
                playPosition = getPosition(true);
                cachedPosition = playPosition;
                Logger2.logToFile("XmExoMediaPlayer onSeekProcessed mPlayPosition:" + playPosition);
                if (seekCompleteListener != null)
                    seekCompleteListener.onSeekComplete(XmExoMediaPlayer.this);
                // If the player is still buffering after the seek, BUFFERING_START is re-sent so
                // listeners show it again.
                if (infoListener != null && buffering)
                    infoListener.onInfo(XmExoMediaPlayer.this, BUFFERING_START, BUFFERING_START);
                eventHandler.sendEmptyMessage(MSG_CHECK_PROGRESS);
            }
        }

        @Override
        public void onPlayerError(final ExoPlaybackException error) {
            // With no exception object, positions and flags are cleared and a fixed code pair and
            // message are reported without changing playState.
            if (error == null) {
                resetState();
                notifyError(XmExoMediaPlayer.this, 601, 602, "\u672a\u77e5\u9519\u8bef");
                return;
            }
            Throwable cause = error.getCause();
            Logger2.logToFile("XmExoMediaPlayer onPlayerError:" + cause);
            if (cause != null) {
                // The cause text is lower-cased, so every substring test below compares against
                // lower-case words.
                String msg = cause.toString().toLowerCase();
                // Non-normal sources that fall behind the live window or whose playlist stops
                // updating are restarted from scratch, but only when the current source is older
                // than 240000 ms; since setDataSource refreshes lastSetDataSourceTime, a second
                // such failure within that time falls through to the later checks.
                if (fileType != XMediaplayerJNI.AudioType.NORMAL_FILE
                        && System.currentTimeMillis() - lastSetDataSourceTime > 240000L
                        && (cause instanceof BehindLiveWindowException || cause instanceof HlsPlaylistTracker.PlaylistStuckException
                        || msg.contains("stuck"))) {
                    // reset clears the queue and posts MSG_RESET, setDataSource runs now, and
                    // prepareAsync posts MSG_PREPARE_SOURCE behind the reset, so the player is
                    // cleared before the new source is prepared.
                    reset();
                    setDataSource(playUrl);
                    prepareAsync();
                    return;
                }
                // A missing cache file on a remote source turns caching off and reopens the same
                // URL at the last reported position; cacheEnabled stays false until
                // setCacheEnabled turns it back on, so this branch cannot repeat before then.
                if (!localSource && cacheEnabled && msg.contains("FileNotFoundException".toLowerCase())) {
                    cacheEnabled = false;
                    int position = playPosition;
                    reset();
                    setDataSource(playUrl);
                    prepareAsyncAt(position);
                    return;
                }
                // Format, decode, data-source-tagged, illegal-state, cache-write and HTTP 416
                // failures clear the cache and delete a local file at the URL on a background
                // thread, then report the error.
                if (msg.contains("unrecognizedinputformat")
                        || msg.contains("decode")
                        || msg.contains(XmHttpDataSource.ERROR_TAG.toLowerCase())
                        || cause instanceof IllegalStateException
                        || cause instanceof CacheDataSink.CacheDataSinkException
                        || (cause instanceof HttpDataSource.InvalidResponseCodeException && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 416)) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            PreloadCache.clearCache();
                            //删除下载的本地文件
                            if (playUrl != null && Util.isLocalFileUri(Uri.parse(playUrl))) {
                                try {
                                    new File(playUrl).delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            String savePath = null;
                            if ((cause instanceof UnrecognizedInputFormatException || cause instanceof IllegalStateException)
                                    && fileType == XMediaplayerJNI.AudioType.NORMAL_FILE) {
                                savePath = PreloadCache.getInstance().getLocalFallbackPath(playUrl);
                            }
                            handlePlaybackError(error, savePath);
                        }
                    }.execute();
                } else
                    handlePlaybackError(error, null);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Logger2.logToFile("XmExoMediaPlayer PlayingChanged isPlaying:" + isPlaying);
        }
    }

    /**
     * Runs on the main looper and performs start, pause, stop, release, seek, prepare, speed and
     * volume requests in the order they were posted.
     */
    class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            long pos;
            switch (message.what) {
                case MSG_START:
                    // Without a URL there is nothing to rebuild, so start is ignored.
                    if (playUrl == null) return;
                    Logger2.logToFile("start");
                    // From IDLE, STOPPED, ERROR, COMPLETED or RELEASED the source is rebuilt and
                    // prepared at the current position, or at the last sample when the player
                    // reports 0 or less; this pass only prepares and playWhenReady stays false.
                    if (playState != STATE_PREPARED
                            && playState != STATE_STARTED
                            && playState != STATE_PAUSED
                            && playState != STATE_PREPARING) {
                        int pos3 = (int) player.getCurrentPosition();
                        if (pos3 <= 0)
                            pos3 = cachedPosition;
                        resetPlayer();
                        setDataSource(playUrl);
                        prepareAsyncAt(pos3);
                        return;
                    }
                    Logger2.logToFile("XmExoMediaPlayer :  start post position ");
                    // Starts progress checks at once and turns on playWhenReady only if it was
                    // off.
                    playState = STATE_STARTED;
                    eventHandler.removeMessages(MSG_CHECK_PROGRESS);
                    eventHandler.sendEmptyMessage(MSG_CHECK_PROGRESS);
                    duration = (int) player.getDuration();
                    if (!player.getPlayWhenReady())
                        player.setPlayWhenReady(true);
                    break;
                case MSG_PAUSE:
                    // FLV sources are reset instead of paused, so the next start goes through the
                    // MSG_START rebuild path and prepares the stream again.
                    Logger2.logToFile("XmExoMediaPlayer pause1");
                    //flv直播暂停后直接reset
                    if (fileType == XMediaplayerJNI.AudioType.FLV_FILE) {
                        Logger2.logToFile("XmExoMediaPlayer reset1 for live");
                        resetPlayer();
                    } else {
                        playState = STATE_PAUSED;
                        eventHandler.removeMessages(MSG_CHECK_PROGRESS);
                        eventHandler.removeMessages(MSG_BUFFER_PROGRESS);
                        player.setPlayWhenReady(false);
                    }
                    break;
                case MSG_STOP:
                    Logger2.logToFile("XmExoMediaPlayer stop");
                    playState = STATE_STOPPED;
                    // stop(false) keeps the media source; STATE_STOPPED makes a later start
                    // rebuild and prepare the source.
                    player.stop(false);
                    break;
                case MSG_RELEASE:
                    Logger2.logToFile("XmExoMediaPlayer release");
                    playState = STATE_RELEASED;
                    player.release();
                    break;
                case MSG_SEEK_TO:
                    if (message.obj == null) return;
                    pos = (int) message.obj;
                    Logger2.logToFile("XmExoMediaPlayer seekTo position:" + pos);
                    // Example: at 10400 ms a seek to 11000 differs by 600 ms and is dropped; a
                    // seek to 12000 differs by 1600 ms and proceeds. While a seek is in progress
                    // every target is accepted.
                    if (!seeking && Math.abs(pos - getPosition(true)) < SEEK_MIN_DIFF * 1000) {
                        break;
                    }
                    cachedPosition = (int) pos;
                    playPosition = (int) pos;
                    seeking = true;
                    // During preparation the target is only recorded; the READY handler re-posts
                    // it.
                    if (playState == STATE_PREPARING) break;
                    player.seekTo(pos);
                    if (positionChangeListener != null) {
                        Logger2.logToFile("XmExoMediaPlayer seekTo onPositionChange position:" + pos);
                        positionChangeListener.onPositionChange(XmExoMediaPlayer.this, (int) pos);
                    }
                    break;
                case MSG_PREPARE_SOURCE:
                    // playWhenReady is turned off so preparing never starts playback by itself;
                    // STATE_PREPARING lets the next READY fire onPrepared.
                    player.setPlayWhenReady(false);
                    playState = STATE_PREPARING;
                    if (message.obj != null) {
                        int position = (int) message.obj;
                        Logger2.logToFile("XmExoMediaPlayer prepareAsync position:" + position);
                        // Seeking before setMediaSource with resetPosition false makes playback
                        // begin at that position; without a position the source starts from its
                        // default position.
                        player.seekTo((long) position);
                        player.setMediaSource(mediaSource, false);
                    } else {
                        Logger2.logToFile("XmExoMediaPlayer prepareAsync");
                        player.setMediaSource(mediaSource, true);
                    }
                    player.prepare();
                    break;
                case MSG_CHECK_PROGRESS:
                    // Samples the real position every 500 ms while playWhenReady is on and reports
                    // it only when it moved 1000 ms or more from the last report. Example: last
                    // report 5000, a sample of 5600 stays silent, a sample of 6000 reports 6000.
                    // Polling stops once playback is paused and restarts from start, READY or a
                    // seek.
                    eventHandler.removeMessages(MSG_CHECK_PROGRESS);
                    cachedPosition = getPosition(true);
                    if (!player.getPlayWhenReady())
                        break;
                    long diff = Math.abs(cachedPosition - playPosition);
                    if (diff >= 1000) {
                        playPosition = (int) cachedPosition;
                        if (positionChangeListener != null)
                            positionChangeListener.onPositionChange(XmExoMediaPlayer.this, cachedPosition);
                    }
                    eventHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, 500);
                    break;
                case MSG_RESET:
                    Logger2.logToFile("XmExoMediaPlayer reset normal");
                    resetPlayer();
                    break;
                case MSG_SET_PLAYBACK_SPEED:
                    // Tempo applies only to normal files; other types are forced to normal speed.
                    // An unchanged speed is skipped.
                    if (fileType == XMediaplayerJNI.AudioType.NORMAL_FILE) {
                        if (getPlaybackParameters().speed == tempo)
                            return;
                        PlaybackParameters params = new PlaybackParameters(tempo);
                        player.setPlaybackParameters(params);
                    } else {
                        player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                    }
                    break;
                case MSG_SET_VOLUME:
                    if (message.obj == null) return;
                    float v = (float) message.obj;
                    Logger2.logToFile("XmExoMediaPlayer : volume " + v + "   " + Log.getStackTraceString(new Throwable()));
                    // Volumes up to 1 go straight to the player with no boost; above 1 the player
                    // stays at 1 and the excess becomes a LoudnessEnhancer gain: up to 2 gives
                    // 1000, up to 3 gives 2000, higher gives 3000.
                    if (v <= 1) {
                        player.setVolume(v);
                        volumeBoost = 0;
                    } else {
                        player.setVolume(1f);
                        if (v <= 2)
                            volumeBoost = 1000;
                        else if (v <= 3)
                            volumeBoost = 2000;
                        else
                            volumeBoost = 3000;
                    }
                    applyVolumeBoost();
                    break;
                case MSG_BUFFER_PROGRESS:
                    eventHandler.removeMessages(MSG_BUFFER_PROGRESS);
                    // Local sources stop here without rescheduling; the READY handler already
                    // reported them as fully buffered.
                    if (localSource) return;
                    int bufferedPercent;
                    if (Util.isLocalFileUri(Uri.parse(playUrl)))//本地文件Buffer为100%
                        bufferedPercent = 100;
                    else
                        bufferedPercent = player.getBufferedPercentage();
                    // Listeners hear only changes; polling repeats every 500 ms until 100 percent.
                    if (XmExoMediaPlayer.this.bufferedPercent != bufferedPercent) {
                        XmExoMediaPlayer.this.bufferedPercent = bufferedPercent;
                        if (bufferingUpdateListener != null)
                            bufferingUpdateListener.onBufferingUpdate(XmExoMediaPlayer.this, XmExoMediaPlayer.this.bufferedPercent);
                    }
                    if (bufferedPercent != 100)
                        eventHandler.sendEmptyMessageDelayed(MSG_BUFFER_PROGRESS, 500);
                    break;
            }
        }
    }

    /**
     * Estimates network download speed in KB per second from the bytes counted since the last
     * sampling reset and writes it into downloadSpeed.
     */
    class DownloadSpeedMonitor implements TransferListener {
        private volatile long totalBytes = 0;
        private volatile long startTime = System.currentTimeMillis();
        private volatile long lastTransferTime = System.currentTimeMillis();
        private volatile boolean aboveBufferThreshold = false;

        private void resetSampling(long time) {
            totalBytes = 0;
            startTime = time;
            lastTransferTime = time;
            aboveBufferThreshold = false;
        }

        @Override
        public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

        }

        @Override
        public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // Each new transfer starts a fresh sample.
            resetSampling(System.currentTimeMillis());
        }

        @Override
        public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
            // Non-network reads, such as cache hits, reset the sample so they are not counted.
            if (!isNetwork) {
                resetSampling(System.currentTimeMillis());
                return;
            }
            long currentTime = System.currentTimeMillis();
            long idleTime = currentTime - lastTransferTime;
            lastTransferTime = currentTime;
            // A gap of more than 5000 ms between reads while over 300000 ms of media is buffered
            // restarts the sample, so that pause does not lower the estimate.
            if (idleTime > 5000 && aboveBufferThreshold) {
                resetSampling(currentTime);
                return;
            }
            long buffer;
            // Buffered duration comes from innerPlayer when available, since transfer callbacks
            // are made from loading threads.
            if (innerPlayer == null)
                buffer = player.getTotalBufferedDuration();
            else
                buffer = innerPlayer.getTotalBufferedDuration();
            if (buffer >= 300000L) {
                aboveBufferThreshold = true;
            } else {
                aboveBufferThreshold = false;
            }
            totalBytes += bytesTransferred;
            long timeCost = currentTime - startTime;
            if (timeCost <= 0) return;
            // Example: 524288 bytes over 2000 ms gives 512 KB in 2 s, so 256 KB/s.
            downloadSpeed = totalBytes * 1.0f / 1024 / (timeCost * 1.0f / 1000);
            if (timeCost > 180000) {//每隔3分钟重新采样一次
                resetSampling(System.currentTimeMillis());
            }
        }

        @Override
        public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

        }
    }
}

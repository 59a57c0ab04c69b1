/*
 * Keeps short audio patches tied to tracks and plays them on a separate MiniPlayer at set points
 * of the main track: before it starts (playIndex -1), at a given second (positive playIndex),
 * after it ends (-2), or at once while the main player is idle (-3). addSoundPatchInfo and
 * appendSoundPatchInfo store patches in mSoundPatchInfos. Non-appended patches of the loaded track
 * also go into mCurrPlaySoundPatchInfos, and each patch of the loaded track installs one of three
 * callbacks on XmPlayerService. When a callback claims a point, the file is found on disk or
 * downloaded, played, and broadcast to ISoundPatchStatusDispatcher clients. An IMiniPlayState then
 * resumes or finishes the main track. init must be called so onSoundSwitch can reset and rewire
 * this state on every track change.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.ad.SoundPatchInfo;
import com.ximalaya.ting.android.opensdk.player.advertis.MiniPlayer;
import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.routeservice.service.network.NetworkService;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A process-wide singleton that also listens to the main player's status; among the listener
 * methods, only onSoundSwitch does any work.
 */
public class SoundPatchManager implements IXmPlayerStatusListener {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and Java class initialization
     * guarantees a single instance even across threads.
     */
    private static class SingletonHolder {
        private final static SoundPatchManager INSTANCE = new SoundPatchManager();
    }

    public static SoundPatchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SoundPatchManager() {
    }

    /**
     * Created by the file-based playSoundPatch the first time a patch plays, then reused for every
     * later patch. It is null until then, which is why the public controls check it.
     */
    private MiniPlayer mPlayer;
    /**
     * Every registered patch for any track. Entries are matched by trackId, playIndex and append
     * flag when updating. A CopyOnWriteArrayList lets callbacks iterate over a snapshot while
     * other calls add or remove entries.
     */
    private final List<SoundPatchInfo> mSoundPatchInfos = new CopyOnWriteArrayList<>();
    /**
     * Non-appended patches of the track now loaded. addSoundPatchInfo and onSoundSwitch also put
     * each of these into mSoundPatchInfos. The IMiniPlayState handlers use this list to tell
     * whether a patch still belongs to the current track.
     */
    private final List<SoundPatchInfo> mCurrPlaySoundPatchInfos = new CopyOnWriteArrayList<>();
    /**
     * Installed for -1 patches. On a hit among the current track's patches, it pauses the main
     * player without notification and unregisters itself so it fires once. It then links a
     * same-track appended -1 patch, plays the patch and returns true.
     */
    private XmAdsManager.IPlayStartCallBack mPlayStartCallBack = new XmAdsManager.IPlayStartCallBack() {
        @Override
        public boolean onPlayStart() {
            for(SoundPatchInfo soundPatchInfo : mCurrPlaySoundPatchInfos) {
                if(soundPatchInfo != null && soundPatchInfo.getPlayIndex() == -1) {
                    if(XmPlayerService.getPlayerSrvice() != null) {
                        XmPlayerService.getPlayerSrvice().playPauseNoNotif();
                        XmPlayerService.getPlayerSrvice().removePlayStartCallback(mPlayStartCallBack);
                    }

                    // Only the first matching appended patch is linked. It plays after this one
                    // only when playAppendSoundPatch is true; see getIMiniPlayState.
                    for(SoundPatchInfo s : mSoundPatchInfos) {
                        if(s.getPlayIndex() == -1 && s.isAppendSoundPatch() ) {
                            if(s.getTrackId() == soundPatchInfo.getTrackId()) {
                                soundPatchInfo.setAppendSoundPatch(s);
                                break;
                            }
                        }
                    }

                    // getIMiniPlayState ties the outcome to this patch, so its end or failure
                    // leads back to onSoundPatchPlayComplete and a main-track restart.
                    playSoundPatch(soundPatchInfo, getIMiniPlayState(soundPatchInfo));
                    return true;
                }
            }

            // 查找当前声音的追加前贴
            XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
            // Appended start patches are not in the current list, so they are found by the loaded
            // track's id. This path neither pauses the main player nor unregisters the callback
            // before playing.
            if(xmPlayerService != null && xmPlayerService.getCurrPlayModel() != null) {
                for(SoundPatchInfo s : mSoundPatchInfos) {
                    if(s.getPlayIndex() == -1 && s.isAppendSoundPatch()) {
                        if(s.getTrackId() == xmPlayerService.getCurrPlayModel().getDataId()) {
                            playSoundPatch(s, getIMiniPlayState(s));
                            return true;
                        }
                    }
                }
            }

            // No patch claimed the start of the track.
            return false;
        }
    };


    /**
     * The main-thread handler and polling task used by startScheduleGetProgress. Both are null
     * while no poll runs, and stopSchedule sets them back to null.
     */
    private Handler mDelayService;
    private Runnable mRunnable;
    /**
     * Handles patches with a positive playIndex, read as a second of the main track. It returns
     * true only when a patch starts at this position; the poller then pauses the main player.
     */
    private XmAdsManager.IPlayProgressCallBack mPlayProgressCallBack = new XmAdsManager.IPlayProgressCallBack() {
        @Override
        public boolean onPlayProgress(int index, int duration) {
            if(mCurrPlaySoundPatchInfos.size() <= 0) {
                return false;
            }

            // The position arrives in milliseconds, and integer division truncates it, so 12,999
            // ms counts as second 12.
            index = index / 1000;
            // Nothing fires during the final second. For example, a duration of 180,400 ms and a
            // position of 180,100 ms both give 180, so false is returned.
            if(index == (duration / 1000)) {
                return false;
            }

            for(SoundPatchInfo soundPatchInfo : mCurrPlaySoundPatchInfos) {
                if(soundPatchInfo != null) {
                    if(soundPatchInfo.getPlayIndex() > 0) {
                        // A patch plays when the second matches exactly and more than 2000 ms have
                        // passed since the last patch ended, so resuming within the same second
                        // does not replay it. Example: with playIndex 30, a position of 30,400 ms
                        // and a last end 5 s ago, the patch plays if its file is on disk.
                        if(index == soundPatchInfo.getPlayIndex()&&
                                (mLastSoundPatchComplete + 2000) < System.currentTimeMillis()) {
                            // A patch whose file is not yet on disk is skipped here rather than
                            // fetched, and the main track keeps going.
                            if(soundPatchIsDownload(soundPatchInfo)) {
                                playSoundPatch(soundPatchInfo, getIMiniPlayState(soundPatchInfo));
                                // Polling is not needed once a patch has claimed the position.
                                stopSchedule();
                                return true;
                            }
                        }
                        else if(index >= (soundPatchInfo.getPlayIndex() - 2) && index < soundPatchInfo.getPlayIndex() ) {
                            startScheduleGetProgress();
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Handles -2 patches when the main track ends. It returns false once a patch has started and
     * true when none did.
     */
    private XmAdsManager.IPlayCompleteCallBack mPlayCompleteCallBack = new XmAdsManager.IPlayCompleteCallBack() {
        @Override
        public boolean onComplete() {
            if(mCurrPlaySoundPatchInfos.size() > 0) {
                // 播完后校验下文件是否下载了, 没下载的跳过
                for (SoundPatchInfo soundPatchInfo : mCurrPlaySoundPatchInfos) {
                   if(soundPatchInfo.getPlayIndex() == -2) {
                       if(soundPatchIsDownload(soundPatchInfo)) {
                           // Links the appended post-roll of the same track so it can follow this one.
                           for (SoundPatchInfo s : mSoundPatchInfos) {
                               if (s.getPlayIndex() == -2) {
                                   if (s.isAppendSoundPatch() && s.getTrackId() == soundPatchInfo.getTrackId()) {
                                       soundPatchInfo.setAppendSoundPatch(s);
                                       break;
                                   }
                               }
                           }
                           // Only the first downloaded -2 patch plays, because the loop is left by
                           // returning.
                           playSoundPatch(soundPatchInfo, getIMiniPlayState(soundPatchInfo));
                           return false;
                       }
                   }
                }
            }

            // 查找当前声音的追加后贴
            XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
            // Appended end patches are matched by the loaded track's id. Unlike the loop above,
            // there is no download check here, so playSoundPatch fetches the file if it is
            // missing.
            if(xmPlayerService != null && xmPlayerService.getCurrPlayModel() != null) {
                for(SoundPatchInfo s : mSoundPatchInfos) {
                    if(s.getPlayIndex() == -2 && s.isAppendSoundPatch()) {
                        if(s.getTrackId() == xmPlayerService.getCurrPlayModel().getDataId()) {
                            playSoundPatch(s, getIMiniPlayState(s));
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    };

    /**
     * Tracks only pauses requested through pausePlay and startPlay on this class; onSoundSwitch
     * clears it.
     */
    private boolean isPlayPaused;
    private boolean playAppendSoundPatch = false;//贴片播放结束后是否接着播放追加的贴片
    /**
     * Wall-clock time at which onSoundPatchPlayComplete last handed control back to the main
     * player. A track switch resets it to 0, which lets a mid-track patch fire without the 2000 ms
     * wait.
     */
    private long mLastSoundPatchComplete;

    /**
     * Subscribes to the service's status events so onSoundSwitch runs; release undoes this.
     * Without init, patches added for later tracks are never hooked up when those tracks start.
     */
    public void init() {
        XmPlayerService.addPlayerStatusListenerOnPlayProcees(this);
    }

    /**
     * Returns false until a patch has played once and created mPlayer.
     */
    public boolean isPlaying() {
        if(mPlayer != null) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Until mPlayer exists, this does nothing and the flag stays unchanged.
     */
    public void pausePlay() {
        if(mPlayer != null) {
            isPlayPaused = true;
            mPlayer.pausePlay();
        }
    }

    public boolean isPlayPaused() {
        return isPlayPaused;
    }

    /**
     * isPlayPaused is cleared only when a player exists to resume.
     */
    public void startPlay() {
        if(mPlayer != null) {
            isPlayPaused = false;
            mPlayer.startPlay(true);
        }
    }

    /**
     * Leaves isPlayPaused unchanged and does not hand control back to the main track.
     */
    public void stopPlay() {
        if(mPlayer != null) {
            mPlayer.stopPlay();
        }
    }

    public void release() {
        XmPlayerService.removePlayerStatusListenerOnPlayProcess(this);
    }

    /**
     * Registers or updates a patch. If an entry with the same trackId, playIndex and append flag
     * exists, it takes the new URL and file path, and the passed object is not stored. Otherwise
     * the object is added. A URL starts a background download through the ad manager. If the patch
     * belongs to the loaded track, its hook is installed at once.
     */
    public void addSoundPatchInfo(SoundPatchInfo soundPatchInfo) {
        // URL和本地文件至少保证一项不为空
        if(soundPatchInfo == null || XmPlayerService.getPlayerSrvice() == null
                || (TextUtils.isEmpty(soundPatchInfo.getUrl()) && TextUtils.isEmpty(soundPatchInfo.getFilePath()))) {
            return;
        }

        boolean isUpdate = false;
        for(SoundPatchInfo s : mSoundPatchInfos) {
            // Every matching entry is updated; the loop does not stop at the first one.
            if(s.getTrackId() == soundPatchInfo.getTrackId() && s.getPlayIndex() == soundPatchInfo.getPlayIndex() && s.isAppendSoundPatch() == soundPatchInfo.isAppendSoundPatch()) {
                s.setFilePath(soundPatchInfo.getFilePath());
                s.setUrl(soundPatchInfo.getUrl());
                isUpdate = true;
            }
        }

        if(!TextUtils.isEmpty(soundPatchInfo.getUrl()) && XmPlayerService.getPlayerSrvice().getAdManager() != null) {
            XmPlayerService.getPlayerSrvice().getAdManager().onlyDownloadFile(soundPatchInfo.getUrl());
        }

        // For the loaded track, the hook is installed now, because onSoundSwitch only wires
        // patches when a switch happens. A -3 patch may start playing inside this call.
        if(XmPlayerService.getPlayerSrvice().getCurrPlayModel() != null && soundPatchInfo.getTrackId() == XmPlayerService.getPlayerSrvice().getCurrPlayModel().getDataId()) {
            setSoundPatchInfoListener(soundPatchInfo);
            //注册此次新增的soundpatch,已经有的不用处理
            if(!isUpdate) {
                mCurrPlaySoundPatchInfos.add(soundPatchInfo);
            }
        }

        if(!isUpdate) {
            mSoundPatchInfos.add(soundPatchInfo);
        }
    }
    
    /**
     * Works like addSoundPatchInfo, but marks the patch as appended and never puts it in
     * mCurrPlaySoundPatchInfos. The callbacks reach it by trackId or through setAppendSoundPatch
     * links instead.
     */
    public void appendSoundPatchInfo(SoundPatchInfo soundPatchInfo) {
        // URL和本地文件至少保证一项不为空
        if(soundPatchInfo == null || XmPlayerService.getPlayerSrvice() == null
                || (TextUtils.isEmpty(soundPatchInfo.getUrl()) && TextUtils.isEmpty(soundPatchInfo.getFilePath()))) {
            return;
        }

        // The flag is set before the duplicate search, so only other appended patches are matched.
        soundPatchInfo.setAppendSoundPatch(true);

        boolean isUpdate = false;
        for(SoundPatchInfo s : mSoundPatchInfos) {
            if(s.getTrackId() == soundPatchInfo.getTrackId() && s.getPlayIndex() == soundPatchInfo.getPlayIndex() && s.isAppendSoundPatch() == soundPatchInfo.isAppendSoundPatch()) {
                s.setFilePath(soundPatchInfo.getFilePath());
                s.setUrl(soundPatchInfo.getUrl());
                isUpdate = true;
            }
        }

        if(!TextUtils.isEmpty(soundPatchInfo.getUrl()) && XmPlayerService.getPlayerSrvice().getAdManager() != null) {
            XmPlayerService.getPlayerSrvice().getAdManager().onlyDownloadFile(soundPatchInfo.getUrl());
        }

        if(XmPlayerService.getPlayerSrvice().getCurrPlayModel() != null && soundPatchInfo.getTrackId() == XmPlayerService.getPlayerSrvice().getCurrPlayModel().getDataId()) {
            setSoundPatchInfoListener(soundPatchInfo);
        }

        if(!isUpdate) {
            mSoundPatchInfos.add(soundPatchInfo);
        }
    }

    /**
     * Picks the hook by playIndex: -1 installs the start callback, -2 the complete callback, any
     * positive value the progress callback, and -3 plays at once if the main player is not
     * playing. Other values, such as 0, install nothing.
     */
    private void setSoundPatchInfoListener(SoundPatchInfo soundPatchInfo) {
        if(XmPlayerService.getPlayerSrvice() == null) {
            return;
        }
        if(soundPatchInfo.getPlayIndex() == -1) {
            // In debug builds only, registering a -1 patch while the main player plays and no ad
            // is active throws. Other builds just install the callback.
            if(ConstantsOpenSdk.isDebug && XmPlayerService.getPlayerSrvice().isPlaying()) {
                if(XmPlayerService.getPlayerSrvice().getAdManager() != null && !XmPlayerService.getPlayerSrvice().getAdManager().isAdsActive()) {
                    throw new RuntimeException("前贴必须要提前设置");
                }
            }
            XmPlayerService.getPlayerSrvice().setPlayStartCallback(mPlayStartCallBack);
        } else if(soundPatchInfo.getPlayIndex() == -2) {
            XmPlayerService.getPlayerSrvice().setPlayCompleteCallBack(mPlayCompleteCallBack);
        } else if(soundPatchInfo.getPlayIndex() > 0) {
            XmPlayerService.getPlayerSrvice().setPlayProgressCallBack(mPlayProgressCallBack);
        } else if(soundPatchInfo.getPlayIndex() == -3) {
            if(!XmPlayerService.getPlayerSrvice().isPlaying()) {
                playSoundPatch(soundPatchInfo, getIMiniPlayState(soundPatchInfo));
            }
        }
    }

    /**
     * Removes the patch from both lists by equals. Callbacks already installed on the service are
     * not removed here.
     */
    public void removeSoundPatchInfo(SoundPatchInfo soundPatchInfo) {
        if(soundPatchInfo == null) {
            return;
        }

        mCurrPlaySoundPatchInfos.remove(soundPatchInfo);
        mSoundPatchInfos.remove(soundPatchInfo);
    }

    /**
     * Builds the outcome handler for one patch. Error, completion and download timeout are treated
     * alike: the event counts only while the patch is still in the current list or is appended.
     * When playAppendSoundPatch is true and a linked patch exists, that patch plays next.
     * Otherwise, except for -3 patches, control returns to the main player through
     * onSoundPatchPlayComplete.
     */
    private IMiniPlayState getIMiniPlayState(final SoundPatchInfo soundPatchInfo) {
        return new IMiniPlayState() {
            @Override
            public void onError() {
                if(mCurrPlaySoundPatchInfos.contains(soundPatchInfo) || soundPatchInfo.isAppendSoundPatch() ) {
                    Logger2.debug((Object) ("SoundPatchManager : onError " + soundPatchInfo.getAppendSoundPatch()));
                    if(playAppendSoundPatch && soundPatchInfo.getAppendSoundPatch() != null) {
                        playSoundPatch(soundPatchInfo.getAppendSoundPatch(), getIMiniPlayState(soundPatchInfo.getAppendSoundPatch()));
                        return;
                    }
                    // -3 patches start only while the main player is idle, so their end neither
                    // restarts nor finishes the main track.
                    if(soundPatchInfo.getPlayIndex() != -3) {
                        onSoundPatchPlayComplete(soundPatchInfo);
                    }
                }
            }

            @Override
            public void onComplete() {
                if(mCurrPlaySoundPatchInfos.contains(soundPatchInfo) || soundPatchInfo.isAppendSoundPatch() ) {
                    Logger2.debug((Object) ("SoundPatchManager : onComplete " + soundPatchInfo.getAppendSoundPatch()));
                    if(playAppendSoundPatch && soundPatchInfo.getAppendSoundPatch() != null) {
                        playSoundPatch(soundPatchInfo.getAppendSoundPatch(), getIMiniPlayState(soundPatchInfo.getAppendSoundPatch()));
                        return;
                    }
                    if(soundPatchInfo.getPlayIndex() != -3) {
                        onSoundPatchPlayComplete(soundPatchInfo);
                    }
                }
            }

            @Override
            public void downloadTimeOut() {
                if(mCurrPlaySoundPatchInfos.contains(soundPatchInfo) || soundPatchInfo.isAppendSoundPatch() ) {
                    Logger2.debug((Object) "SoundPatchManager : downloadTimeOut ");
                    if(playAppendSoundPatch && soundPatchInfo.getAppendSoundPatch() != null) {
                        playSoundPatch(soundPatchInfo.getAppendSoundPatch(), getIMiniPlayState(soundPatchInfo.getAppendSoundPatch()));
                        return;
                    }
                    if(soundPatchInfo.getPlayIndex() != -3) {
                        onSoundPatchPlayComplete(soundPatchInfo);
                    }
                }
            }
        };
    }

    /**
     * Hands control back to the main player after a patch. For -2 it lets the service finish the
     * track with handleComplete; for every other index it restarts main playback. For -1, the
     * start callback is first unregistered, since the fallback path in that callback leaves it
     * installed during the restart.
     */
    private void onSoundPatchPlayComplete(SoundPatchInfo soundPatchInfo) {
        if(XmPlayerService.getPlayerSrvice() == null) {
            return;
        }
        // 主播放器已在播放时不处理
        if(XmPlayerService.getPlayerSrvice().isPlaying()) {
            return;
        }
        int playIndex = soundPatchInfo.getPlayIndex();
        // The time is stamped before resuming, so the progress callback's 2000 ms guard covers the
        // restart.
        mLastSoundPatchComplete = System.currentTimeMillis();
        if (playIndex == -2) {
            XmPlayerService.getPlayerSrvice().handleComplete();
        } else {
            if (playIndex == -1) {
                XmPlayerService.getPlayerSrvice().removePlayStartCallback(mPlayStartCallBack);
            }
            XmPlayerService.getPlayerSrvice().startPlay(true);
        }
    }

    /**
     * 判断soundpatch文件是否已经下载
     */
    private boolean soundPatchIsDownload(SoundPatchInfo soundPatchInfo) {
        // Looks first at the caller-given file path, then at the ads cache file derived from the
        // URL through XmAdsManager.getPathKey. playSoundPatch checks the same two places.
        if(!TextUtils.isEmpty(soundPatchInfo.getFilePath()) && new File(soundPatchInfo.getFilePath()).exists()) {
            return true;
        } else {
            String filePath = FileUtilBase.getAdsCacheDir(XmPlayerService.getPlayerSrvice(), XmAdsManager.getPathKey(soundPatchInfo.getUrl()));
            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the patch to a local file and plays it. It tries the given path, then the URL's
     * cache file. If neither exists, it downloads on a background thread while a 2000 ms timer
     * runs on the main thread. The data is written to a temp file and only renamed to the cache
     * path after the copy has finished.
     */
    private void playSoundPatch(final SoundPatchInfo soundPatchInfo, final IMiniPlayState miniPlayState) {
        if(soundPatchInfo == null || XmPlayerService.getPlayerSrvice() == null) {
            return;
        }
        Logger2.debug((Object) ("SoundPatchManager : playSoundPatch 1 " + soundPatchInfo.getFilePath()));

        if(!TextUtils.isEmpty(soundPatchInfo.getFilePath()) && new File(soundPatchInfo.getFilePath()).exists()) {
            playSoundPatch(soundPatchInfo, new File(soundPatchInfo.getFilePath()), miniPlayState);
        } else {
            String filePath = FileUtilBase.getAdsCacheDir(XmPlayerService.getPlayerSrvice(), XmAdsManager.getPathKey(soundPatchInfo.getUrl()));
            Logger2.debug((Object) ("SoundPatchManager : playSoundPatch 2 " + filePath));
            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                playSoundPatch(soundPatchInfo, new File(filePath), miniPlayState);
            } else {
                // If the download has not finished within 2000 ms, the state is told it timed out
                // and the main sound goes on; a later download then does not play.
                final boolean[] timedOut = new boolean[1];
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        //已经下载，不继续
                        if(soundPatchInfo.isDownloaded())
                            return;
                        // This runnable and the play post both run on the main looper, so the flag
                        // is written and read on one thread.
                        timedOut[0] = true;
                        Logger2.debug((Object) "SoundPatchManager : playSoundPatch 3 ");
                        miniPlayState.downloadTimeOut();
                    }
                };

                // If the download finished first, isDownloaded is already true and this timer does
                // nothing.
                new Handler(Looper.getMainLooper()).postDelayed(runnable, 2000);
                MyAsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        XmPlayerService ctx = XmPlayerService.getPlayerSrvice();
                        final String path = FileUtilBase.getAdsCacheDir(ctx,
                                XmAdsManager.getPathKey(soundPatchInfo.getUrl()));
                        // The millisecond suffix gives each attempt its own temp file, so two
                        // downloads of one URL do not write into the same file.
                        final String pathTemp = path + ".temp" + System.currentTimeMillis();
                        try {
                            String downloadUrl = soundPatchInfo.getUrl();

                            NetworkService freeFlowService = FreeFlowServiceUtil.getFreeFlowService();
                            // When the free-flow service is in use, the URL is replaced by one
                            // signed by that service before the request is made.
                            if (freeFlowService != null && FreeFlowServiceUtil.isUseKingCardFlow(XmPlayerService.getPlayerSrvice())) {
                                downloadUrl = freeFlowService.getSignedUrl(
                                        XmPlayerService.getPlayerSrvice(), soundPatchInfo.getUrl());
                            }
                            Logger2.debug((Object) ("SoundPatchManager : playSoundPatch 3 downloadUrl = " + downloadUrl));
                            Request request = new Request.Builder()
                                    .url(FileUtilBase.reduceHttpsToHttp(ctx, downloadUrl))
                                    .build();
                            Response response = BaseCall.getInstanse().doSync(request, 3000);
                            if (response.isSuccessful()) {
                                InputStream is = response.body().byteStream();
                                // Clears any leftover at the temp path. deleteDir keeps paths that
                                // contain "download".
                                deleteDir(pathTemp);
                                boolean res = inputStreamToFile(
                                        is, pathTemp);
                                if (res) {
                                    File ft = new File(pathTemp);
                                    File tf = new File(path);
                                    ft.renameTo(tf);
                                    soundPatchInfo.setDownloaded(true);
                                    Logger2.debug((Object) "SoundPatchManager : playSoundPatch 4 ");
                                    XmAdsManager.getInstance(XmPlayerService.getPlayerSrvice()).addFilePathToCacheList(path);
                                    // Playback is posted to the main looper, so MiniPlayer is
                                    // driven from the same thread as the timeout runnable.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Plays only if neither the patch's own timeout flag
                                            // nor the 2000 ms timer has fired. A file that arrives
                                            // late stays cached for the next request.
                                            if(!soundPatchInfo.isTimeout() && !timedOut[0]){//未超时才播放
                                                playSoundPatch(soundPatchInfo, new File(path), miniPlayState);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A failed response or any exception removes the temp file.
                                // isDownloaded then stays false, so the timer reports
                                // downloadTimeOut after 2000 ms.
                                deleteDir(pathTemp);
                            }
                        } catch (Exception e) {
                            deleteDir(pathTemp);
                            e.printStackTrace();
                        }
                    }


                });
            }
        }
    }

    /**
     * 将输入流写入指定文件
     *
     * @return 创建成功true 否则false
     */
    private static boolean inputStreamToFile(InputStream is, String filePath) {
        if (is == null || TextUtils.isEmpty(filePath))
            return false;
        // Copies the stream in 512-byte chunks into the file that PlayerUtil.fileIsExistCreate
        // provides. Both streams are closed in finally whether the copy succeeds or not. Only an
        // IOException, such as a dropped connection mid-body, yields false.
        OutputStream os = null;
        try {
            os = new FileOutputStream(PlayerUtil.fileIsExistCreate(filePath));
            byte[] data = new byte[512];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件，路径中含有download的不删除
     *
     * @param dir 文件夹
     * @return dir为null时false, 否则true
     */
    private static boolean deleteDir(final File dir) {
        if (dir == null)
            return false;
        // Children are deleted first because File.delete fails on a non-empty directory. Any file
        // or directory whose path contains "download" is kept, but its children are still visited.
        // Any non-null input returns true, whether or not anything was deleted.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            //递归删除目录中的子目录下
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
            if (!dir.getPath().contains("download")) {
                dir.delete();
            }
            return true;
        } else if (!dir.getPath().contains("download")) {
            dir.delete();
            return true;
        }
        return true;
    }

    private static boolean deleteDir(final String dirPath) {
        // Overload for the temp-path strings used by the download code.
        return deleteDir(new File(dirPath));
    }

    /**
     * Plays a local patch file on the single MiniPlayer. Any patch already playing is stopped, and
     * new listeners replace the old ones, so only the latest patch's state object gets events.
     * Start, error and completion are broadcast to every ISoundPatchStatusDispatcher registered
     * with the service, then passed on to miniPlayState.
     */
    private void playSoundPatch(final SoundPatchInfo soundPatchInfo, final File file, final IMiniPlayState miniPlayState) {
        if (mPlayer != null) {
            mPlayer.stopPlay();
        } else {
            mPlayer = new MiniPlayer();
        }
        mPlayer.setPlayerStatueListener(new MiniPlayer.PlayerStatusListener() {
            @Override
            public void onStart() {
                XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
                if (xmPlayerService != null) {
                    try {
                        RemoteCallbackList<ISoundPatchStatusDispatcher> soundPatchDispatcher = xmPlayerService
                                .getSoundPatchDispatcher();
                        // beginBroadcast and finishBroadcast must be paired. Each RemoteException
                        // is caught per item, so one dead client does not stop delivery to the
                        // rest.
                        int N = soundPatchDispatcher.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            ISoundPatchStatusDispatcher broadcastItem = soundPatchDispatcher.getBroadcastItem(i);
                            try {
                                broadcastItem.onSoundPatchStartPlaySoundPatch(soundPatchInfo);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        soundPatchDispatcher.finishBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public boolean onError(Exception e, int what, int extra) {
                // On an error, File.deleteOnExit marks the patch's files for deletion when the VM
                // exits. They stay in place for the rest of this process.
                if(soundPatchInfo != null){
                    if(!TextUtils.isEmpty(soundPatchInfo.getFilePath())){
                        new File(soundPatchInfo.getFilePath()).deleteOnExit();
                    }
                    String filePath = FileUtilBase.getAdsCacheDir(XmPlayerService.getPlayerSrvice(), XmAdsManager.getPathKey(soundPatchInfo.getUrl()));
                    if(!TextUtils.isEmpty(filePath)){
                        new File(filePath).deleteOnExit();
                    }
                }
                XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
                if (xmPlayerService != null) {
                    try {
                        RemoteCallbackList<ISoundPatchStatusDispatcher> soundPatchDispatcher = xmPlayerService
                                .getSoundPatchDispatcher();
                        int N = soundPatchDispatcher.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            ISoundPatchStatusDispatcher broadcastItem = soundPatchDispatcher.getBroadcastItem(i);
                            try {
                                broadcastItem.onSoundPatchError(soundPatchInfo, what, extra);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                        soundPatchDispatcher.finishBroadcast();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    if (miniPlayState != null) {
                        miniPlayState.onError();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                return true;
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete() {

            }
        });

        // The end of playback is taken from MediaPlayer completion, not from the status listener's
        // empty onComplete.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
                if (xmPlayerService != null) {
                    try {
                        RemoteCallbackList<ISoundPatchStatusDispatcher> soundPatchDispatcher = xmPlayerService
                                .getSoundPatchDispatcher();
                        int N = soundPatchDispatcher.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            ISoundPatchStatusDispatcher broadcastItem = soundPatchDispatcher.getBroadcastItem(i);
                            try {
                                broadcastItem.onSoundPatchCompletePlaySoundPatch(soundPatchInfo);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        soundPatchDispatcher.finishBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(miniPlayState != null) {
                    miniPlayState.onComplete();
                }
            }
        });

        // Listeners are already set when a file has vanished. In that case nothing plays and no
        // state callback fires.
        if (!file.exists()) {
            return;
        }
        // A failure in init or startPlay is reported through miniPlayState.onError, which can hand
        // control back to the main track.
        try {
            mPlayer.init(file.toString());
            mPlayer.startPlay(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (miniPlayState != null) {
                    miniPlayState.onError();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Each of these remove helpers does nothing when the service is absent.
     */
    private void removePlayStartCallBack() {
        if (XmPlayerService.getPlayerSrvice() != null) {
            XmPlayerService.getPlayerSrvice().removePlayStartCallback(mPlayStartCallBack);
        }
    }

    private void removePlayProgressCallBack() {
        // 停止进度轮询
        if (XmPlayerService.getPlayerSrvice() != null) {
            // stopSchedule is needed in addition, because the polling runnable calls
            // mPlayProgressCallBack directly rather than through the service.
            stopSchedule();
            XmPlayerService.getPlayerSrvice().removePlayProgressCallBack(mPlayProgressCallBack);
        }
    }


    private void removePlayCompleteCallBack() {
        if (XmPlayerService.getPlayerSrvice() != null) {
            XmPlayerService.getPlayerSrvice().removePlayCompleteCallback(mPlayCompleteCallBack);
        }
    }


    /**
     * Starts a 200 ms main-thread poll of the main position, at most one at a time, since it only
     * acts while mDelayService is null. Each tick calls the progress callback only when the
     * position changed since the last tick. When the callback claims the position, the tick pauses
     * the main player without notification. The poll reposts itself until stopSchedule clears the
     * handler.
     */
    private void startScheduleGetProgress() {
        if(mDelayService == null) {
            mDelayService = new Handler(Looper.getMainLooper());
            mRunnable = new Runnable() {
                // Starts at 0, so the first tick with a non-zero position always reaches the
                // callback.
                int lastCurPos;
                @Override
                public void run() {
                    if(XmPlayerService.getPlayerSrvice() == null) {
                        return;
                    }
                    int currPlayPosition = XmPlayerService.getPlayerSrvice().getPlayCurrPosition();
                    if(lastCurPos != currPlayPosition) {
                        lastCurPos = currPlayPosition;
                        if(mPlayProgressCallBack != null) {
                            boolean isOccupy = mPlayProgressCallBack.onPlayProgress(currPlayPosition, XmPlayerService.getPlayerSrvice().getDuration());
                            if(isOccupy) {
                                XmPlayerService.getPlayerSrvice().playPauseNoNotif();
                            }
                        }
                    }

                    if(mDelayService != null) {
                        // removeCallbacks before postDelayed keeps a single pending tick.
                        mDelayService.removeCallbacks(mRunnable);
                        mDelayService.postDelayed(mRunnable, 200);
                    }
                }
            };
            mDelayService.postDelayed(mRunnable, 200);
        }
    }

    /**
     * Sets both fields to null, so a tick already running stops reposting. The next
     * startScheduleGetProgress then builds a fresh runnable with lastCurPos back at 0.
     */
    private void stopSchedule() {
        if(mDelayService != null) {
            mDelayService.removeCallbacks(mRunnable);
            mRunnable = null;
            mDelayService = null;
        }
    }

    /**
     * Outcome of one patch playback: an error, a normal end, or a download that did not finish
     * within 2000 ms.
     */
    private interface IMiniPlayState {
        void onError();
        void onComplete();
        void downloadTimeOut();
    }

    @Override
    public void onSoundPrepared() {

    }

    /**
     * Resets per-track state on every switch. The current patches leave both lists, the three
     * service callbacks and the poll are removed, the patch player stops and the 2000 ms guard is
     * cleared. Remaining patches of the old track, such as appended ones, are then dropped by
     * trackId, and the new track's patches are hooked up. Patches for other tracks stay.
     */
    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Done first, so the outcome handlers of these non-appended patches fail the contains
        // check and stop acting.
        mSoundPatchInfos.removeAll(mCurrPlaySoundPatchInfos);
        mCurrPlaySoundPatchInfos.clear();
        isPlayPaused = false;
        removePlayStartCallBack();
        removePlayCompleteCallBack();
        removePlayProgressCallBack();
        if(mPlayer != null) {
            mPlayer.stopPlay();
        }
        mLastSoundPatchComplete = 0;

        if(lastModel != null && mSoundPatchInfos.size() > 0) {
            // 删除前一首的贴片
            List<SoundPatchInfo> list = new ArrayList<>();
            for(SoundPatchInfo soundPatchInfo : mSoundPatchInfos) {
                if(soundPatchInfo.getTrackId() == lastModel.getDataId()) {
                    list.add(soundPatchInfo);
                }
            }
            mSoundPatchInfos.removeAll(list);

        }
        // Each matching patch installs its hook. A -3 patch plays right here if the main player is
        // idle.
        if(curModel != null && mSoundPatchInfos.size() > 0) {
            for(SoundPatchInfo soundPatchInfo : mSoundPatchInfos) {
                if(soundPatchInfo.getTrackId() == curModel.getDataId()) {

                    setSoundPatchInfoListener(soundPatchInfo);
                    // 追加的贴片不放入当前播放列表
                    if(!soundPatchInfo.isAppendSoundPatch()) {
                        mCurrPlaySoundPatchInfos.add(soundPatchInfo);
                    }
                }
            }
        }
    }

    /**
     * These status events need no action; position is followed through mPlayProgressCallBack and
     * polling instead.
     */
    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {

    }

    /**
     * Errors of the main player are not handled here.
     */
    @Override
    public boolean onError(XmPlayerException exception) {
        return false;
    }
}

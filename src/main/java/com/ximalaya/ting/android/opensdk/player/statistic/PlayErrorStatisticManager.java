/*
 * Keeps a "playing" flag and a status time in an MMKV store, updated on every start, pause, stop
 * and completion. Play errors are sent as JSON to an APM class found through reflection. init
 * registers the listener, and at startup a flag still set to playing means the process ended
 * during playback, so an abnormal-exit error is posted with the last status time. Server errors
 * with selected codes, and pauses that follow a recent audio-focus loss while the screen is off,
 * are reported as well. Each report is built inside MyAsyncTask.execute.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.PlayErrorModel;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SystemUtil;
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放错误统计类
 */
public class PlayErrorStatisticManager implements IXmPlayerStatusListener {
    /**
     * Created lazily and set back to null by release, so the next getSingleInstance builds a new
     * instance.
     */
    private static PlayErrorStatisticManager mPlayErrorStatisticManager;
    private static final String IS_PLAYING_KEY = "is_playing_key";
    private static final String PLAYING_STATUS_TIME_KEY = "playing_status_time_key";
    private static final String TAG = "PlayErrorStatisticManager";
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private Context mContext;

    private PlayErrorStatisticManager() {

    }

    public static PlayErrorStatisticManager getSingleInstance() {
        if (mPlayErrorStatisticManager == null) {
            synchronized (PlayErrorStatisticManager.class) {
                if (mPlayErrorStatisticManager == null) {
                    mPlayErrorStatisticManager = new PlayErrorStatisticManager();
                }
            }
        }
        return mPlayErrorStatisticManager;
    }

    public void init(Context context) {
        XmPlayerService.addPlayerStatusListenerOnPlayProcees(this);
        // The application context is kept so that no activity is held; mContext is set before
        // onApplicationStart because postErrorEvent reads it for the screen state.
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(context.getApplicationContext());
        mContext = context.getApplicationContext();
        onApplicationStart();
    }

    public void release() {
        // Unregisters the listener and drops the singleton; the stored playing flag is left as it
        // is.
        XmPlayerService.removePlayerStatusListenerOnPlayProcess(this);
        mPlayErrorStatisticManager = null;
    }


    private void savePlayStatus(boolean isPlaying) {
        // The store is named by TAG, and this instance is the only shown one that writes the
        // playing key.
        MMKVUtil.getInstance(TAG).putBoolean(IS_PLAYING_KEY, isPlaying);
        Logger2.debugMessage(TAG, "savePlayStatus____:" + isPlaying);
        // 无论是暂停还是start,记录当前事件
        saveEventTime();
    }

    /**
     * 保存时间
     */
    private void saveEventTime() {
        MMKVUtil.getInstance(TAG).putString(PLAYING_STATUS_TIME_KEY, System.currentTimeMillis() + "");
    }


    private void onApplicationStart() {
        if (MMKVUtil.getInstance(TAG).getBoolean(IS_PLAYING_KEY)) {
            // The status time is read from MMKV, where saveEventTime wrote it.
            String statusTime = MMKVUtil.getInstance(TAG).getString(PLAYING_STATUS_TIME_KEY);
            // The old status time is read before this call overwrites it. Clearing the flag also
            // stops the same exit from being reported again at the next start.
            savePlayStatus(false);
            postErrorEvent(1, "应用异常退出", statusTime);
        }
    }


    private void postErrorEvent(int errorType, String msg) {
        // The time is the current epoch time in milliseconds, turned into a string.
        postErrorEvent(errorType, msg, System.currentTimeMillis() + "");
    }


    /**
     * playService callBack
     */
    public void onPlayServerResponseError(int playerErrorType, String errorMsg) {
        // Only these six codes are reported, and all others are dropped. Positive codes pass
        // through unchanged.
        if (playerErrorType == -1
                || playerErrorType == -3
                || playerErrorType == 704
                || playerErrorType == 705
                || playerErrorType == 927
                || playerErrorType == 929) {
            //error的记录全部用整数录,所以-1->11,-3->13
            if (playerErrorType < 0) {
                playerErrorType = Math.abs(playerErrorType) + 10;
            }
            Logger2.info(TAG, "playError:" + playerErrorType + "__errorMsg:" + errorMsg);

            postErrorEvent(playerErrorType, errorMsg);
        }
    }

    @Override
    public void onPlayStart() {
        savePlayStatus(true);
    }

    @Override
    public void onPlayPause() {
        // The status is saved first on every pause; a report follows only when the focus loss is
        // recent and the screen is off.
        savePlayStatus(false);
        // 焦点被强占导致的暂停
        if (!isLossAudioFocusInOneSecond()) {
            return;
        }
        if (SystemUtil.isScreenOn(mContext)) {
            return;
        }
        postErrorEvent(5, "焦点被强占导致播放暂停", System.currentTimeMillis() + "");
    }

    /**
     * 1秒内焦点是否被强占
     * @return true/false 1秒前焦点是否被强占
     */
    private boolean isLossAudioFocusInOneSecond() {
        // Reads a store that the shown code never writes; if the loss flag is missing or false, no
        // report is made.
        if (!MMKVUtil.getInstance("FILENAME_XM_PLAYER_AUDIO_FOCUS_DATA").getBooleanWithDefault("KEY_PLAY_INTERRUPT_AUDIO_FOCUS_LOSS", false)) {
            return false;
        }
        long effectTime = MMKVUtil.getInstance("FILENAME_XM_PLAYER_AUDIO_FOCUS_DATA").getLongWithDefault("KEY_PLAY_INTERRUPT_AUDIO_FOCUS_LOSS_EFFECTIVE_TIME", 0L);
        // 焦点强占没超过一秒
        return (System.currentTimeMillis()- effectTime) <= 1000;
    }

    @Override
    public void onPlayStop() {
        savePlayStatus(false);
    }

    @Override
    public void onSoundPlayComplete() {
        savePlayStatus(false);
    }

    public void postErrorEvent(final int playErrorType, final String errorMsg, final String time) {
        // Builds the model off the calling thread. The screen state is stored as 1 when the screen
        // is on and 2 when it is off.
        MyAsyncTask.execute(() -> {
            PlayErrorModel errorModel = new PlayErrorModel();
            errorModel.setPlayErrorType(playErrorType);
            errorModel.setErrorMsg(errorMsg);
            errorModel.setTime(time);
            errorModel.setProcessOomAdj(SystemUtil.getProOomAdjByFile());
            errorModel.setScreenState(SystemUtil.isScreenOn(mContext)? 1: 2);
            try {
                // 发送到ApmStatLog
                String errorLog = new Gson().toJson(errorModel);
                Logger2.info(TAG, "playError:" + playErrorType + "____errorLog:" + errorLog);
                // Exceptions from Gson are caught here, and the reflection helper catches its own
                // failures, so a report never fails the caller.
                reflectXmApmStatLog(errorLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void reflectXmApmStatLog(String model) {
        try {
            // Loading the class by name means a build without that APM class only prints
            // ClassNotFoundException. getInstance is invoked with a null receiver, so it must be
            // static.
            Class<?> aClass = Class.forName("com.ximalaya.ting.android.apm.XmApm");
            Method getInstance = aClass.getDeclaredMethod("getInstance");
            Method postApmData = aClass.getDeclaredMethod("postApmData", String.class,Map.class);
            Map<String, Object> map = new HashMap<>();
            map.put("key", "playError");
            map.put("data", model);
            map.put("time", System.currentTimeMillis());
            Object o = getInstance.invoke(null);
            // The data goes to postApmData under "appData", in a map with "key", "data" and "time"
            // entries.
            postApmData.invoke(o, "appData", map);
            Logger2.error(TAG, model);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int position) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public boolean onError(XmPlayerException exception) {
        // Returning false leaves the exception for other listeners to handle.
        return false;
    }
}

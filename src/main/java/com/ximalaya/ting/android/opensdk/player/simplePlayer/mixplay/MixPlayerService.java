/*
 * Plays several simple players side by side as one mixed sound. Each player sits in a pool under a
 * numeric key, along with its URL, its source info and a status listener bound to that key.
 * Callers create a player per key with createPlayerService, then set its source and start it;
 * every per-key call looks the player up in the pool, so creation must come first. Start, pause,
 * stop and completion of the whole mix go to the registered mix listeners, while a main-thread
 * handler ticks once a second to count down an optional stop timer and report its percentage.
 * Audio focus loss, phone calls and headset or Bluetooth disconnects pause the whole pool, and
 * onDestroy tears everything down and clears the singleton.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.SimplePlayerService;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton; the same object is passed to AudioManager as the audio focus listener,
 * so focus changes arrive in onAudioFocusChange.
 */
public class MixPlayerService implements IMixPlayerService {
    /**
     * onDestroy sets this back to null, so the next getMixService builds a fresh instance that
     * needs onCreateService again.
     */
    private static IMixPlayerService mService;
    /**
     * Progress value sent to listeners on each tick while an unlimited timer, set by
     * stopDelay(-1), is active.
     */
    private static final int TYPE_BOUNDLESS = -1;
    private static final String TAG = "MixPlayerService";
    /**
     * Tick period in milliseconds, used for both the pooled players' progress callbacks and the
     * countdown handler, so each onPlayProgress call is treated as one second of playback.
     */
    private static final int PROGRESS_FREQUENCY = 1000;
    /**
     * Preference file name and key under which savePlayInfo stores the title and cover map that
     * getPlaySource falls back to.
     */
    private static final String SETTING_MIX_PLAYER = "mix_player";
    private static final String HISTORY_MIX_INFO = "mix_info";
    /**
     * 混音播放器池，key 为播放源标识
     */
    private Map<Double, ISimplePlayerService> mPlayerPool = new ConcurrentHashMap<>();
    /**
     * 记录每个播放器设置的播放地址
     */
    private Map<Double, String> mSources = new ConcurrentHashMap<>();
    /**
     * 记录每个播放器设置的播放源信息
     */
    private Map<Double, Map<String, Object>> mSourcesInfos = new ConcurrentHashMap<>();
    /**
     * 每个播放器对应的状态监听
     */
    private Map<Double, MyPlayerListener> mSimplePlayerListeners = new ConcurrentHashMap<>();
    /**
     * Copy-on-write list: notify loops iterate a snapshot, so a listener may add or remove itself
     * during a callback.
     */
    private List<IMixPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the application context weakly; most users check it first, but createPlayerService and
     * registerHeadsetReceiver read it directly and assume onCreateService has set it.
     */
    private WeakReference<Context> mContext;

    /**
     * Wall-clock time of the previous countdown tick. checkStopPlayer charges the gap since this
     * value to the timer, and notifyStart resets it so time spent paused is not counted.
     */
    private long lastProgressTime;


    /**
     * Starts true so the first start requests audio focus; requestAudioFocus, abandonAudioFocus
     * and focus callbacks keep it in step.
     */
    private boolean isAudioFocusLoss = true;
    /**
     * 当触发stopDelay时，这个时间代表定时多久后停止播放。
     * 不变，用于计算剩余时间的。
     * 如果是无限时，值为-1
     */
    private long mDelayStopMills = 0;
    /**
     * 当触发stopDelay时，这个时间代表倒计时至0，
     * 通过内部方法，不断更新这个值，达到倒计时的作用。
     * 如果是无限时，值为0
     */
    private long mRestDelayMills = 0;
    /**
     * 控制混音是否应该回调 pasue 事件
     */
    private volatile boolean isPause = true;
    /**
     * Set by notifyStart and cleared by pause, stop and completion. start(key) sends onMixStart
     * only while it is false, and stopDelay anchors the countdown immediately only while it is
     * true.
     */
    private volatile boolean isStarted = false;

    /**
     * 用来更新剩余的时间的
     */
    private Handler mProgressHandle;

    /**
     * Message code for a countdown tick handled by MyProgressHandle.
     */
    private static final int EVENT_MIX_PROGRESS = 10;
    /**
     * True while an unlimited timer is set: ticks then report TYPE_BOUNDLESS instead of counting
     * down, and the expired-timer guard in start() does not apply.
     */
    private boolean isBoundLess;

    /**
     * 保存当前的歌曲名称
     */
    private String mTitle;
    /**
     * 保存当前的歌曲封面
     */
    private String mCoverImage;
    /**
     * Built lazily by getSharePreference; stays null until the main player service exists.
     */
    private SharedPreferencesUtil settings;
    /**
     * 上次暂停是否是被耳机或者蓝牙打断
     */
    private boolean mIsPausedByHeadset = false;
    /**
     * Set when a call pauses a playing mix, so callStateIdle resumes only a mix that the call
     * itself paused.
     */
    private boolean isPausedyTel = false;

    /**
     * Double-checked lazy creation; the instance still needs onCreateService before any player can
     * be created.
     */
    public static IMixPlayerService getMixService() {
        if (mService == null) {
            synchronized (MixPlayerService.class) {
                if (mService == null) {
                    mService = new MixPlayerService();
                }
            }
        }
        return mService;
    }

    private MixPlayerService() {
    }

    @Override
    public void onCreateService(Context context) {
        // Only the application context is kept, and weakly, so the singleton holds no Activity.
        mContext = new WeakReference<>(context.getApplicationContext());
        // The handler runs on the main looper, so countdown ticks and the listener callbacks they
        // trigger arrive on the main thread; it is built once and reused.
        if (mProgressHandle == null)
            mProgressHandle = new MyProgressHandle(Looper.getMainLooper());
        tryRegisterSystemListener();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy: ");
        // Every player is stopped first, which releases focus and sends onMixStop to the listeners
        // still registered; the maps are cleared only afterwards.
        stop();
        unregisterBroadcast();

        mPlayerPool.clear();
        mStatusListeners.clear();
        mSimplePlayerListeners.clear();
        //记录的setUrl 置空
        mSources.clear();
        mSourcesInfos.clear();
        isStarted = false;
        resetCountValue();
        // Every send and removal checks the handler for null, so no further ticks are scheduled
        // once it is gone.
        mProgressHandle = null;
        mService = null;
    }

    private boolean ensureContext() {
        return mContext != null && mContext.get() != null;
    }

    @Override
    public void savePlayInfo() {
        // Only a non-empty title and cover are put, so with neither set an empty map is saved over
        // any earlier record.
        HashMap<String, String> info = new HashMap<>();
        if (!TextUtils.isEmpty(mTitle)) {
            info.put("title", mTitle);
        }
        if (!TextUtils.isEmpty(mCoverImage)) {
            info.put("coverImage", mCoverImage);
        }
        if (ensureContext()) {
            // getSharePreference returns null until the main player service exists, and the save
            // is then skipped silently.
            SharedPreferencesUtil sp = getSharePreference();
            if (sp != null) {
                sp.saveHashMap(HISTORY_MIX_INFO, info);
            }
        }
    }

    /**
     * Built once, from the main player service's application context rather than mContext, so it
     * depends on that service being alive at the first call.
     */
    private SharedPreferencesUtil getSharePreference() {
        if (settings == null) {
            if (XmPlayerService.getPlayerSrvice() != null) {
                //混音历史纪录 Sp 保存
                settings = new SharedPreferencesUtil(XmPlayerService.getPlayerSrvice().getApplicationContext(),
                        SETTING_MIX_PLAYER);
            }
        }
        return settings;
    }

    @Override
    public void clearPlayInfo() {
        // Without the main player service nothing is cleared, not even the in-memory URL and info
        // maps.
        if (XmPlayerService.getPlayerSrvice() != null) {
            if (mSources != null) {
                mSources.clear();
                mSourcesInfos.clear();
            }
            SharedPreferencesUtil sp = getSharePreference();
            if (sp != null) {
                sp.removeByKey(HISTORY_MIX_INFO);
            }
        }
    }

    /**
     * Returns the map stored by savePlayInfo, or null when preferences are unavailable.
     */
    private Map<String, String> getPlayInfo() {
        SharedPreferencesUtil sp = getSharePreference();
        if (sp != null) {
            return sp.getHashMapByKey(HISTORY_MIX_INFO);
        }
        return null;
    }

    /**
     * 注册耳机、电话监听广播
     */
    private boolean hasRegistered = false;

    /**
     * Registration is posted to the main thread and hasRegistered is set inside the posted task;
     * unregisterBroadcast clears the flag so a later start registers again.
     */
    private void tryRegisterSystemListener() {
        if (hasRegistered) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hasRegistered = true;
                    registerHeadsetReceiver();
                    if (ensureContext()) {
                        initTelephonyManager();
                        IntentFilter filter = new IntentFilter();
                        mContext.get().registerReceiver(mBroadcastReceiverPhoneCall, filter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiverPhoneCall;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Builds the call-state listener and the call broadcast receiver once each, then attaches the
     * listener to the default telephony service and to the services named phone1 and phone2. The
     * phone2 attach has its own try, so it still runs when an earlier attach throws.
     */
    private void initTelephonyManager() {
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    // Off-hook is treated like ringing: both pause a playing mix, and only idle
                    // resumes it.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:// 空闲状态,没有任何活动
                            callStateIdle();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:// 来电状态(响铃)
                            callStateRinging();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态 (接电话)
                            callStateRinging();
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        // 来电与去电广播
        if (mBroadcastReceiverPhoneCall == null) {
            mBroadcastReceiverPhoneCall = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An outgoing-call broadcast pauses at once; any other action is resolved by
                    // reading the current call state from TelephonyManager.
                    if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) // 拨打电话
                    {
                        callStateRinging();
                    } else // 来电
                    {
                        TelephonyManager tm = SystemServiceUtils.getTelephonyManager(context);
                        switch (tm.getCallState()) {
                            case TelephonyManager.CALL_STATE_IDLE:// 空闲状态,没有任何活动
                                callStateIdle();
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:// 来电状态(响铃)
                                callStateRinging();
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态 (接电话)
                                callStateRinging();
                                break;

                            default:
                                break;
                        }
                    }
                }
            };
        }
        try {
            SystemServiceUtils.listenPhoneState(mContext.get(), mPhoneStateListener);
            SystemServiceUtils.listenPhoneStateForService(mContext.get(), "phone1", mPhoneStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SystemServiceUtils.listenPhoneStateForService(mContext.get(), "phone2", mPhoneStateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only if a call paused the mix. The flag is cleared either way, so a second idle
     * event does nothing.
     */
    private void callStateIdle() {
        if (isPausedyTel) {
            startAllForHWIntercept();
        }
        isPausedyTel = false;
    }

    /**
     * Does nothing when no player is playing, so a call during a user pause does not lead to a
     * resume afterwards.
     */
    private void callStateRinging() {
        if (isMixPlaying()) {
            isPausedyTel = true;
            pauseAllForHWIntercept();
        }
    }

    /**
     * Pauses every pooled player and sends onMixPause with notification on; an empty pool sends
     * nothing.
     */
    private void pauseAllForHWIntercept() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                    service.pause();
                }
            }
            // 暂停时回调给上层
            notifyPause(true);
        }
    }

    /**
     * Unlike start(), this resume skips the expired-timer guard, the focus request and ad pausing,
     * and runs only when at least one URL is recorded.
     */
    private void startAllForHWIntercept() {
        if (!mPlayerPool.isEmpty()) {
            if (!mSources.isEmpty()) {
                for (ISimplePlayerService service : mPlayerPool.values()) {
                    if (service != null) {
                        // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                        service.start();
                    }
                }
                // 启动时回调给上层
                notifyStart();
            }
        }
    }

    private BroadcastReceiver mHeadSetPluginReceiver;
    /**
     * Drops the first broadcast after each registration. ACTION_HEADSET_PLUG is sticky, so
     * registering replays the current plug state, which would otherwise be taken for a real
     * unplug.
     */
    private boolean isFirstReceiveHS = true;

    private void registerHeadsetReceiver() {
        if (mHeadSetPluginReceiver == null) {
            mHeadSetPluginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isFirstReceiveHS) {
                        isFirstReceiveHS = false;
                        return;
                    }

                    String action = intent.getAction();
                    if (TextUtils.equals(action, AudioManager.ACTION_HEADSET_PLUG)) {
                        if (intent.hasExtra("state")) {
                            int state = intent.getIntExtra("state", 0);
                            Log.i(TAG, "onReceive: state " + state);
                            // Unplugging pauses only a playing mix; plugging back in clears the
                            // flag but does not resume playback.
                            switch (state) {
                                case 0:
                                    // 耳机拔出，暂停播放
                                    if (isMixPlaying()) {
                                        pauseAllForHWIntercept();
                                        mIsPausedByHeadset = true;
                                    }
                                    break;
                                case 1:
                                    // 耳机插入
                                    if (mIsPausedByHeadset) {
                                        mIsPausedByHeadset = false;
                                    }
                                    break;
                            }
                        }
                    } else if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        // The state is read from the default adapter's headset profile rather than
                        // from the intent, so any change that leaves no headset connected pauses a
                        // playing mix.
                        if (BluetoothAdapter.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
                            // 连接
                            Log.i(TAG, "onReceive: BluetoothProfile.STATE_CONNECTED");
                            if (mIsPausedByHeadset) {
                                mIsPausedByHeadset = false;
                            }
                        } else {
                            // 断开，暂停播放
                            Log.i(TAG, "onReceive: BluetoothProfile.STATE_CONNECTED -- no !!!");
                            if (isMixPlaying()) {
                                pauseAllForHWIntercept();
                                mIsPausedByHeadset = true;
                            }
                        }
                    }

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        try {
            mContext.get().registerReceiver(mHeadSetPluginReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets hasRegistered and isFirstReceiveHS, so the next tryRegisterSystemListener registers
     * afresh and again skips its first headset broadcast.
     */
    private void unregisterBroadcast() {
        try {
            if (mHeadSetPluginReceiver != null && ensureContext()) {
                mContext.get().unregisterReceiver(mHeadSetPluginReceiver);
                mHeadSetPluginReceiver = null;
            }
            if (mBroadcastReceiverPhoneCall != null && ensureContext()) {
                mContext.get().unregisterReceiver(mBroadcastReceiverPhoneCall);
                mBroadcastReceiverPhoneCall = null;
            }

            hasRegistered = false;
            isFirstReceiveHS = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ISimplePlayerService getPlayerService(double key) {
        return mPlayerPool.get(key);
    }

    @Override
    public ISimplePlayerService createPlayerService(double key) {
        ISimplePlayerService service = null;
        if (!mPlayerPool.containsKey(key)) {
            //播放器可能被上层销毁
            Log.i(TAG, "createPlayerService: key " + key);
            service = SimplePlayerService.createService(mContext.get());
            service.reset();
            service.onCreateService();
            service.setProgressFrequency(PROGRESS_FREQUENCY);
            MyPlayerListener listener = new MyPlayerListener(key);
            mSimplePlayerListeners.put(key, listener);
            service.addPlayerStatusListener(listener);
            mPlayerPool.put(key, service);
        } else {
            Log.i(TAG, "createPlayerService: already exist , can't create,  key " + key);
            service = mPlayerPool.get(key);
        }
        return service;
    }

    @Override
    public void releasePlayerService(double key) {
        //移除 url
        mSources.remove(key);
        //移除 sourceInfo
        mSourcesInfos.remove(key);
        //移除 播放器service
        ISimplePlayerService service = mPlayerPool.remove(key);
        if (service != null) {
            Log.i(TAG, "releasePlayerService: key " + key);
            service.reset();
            service.removePlayerStatusListener(mSimplePlayerListeners.remove(key));
        }

        if (mPlayerPool.isEmpty()) {
            Log.w(TAG, "releasePlayerService: hoops ,  all players has been released");
        }
    }

    @Override
    public void setMixPlayerConfig(Map para) {
        if (para != null && !para.isEmpty()) {
            mTitle = (String) para.get("title");
            mCoverImage = (String) para.get("coverImageUrl");
        }
        Log.i(TAG, "setMixPlayerConfig: mTitle" + mTitle + " mCoverImage " + mCoverImage);
    }

    @Override
    public void addPlayerStatusListener(IMixPlayerStatusListener listener) {
        // Null and duplicates are ignored, so each listener is notified once per event.
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    @Override
    public void removePlayerStatusListener(IMixPlayerStatusListener listener) {
        if (!mStatusListeners.isEmpty() && listener != null) {
            mStatusListeners.remove(listener);
        }
    }

    @Override
    public void setAudioFocusLoss(boolean loss) {
        isAudioFocusLoss = loss;
    }

    @Override
    public void requestAudioFocus() {
        if (mContext != null && mContext.get() != null) {
            Log.i(TAG, "requestAudioFocus --- ");
            AudioManager am = SystemServiceUtils.getAudioManager(mContext.get());
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            setAudioFocusLoss(false);
        }
    }

    @Override
    public void abandonAudioFocus() {
        if (mContext != null && mContext.get() != null) {
            Log.i(TAG, "abandonAudioFocus ---  ");
            AudioManager am = SystemServiceUtils.getAudioManager(mContext.get());
            am.abandonAudioFocus(this);
            setAudioFocusLoss(true);
        }
    }

    /**
     * Pauses a playing ad before the mix starts; both start paths call it.
     */
    private void tryPauseAdsPlay() {
        if (mContext != null && mContext.get() != null) {
            // 广告播放中时先暂停广告
            if (XmAdsManager.getInstance(mContext.get()).isAdsPlaying()) {
                XmAdsManager.getInstance(mContext.get()).pauseAd();
            }
        }
    }

    @Override
    public void setDataSource(double key, String path) {
        if (!TextUtils.isEmpty(path)) {
            //记录 url
            mSources.put(key, path);
            getPlayerService(key).setDataSource(path);
        }
    }

    @Override
    public void setDataSource(double key, Map<String, Object> mapInfo) {
        if (mapInfo != null) {
            if (mapInfo.containsKey("url")) {
                Object url = mapInfo.get("url");
                if (url instanceof String) {
                    if (!TextUtils.isEmpty(url.toString())) {
                        //记录 url
                        mSources.put(key, url.toString());
                        getPlayerService(key).setDataSource(url.toString());
                    }
                }
            }
            //记录 sourceInfo
            mSourcesInfos.put(key, mapInfo);
        }
    }

    @Override
    public Map<String, Object> getDataSourceInfo(double key) {
        return mSourcesInfos.get(key);
    }

    @Override
    public void setVolume(double key, float leftVolume, float rightVolume) {
        getPlayerService(key).setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooper(double key, boolean isLoop) {
        getPlayerService(key).setLooping(isLoop);
    }

    @Override
    public void setSpeed(double key, float speed) {
        getPlayerService(key).setSpeed(speed);
    }

    @Override
    public void start(double key) {
        Log.i(TAG, "start: key " + key);
        tryPauseAdsPlay();
        if (isAudioFocusLoss) {
            requestAudioFocus();
        }
        resetXmPlayerList();

        ISimplePlayerService service = getPlayerService(key);
        // 3 为播放中
        if (service.getMediaPlayerState() == 3) {
            Log.w(TAG, "start: already playing ");
            return;
        }

        service.start();
        if (!isStarted) {
            tryRegisterSystemListener();
            notifyStart();
        }
    }

    private void resetXmPlayerList() {
        if (XmPlayerService.getPlayerSrvice() != null) {
            XmPlayListControl control = XmPlayerService.getPlayerSrvice().getPlayListControl();
            if (control != null) {
                control.resetPlayList();
            }
        }
    }

    @Override
    public void pause(double key) {
        Log.i(TAG, "pause: key " + key);
        getPlayerService(key).pause();

        // 检查所有的播放器的状态，确保状态对外是已经生效的
        if (shouldPause()) {
            // 暂停时回调给上层
            notifyPause(true);
        }
    }

    /**
     * An empty pool counts as paused.
     */
    private boolean shouldPause() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null && (service.getMediaPlayerState() == 1 || service.getMediaPlayerState() == 2 || service.getMediaPlayerState() == 3)) {
                    //  准备中，准备完成，播放中，都是已经执行了 起播命令，所以，不触发 pasue 回调
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the timer total, remaining time, begin time and unlimited flag together, which makes
     * getMixCurPositon report -2.
     */
    private synchronized void resetCountValue() {
        Log.i(TAG, "resetCountValue: ");
        mDelayStopMills = 0;
        mRestDelayMills = 0;
        mBeginCountTime = 0;
        isBoundLess = false;
    }

    @Override
    public void stopDelay(long milsLong) {
        Log.i(TAG, "stopDelay: " + milsLong);
        resetCountValue();
        if (milsLong == -1) {
            mDelayStopMills = -1;
            isBoundLess = true;
        } else {
            mDelayStopMills = milsLong;
            mRestDelayMills = milsLong;
            if (isStarted) {
                lastProgressTime = mBeginCountTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void seekTo(double key, int seek) {
        Log.i(TAG, "seekTo: key " + key + " seek " + seek);
        ISimplePlayerService service = getPlayerService(key);
        service.seekTo(seek);
    }

    @Override
    public void stop(double key) {
        Log.i(TAG, "stop: key " + key);
        ISimplePlayerService service = getPlayerService(key);
        service.stop();
        if (isStop()) {
            abandonAudioFocus();
            notifyStop();
            unregisterBroadcast();
        }
    }

    @Override
    public void setStartPosition(double key, int pos) {
        ISimplePlayerService service = getPlayerService(key);
        service.setStartPosition(pos);
    }

    @Override
    public long getCurPosition(double key) {
        ISimplePlayerService service = getPlayerService(key);
        return service.getCurrentPosition();
    }

    @Override
    public long getDuration(double key) {
        ISimplePlayerService service = getPlayerService(key);
        return service.getDuration();
    }

    @Override
    public List<Double> getAllPlayerKeys() {
        if (mPlayerPool != null) {
            return new ArrayList<>(mPlayerPool.keySet());
        }
        return null;
    }

    @Override
    public String getPlaySource(double key) {
        return mSources.get(key);
    }

    @Override
    public int getMixCurPositon() {
        if (mDelayStopMills == 0 && mRestDelayMills == 0) {
            // 没设置
            return -2;
        }
        if (isBoundLess) {
            return -1;
        }
        return (int) (((float) (mDelayStopMills - mRestDelayMills) / mDelayStopMills) * 100);
    }

    @Override
    public Map<String, Long> getDelayMillsInfo() {
        Map<String, Long> map = new HashMap<>();
        if (mRestDelayMills < 0) {
            map.put("left", 0L);
        } else {
            map.put("left", mRestDelayMills);
        }
        map.put("total", mDelayStopMills);
        return map;
    }

    @Override
    public MixTrack getPlaySource() {
        MixTrack mixTrack = new MixTrack();
        if (mSources == null || !mSources.isEmpty()) {
            mixTrack.setTitle(mTitle);
            mixTrack.setCoverUrl(mCoverImage);
            List<String> urls = getUrls();
            mixTrack.setUrls(urls);

            Set<Double> doubles = mPlayerPool.keySet();
            double[] newDoubles = new double[doubles.size()];
            int index = 0;
            for (Double value : doubles) {
                newDoubles[index++] = value;
            }
            mixTrack.setKeys(newDoubles);
            return mixTrack;
        } else {
            //获取存储的播放源数据
            Map<String, String> map = getPlayInfo();
            if (map == null || map.isEmpty()) {
                return null;
            }
            mixTrack.setTitle(map.get("title"));
            mixTrack.setCoverUrl(map.get("coverImage"));
            return mixTrack;
        }
    }

    /**
     * Copies the recorded URLs into a fixed-size list; an empty map gives an immutable empty list.
     */
    private List<String> getUrls() {
        if (mSources != null && !mSources.isEmpty()) {
            Collection<String> values = mSources.values();
            return Arrays.asList(values.toArray(new String[values.size()]));
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isPlaying(double key) {
        ISimplePlayerService service = getPlayerService(key);
        return service.isPlaying();
    }

    @Override
    public float getVolume() {
        return AudioUtils.getMusicVolume(mContext.get());
    }

    @Override
    public void pause() {
        pause(true);
    }

    @Override
    public void pause(boolean notify) {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                    service.pause();
                }
            }
            // 暂停时回调给上层
            notifyPause(notify);
        }
    }

    @Override
    public void start() {
        // 定时已结束（非无限时）时不再启动
        if (mDelayStopMills > 0 && (mRestDelayMills == 0) && !isBoundLess) {
            Log.w(TAG, "start: play has completed , mDelayStopMills > 0 && mRestDelayMills == 0 ");
            return;
        }

        tryPauseAdsPlay();
        if (isAudioFocusLoss) {
            requestAudioFocus();
        }
        // With an empty pool nothing starts and no onMixStart is sent, though focus may already
        // have been requested above.
        if (!mPlayerPool.isEmpty()) {
            resetXmPlayerList();
            tryRegisterSystemListener();
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                    service.start();
                }
            }
            notifyStart();
        }
    }

    @Override
    public void stop() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                    service.stop();
                }
            }

            abandonAudioFocus();
            // 停止时回调给上层，这里不反注册广播
            notifyStop();
        }
    }

    @Override
    public boolean isMixPlaying() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    if (service.isPlaying()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the pool is empty or every player reports the stopped state.
     */
    private boolean isStop() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 7 为已停止
                    if (service.getMediaPlayerState() != 7) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike isStop, an empty pool is not complete. The result turns true only after a player in
     * the completed state is seen, and any other state returns false at once. Example: states {8,
     * 8} give true, {8, 3} give false.
     */
    private boolean isComplete() {
        boolean isComplete = false;
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService service : mPlayerPool.values()) {
                if (service != null) {
                    // 8 为播放完成
                    if (service.getMediaPlayerState() != 8) {
                        return false;
                    } else {
                        isComplete = true;
                    }
                }
            }
        }
        return isComplete;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.w(TAG, "onAudioFocusChange: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //临时失去焦点
            case AudioManager.AUDIOFOCUS_LOSS:
                //永久失去焦点
                setAudioFocusLoss(true);
                if (!isPause) {
                    pause();
                }
                break;
            //获得焦点
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                setAudioFocusLoss(false);
                start();
                break;
        }
    }

    private void notifyStart() {
        // Resetting lastProgressTime stops the countdown from charging paused time. The begin time
        // is taken once per timer, until resetCountValue clears it.
        lastProgressTime = System.currentTimeMillis();
        isStarted = true;
        isPause = false;
        if (mBeginCountTime == 0 && !isPause) {
            mBeginCountTime = System.currentTimeMillis();
        }
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixStart();
            }
        }
    }

    private void notifyPause(boolean notify) {
        Log.i(TAG, "notifyPause: ");
        // The flags change even when notify is false, so a silent pause still lets the next start
        // send onMixStart.
        isStarted = false;
        isPause = true;
        if (!mStatusListeners.isEmpty()) {
            if (notify) {
                for (IMixPlayerStatusListener listener : mStatusListeners) {
                    listener.onMixPause();
                }
            }
        }
    }

    private void notifyStop() {
        Log.i(TAG, "notifyStop: ");
        isStarted = false;
        isPause = true;
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixStop();
            }
        }
    }

    private void notifyComplete() {
        Log.i(TAG, "notifyComplete: ");
        isStarted = false;
        isPause = true;
        // Removing pending ticks ends the countdown loop; a later onPlayStart schedules it again.
        if (mProgressHandle != null) {
            // 停止进度轮询
            mProgressHandle.removeMessages(EVENT_MIX_PROGRESS);
        }
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixComplete();
            }
        }
    }

    /**
     * Per-key state change. In this file the status string is one of start, pause, stop, complete,
     * progressUpdate or error, as sent by MyPlayerListener.
     */
    private void notifyMixStatusChanged(double key, boolean isPlay, String playerStatus, long position) {
        Log.d("111", "notifyMixStatusChanged: key " + key + " isPlaying " + isPlay + " state: " + playerStatus + "  " + mStatusListeners.isEmpty());
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixStatusChanged(key, isPlay, playerStatus, position);
            }
        }
    }

    /**
     * Reports that a looping sound wrapped around, as detected in onPlayProgress.
     */
    private void notifyMixSoundComplete(double key) {
        Log.d(TAG, "notifyMixComplete: --- key " + key);
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixSoundComplete(key);
            }
        }
    }

    private void notifyProgress(int percent) {
        Log.d(TAG, "notifyProgress: " + percent + " mDelayStopMills " + mDelayStopMills + " mRestDelayMills " + mRestDelayMills);
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixProgressUpdate(percent);
            }
        }
    }

    /**
     * MyPlayerListener.onError passes the player key as text in msg.
     */
    private void notifyError(String msg, int what, String source) {
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener listener : mStatusListeners) {
                listener.onMixError(msg, what, source);
            }
        }
    }

    /**
     * Wall-clock time the current timer began counting; set by stopDelay or notifyStart and
     * cleared by resetCountValue.
     */
    private long mBeginCountTime;

    /**
     * Main-thread handler for the one-second countdown loop. Each tick reschedules itself while
     * any player is playing and stops rescheduling otherwise.
     */
    class MyProgressHandle extends Handler {

        MyProgressHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_MIX_PROGRESS:
                    // 更新定时进度
                    handleProgressUpdate();
                    break;
                default:
                    break;
            }
        }

        /**
         * Pending ticks are removed first because onSoundPrepared, onPlayStart and this method can
         * each post one; without this, parallel loops would multiply the progress callbacks.
         */
        private void handleProgressUpdate() {
            if (mProgressHandle != null) {
                mProgressHandle.removeMessages(EVENT_MIX_PROGRESS);
            }
            boolean isPlaying = isMixPlaying();
            if (isPlaying) {
                // An unlimited timer only reports -1; no time is charged and nothing stops.
                if (isBoundLess) {
                    notifyProgress(TYPE_BOUNDLESS);
                } else {
                    checkStopPlayer();
                }
                if (mProgressHandle != null) {
                    mProgressHandle.sendEmptyMessageDelayed(EVENT_MIX_PROGRESS, PROGRESS_FREQUENCY);
                }
            } else {
                // When nothing plays, no new tick is posted, and the loop rests until a player
                // callback posts one.
                Log.w(TAG, "handleProgressUpdate: MyProgressHandle  progress update but not playing , send event again");
            }
        }

        /**
         * Charges the wall-clock time since the last tick to the timer. Example: total 10000 and
         * remaining 1500, then a tick 1000 ms later leaves 500 and reports 95. The next tick
         * leaves -500, reports 100 (105 capped), stops all players, sends onMixComplete and
         * releases focus. With no timer set, -2 is reported each tick and nothing stops.
         */
        private void checkStopPlayer() {
            long curTimeMills = System.currentTimeMillis();
            long minus = curTimeMills - lastProgressTime;
            lastProgressTime = curTimeMills;
            if (mDelayStopMills > 0) {
                mRestDelayMills = mRestDelayMills - minus;
            }

            int percent = getMixCurPositon();
            notifyProgress(percent >= 100 ? 100 : percent);

            if (mRestDelayMills <= 0 && mDelayStopMills > 0) {
                // Remaining is then forced to exactly 0, the value that the expired-timer guard in
                // start() compares with.
                Log.w(TAG, "checkStopPlayer: should stop " + mDelayStopMills);
                //已经到达 停止时间，执行停止逻辑
                mRestDelayMills = 0;

                if (!mPlayerPool.isEmpty()) {
                    for (ISimplePlayerService service : mPlayerPool.values()) {
                        if (service != null) {
                            // 混音，客户能够控制每个播放源的播放、暂停、停止、恢复等状态，这里模拟下播放源行为。
                            service.stop();
                        }
                    }
                }

                notifyComplete();
                abandonAudioFocus();
            }
        }
    }

    /**
     * Passes one player's callbacks on to the mix listeners. lastIsPlaying filters repeats so
     * listeners see each play or stop change once, and mSoundPosition estimates the position by
     * counting progress ticks.
     */
    class MyPlayerListener implements ISimplePlayerStatusListener {
        double mKey;
        int mSoundPosition = 0;
        /**
         * 用于标志这个播放器该次是否已经通知过外部开始播放了，由于播放器有循环即使、暂停时不是由外部操作而是播放器自发的。
         *
         */
        boolean lastIsPlaying = false;

        MyPlayerListener(double key) {
            mKey = key;
        }

        @Override
        public void onSoundPrepared(String source) {
            Log.i(TAG, "onPlayPrepare: key " + mKey + " source " + source);
            // A tick is posted immediately on prepare only when the pool holds at most one player;
            // onPlayStart posts a delayed tick for every player.
            if (mPlayerPool != null && mPlayerPool.size() <= 1) {
                //只有一个播放源的时候，这个服务才在混音服务轮询进度。
                if (mProgressHandle != null) {
                    //第一次手动发送，否则的话 不会有播放进度的通知回调
                    mProgressHandle.sendEmptyMessage(EVENT_MIX_PROGRESS);
                }
            }
            // The first prepare or start since the last pause or stop sends one start event;
            // lastIsPlaying suppresses the duplicate from the other callback.
            if (!lastIsPlaying) {
                notifyMixStatusChanged(mKey, true, "start", mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onPlayStart(String source) {
            Log.i(TAG, "onPlayStart: key " + mKey + " source " + source);
            // Every start posts a tick one period later, which restarts the countdown loop after a
            // pause or completion.
            if (mProgressHandle != null) {
                //第一次手动发送，否则的话 不会有播放进度的通知回调
                mProgressHandle.sendEmptyMessageDelayed(EVENT_MIX_PROGRESS, PROGRESS_FREQUENCY);
            }

            if (!lastIsPlaying) {
                notifyMixStatusChanged(mKey, true, "start", mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onPlayPause(String source) {
            Log.i("111", "onPlayPause: key " + mKey + " source " + source);
            if (lastIsPlaying) {
                notifyMixStatusChanged(mKey, false, "pause", mSoundPosition);
                lastIsPlaying = false;
            }
        }

        @Override
        public void onPlayStop(String source) {
            Log.i(TAG, "onPlayStop: key " + mKey + " source " + source);
            if (lastIsPlaying) {
                notifyMixStatusChanged(mKey, false, "stop", mSoundPosition);
                lastIsPlaying = false;
            }
            // Stop resets the estimated position, so a restart counts from zero.
            mSoundPosition = 0;
        }

        @Override
        public void onPlayComplete(String source) {
            Log.i(TAG, "onPlayComplete: key " + mKey + " source " + source);

            // Completion is checked before this key's own event is sent, so when this was the last
            // sound to end listeners get onMixComplete before the per-key complete event.
            if (isComplete()) {
                notifyComplete();
                abandonAudioFocus();
            }
            if (lastIsPlaying) {
                notifyMixStatusChanged(mKey, false, "complete", mSoundPosition);
                lastIsPlaying = false;
            }
        }

        @Override
        public void onPlayProgress(int curTime, int duration) {
            // Each callback counts as one PROGRESS_FREQUENCY step; curTime is not used. When the
            // count comes within one step of the duration it restarts at 0, and a looping player
            // reports a wrap. Example: with duration 4500, ticks at 1000, 2000, 3000 and 4000 wrap
            // at 4000 because |4000-4500| < 1000; a sound of 1000 ms or less never matches.
            mSoundPosition = mSoundPosition + PROGRESS_FREQUENCY;
            if (mSoundPosition > PROGRESS_FREQUENCY && Math.abs(mSoundPosition - duration) < PROGRESS_FREQUENCY) {
                mSoundPosition = 0;
                ISimplePlayerService service = mPlayerPool.get(mKey);
                if (service != null && service.isLooping()) {
                    notifyMixSoundComplete(mKey);
                }
            }

            // A progress tick after a pause or error announces the player as playing again.
            if (!lastIsPlaying) {
                notifyMixStatusChanged(mKey, true, "progressUpdate", mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onBufferingStart(String path) {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int pos) {
        }

        @Override
        public void onSeekComplete() {
            Log.i(TAG, "onSeekComplete: key " + mKey);
        }

        @Override
        public boolean onError(int what, String source) {
            // Mix listeners get an error only when the key has a recorded URL; the per-key error
            // state is sent whenever the player was playing, and true is returned in every case.
            Log.i(TAG, "onPlayError: key " + mKey + " msg " + source + " source " + mSources.get(mKey));
            if (mSources.get(mKey) != null) {
                notifyError(String.valueOf(mKey), what, source);
            }

            if (lastIsPlaying) {
                notifyMixStatusChanged(mKey, false, "error", mSoundPosition);
                lastIsPlaying = false;
            }

            return true;
        }
    }
}

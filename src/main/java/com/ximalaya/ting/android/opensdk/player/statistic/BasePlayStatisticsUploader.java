/*
 * Collects statistics for one playback into an XmPlayRecord. Each onEvent call becomes a Handler
 * message, and the message is processed on the looper passed to the constructor, so the record is
 * only changed on that looper's thread. upload() tells the listener and then queues
 * EVENT_DO_UPLOAD behind any events already sent, so those events reach the record before the
 * upload runs. doUpload clears a stale nonce queue, then either asks the subclass to fetch a nonce
 * or calls sendData. sendData builds and signs the parameters, then posts them when there is a
 * network and a nonce, and otherwise passes them to saveOfflineData.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Implements Handler.Callback so that handleMessage receives the messages this object sends to its
 * own handler. It also implements IDataCallBack because it passes itself as the callback to
 * doPost; onSuccess and onError do nothing here so that subclasses can override them.
 */
public abstract class BasePlayStatisticsUploader implements Handler.Callback, IDataCallBack<Object>, IXmPlayStatisticUploader {

    protected static final String NONCE = "nonce";
    /**
     * 播放记录实体
     */
    @SerializedName("xmPlayRecord")
    protected XmPlayRecord mXmPlayRecord;
    /**
     * 上传线程的Handler
     */
    private transient Handler mHandler;
    /**
     * nonce队列
     */
    protected transient Queue<String> mNonceQueue = new LinkedList<>();
    /**
     * nonce最后刷新的时间
     */
    protected transient long mLastNonceUpdate;
    /**
     * 上传动作是否已经开始
     */
    private transient boolean mIsUpload = false;
    /**
     * Set through setEventListener; while it is null, upload skips the notification and still
     * queues the upload.
     */
    private transient IUploaderEventListener mEventListener;

    /**
     * Holds the map built by the latest sendData after addSignature has changed it. Unlike the
     * handler and the nonce state it is not transient, so a serializer that skips transient fields
     * still includes it.
     */
    protected Map<String, String> mParams;

    /**
     * Stored by setUploaderType and serialized under "uploaderType"; the shown code only stores
     * and returns it.
     */
    @SerializedName("uploaderType")
    private int mUploaderType;

    /**
     * The looper decides which thread runs handleMessage, doUpload and posted runnables; the
     * record starts empty and is filled only by events.
     */
    public BasePlayStatisticsUploader(Looper looper) {
        mHandler = new Handler(looper, this);
        mXmPlayRecord = new XmPlayRecord();
    }

    @Override
    public void onEvent(int eventCode, Object param) {
        // The event code becomes msg.what and the payload becomes msg.obj, which handleMessage
        // type-checks later; one handler queue keeps the events in the order they were sent.
        Message.obtain(mHandler, eventCode, param).sendToTarget();
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // Runs on the uploader's looper, so the runnable is ordered with event handling and
        // uploads.
        mHandler.post(runnable);
    }

    @Override
    public void upload() {
        if (mEventListener != null) {
            // The listener is called on the caller's thread, before the upload message is queued.
            mEventListener.onUploadInvoke(this);
        }
        // Goes through the queue instead of calling doUpload directly, so events already sent are
        // applied to the record before the upload reads it.
        mHandler.sendEmptyMessage(EVENT_DO_UPLOAD);
    }

    @Override
    public void release() {
    }


    @Override
    public void setEventListener(
            IUploaderEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void setUploaderType(int type) {
        mUploaderType = type;
    }

    @Override
    public int getUploaderType() {
        return mUploaderType;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every handled case returns true, even when the payload is null or of the wrong type; in
        // that case the record field stays unchanged. Codes with no case, such as EVENT_ADD_PARAMS
        // or the dub show model codes, reach default and return false.
        switch (msg.what) {
            case EVENT_ON_FULL_SCREEN_PLAY:
                mXmPlayRecord.setScreenPlay(true);
                return true;
            case EVENT_ON_PLAY_BACK_PROGRESS:
                mXmPlayRecord.setPlayBackProgress(true);
                return true;
            case EVENT_ON_BLOCK:
                // Only the count is raised here; EVENT_ADD_BLOCK_DURATION also adds one to the
                // count, so reporting one stall through both events counts it twice.
                mXmPlayRecord.setBlockCount(mXmPlayRecord.getBlockCount() + 1);
                return true;
            case EVENT_DO_UPLOAD:
                doUpload();
                return true;
            case EVENT_ON_START_PLAY:
                // Uses the clock at handling time, not at sending time; EVENT_SET_START_TIME
                // accepts an explicit time instead.
                mXmPlayRecord.setStartTime(System.currentTimeMillis());
                return true;
            case EVENT_ON_END_PLAY:
                // The duration payload is optional, and the end time is stamped in either case.
                if (msg.obj != null) {
                    if (msg.obj instanceof Long) {
                        long duration = (Long) msg.obj;
                        // Narrowing the Long to int keeps only the low 32 bits, so a duration
                        // above Integer.MAX_VALUE would wrap around.
                        mXmPlayRecord.setDuration((int) duration);
                    }
                }
                mXmPlayRecord.setEndTime(System.currentTimeMillis());

                return true;

            case EVENT_SET_START_SECOND:
                // Only an Integer is accepted; a Long payload for this event is ignored.
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int secs = (Integer) msg.obj;
                        mXmPlayRecord.setStartedPosition(secs);
                    }
                }
                return true;
            case EVENT_SET_BREAK_SECOND:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int secs = (Integer) msg.obj;
                        mXmPlayRecord.setBreakSecond(secs);
                    }
                }
                return true;
            case EVENT_SET_DURATION_SEC:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int duration = (Integer) msg.obj;
                        mXmPlayRecord.setDuration(duration);
                    }
                }
                return true;
            case EVENT_SET_PLAY_TYPE:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int type = (Integer) msg.obj;
                        mXmPlayRecord.setPlayType(type);
                    }
                }
                return true;
            case EVENT_SET_PLAY_SOURCE:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int source = (Integer) msg.obj;
                        mXmPlayRecord.setPlaySource(source);
                    }
                }
                return true;
            case EVENT_SET_PLAY_URL:
                if (msg.obj != null) {
                    if (msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        mXmPlayRecord.setPlayUrl(url);
                    }
                }
                return true;
            case EVENT_SET_START_TIME:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long time = (Long) msg.obj;
                    mXmPlayRecord.setStartTime(time);
                }
                return true;

            case EVENT_SET_LOADING_TIME:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long duration = (Long) msg.obj;
                    // Replaces the loading time instead of adding to it, unlike the ADD events
                    // below.
                    mXmPlayRecord.setLoadingMillisecond(duration);
                }
                return true;


            case EVENT_ADD_BLOCK_DURATION:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long duration = (Long) msg.obj;
                    // Counts and sums in one step; for example a count of 2 and 300 ms, followed
                    // by an event carrying 150, gives a count of 3 and 450 ms.
                    int blockCount = mXmPlayRecord.getBlockCount();
                    mXmPlayRecord.setBlockCount(blockCount + 1);
                    long blockDuration = mXmPlayRecord.getBlockDuration();
                    mXmPlayRecord.setBlockDuration(blockDuration + duration);
                }
                return true;
            case EVENT_ADD_SCREEN_OFF_DURATION:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long duration = (Long) msg.obj;
                    long screenOffMillisecond = mXmPlayRecord.getScreenOffMillisecond();
                    // Adds up the screen-off time over all events received.
                    mXmPlayRecord.setScreenOffMillisecond(screenOffMillisecond + duration);
                }
                return true;
            case EVENT_SET_PROGRAM_ID:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long programId = (Long) msg.obj;
                    mXmPlayRecord.setProgramId(programId);
                }

                return true;
            case EVENT_SET_PROGRAM_SCHEDULE_ID:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long programScheduleId = (Long) msg.obj;
                    mXmPlayRecord.setProgramScheduleId(programScheduleId);
                }

                return true;
            case EVENT_SET_END_TIME:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long endTime = (Long) msg.obj;
                    mXmPlayRecord.setEndTime(endTime);
                }
                return true;
            case EVENT_SET_CLIENT_TRAFFIC:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long traffic = (Long) msg.obj;
                    mXmPlayRecord.setClientTraffic(traffic);
                }
                return true;
            case EVENT_SET_REC_SRC:
                if (msg.obj != null && msg.obj instanceof String) {
                    String recSrc = (String) msg.obj;
                    mXmPlayRecord.setRecSrc(recSrc);
                }

                return true;
            case EVENT_SET_REC_TRACK:
                if (msg.obj != null && msg.obj instanceof String) {
                    String recTrack = (String) msg.obj;
                    mXmPlayRecord.setRecTrack(recTrack);
                }

                return true;
            case EVENT_SET_CONNECT_TYPE:
                if (msg.obj != null && msg.obj instanceof Integer) {
                    int connectType = (Integer) msg.obj;
                    mXmPlayRecord.setConnectType(connectType);
                }

                return true;
            case EVENT_SET_CONNECT_DEVICE:
                if (msg.obj != null && msg.obj instanceof Integer) {
                    int connectDevice = (Integer) msg.obj;
                    mXmPlayRecord.setConnectDevice(connectDevice);
                }
                return true;
            case EVENT_SET_CONNECT_DEVICE_NAME:
                if (msg.obj != null && msg.obj instanceof String) {
                    String connectDeviceName = (String) msg.obj;
                    mXmPlayRecord.setConnectDeviceName(connectDeviceName);
                }
                return true;
            case EVENT_SET_XM_UPLOAD_PLAY_RESOURCE:
                if (msg.obj != null && msg.obj instanceof String) {
                    String xmUploadPlayResource = (String) msg.obj;
                    mXmPlayRecord.setXmUploadPlayResource(xmUploadPlayResource);
                }
                return true;
            case EVENT_SET_TID:
                if (msg.obj != null && msg.obj instanceof String) {
                    String tId = (String) msg.obj;
                    mXmPlayRecord.setTid(tId);
                }
                return true;
            case EVENT_ADD_SWITCH_IN_SEC:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int secs = (Integer) msg.obj;
                        // Each event appends one entry to the record's list, and repeated values
                        // are kept.
                        mXmPlayRecord.getSwitchInSecs().add(secs);
                    }
                }
                return true;
            case EVENT_ADD_SWITCH_OUT_SEC:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int secs = (Integer) msg.obj;
                        mXmPlayRecord.getSwitchOutSecs().add(secs);
                    }
                }
                return true;
            case EVENT_SET_SHOW_DURATION_SEC:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int secs = (Integer) msg.obj;
                        mXmPlayRecord.setShowDurationSec(secs);
                    }
                }
               return true;
            case EVENT_SET_NATURE_DURATION_SEC:
               if (msg.obj != null) {
                   if (msg.obj instanceof Integer) {
                       int secs = (Integer) msg.obj;
                       // The natural play duration is stored as the listened duration.
                       mXmPlayRecord.setListenedDuration(secs);
                   }
               }
               return true;
            case EVENT_SET_SHOW_TYPE:
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        int type = (Integer) msg.obj;
                        mXmPlayRecord.setShowType(type);
                    }
                }
                return true;
            case EVENT_ADD_PAUSED_TIME:
                if (msg.obj != null && msg.obj instanceof Long) {
                    long duration = (Long) msg.obj;
                    long pausedTime = mXmPlayRecord.getPauseAllTime();
                    // Paused time adds up in the same way as the block and screen-off durations.
                    mXmPlayRecord.setPauseAllTime(pausedTime + duration);
                }
                return true;
            case EVENT_NEXT_TYPE:{
                if (msg.obj != null) {
                    if (msg.obj instanceof Integer) {
                        Integer nextType = (Integer) msg.obj;
                        mXmPlayRecord.setNextType(nextType);
                    }
                }
                return true;
            }
            case EVENT_IS_CLOSE_SCREEN:{
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    mXmPlayRecord.setCloseScreen((Boolean) msg.obj);
                }
                return true;
            }

            case EVENT_PLAY_TONE_QUALITY:{
                if (msg.obj != null && msg.obj instanceof Integer) {
                    mXmPlayRecord.setToneQuality((Integer) msg.obj);
                }
                return true;
            }

            default:
                // Returning false tells the Handler that this callback did not consume the
                // message.
                return false;
        }
    }

    /**
     * 检查Nonce中是过期的Nonce
     */
    private void checkNonceExpire() {
        // 与当前时间差大于86400时,需要清空列表
        if (System.currentTimeMillis() - mLastNonceUpdate > 86400L) {
            // Clears the queue once more than 86400 milliseconds have passed since
            // mLastNonceUpdate. The shown code never writes mLastNonceUpdate, so while it stays at
            // 0 the queue is cleared unless a subclass has set it.
            mNonceQueue.clear();
        }
    }

    private void doUpload() {
        // The flag is private and only set here, so each instance uploads at most once; later
        // EVENT_DO_UPLOAD messages return at once.
        if (mIsUpload) {
            return;
        }
        mIsUpload = true;

        // The expiry check comes before the size check, so an expired queue leads to doGetNonce.
        checkNonceExpire();

        if (mNonceQueue.size() == 0) {
            // With an empty queue the subclass is asked for a nonce; this path does not call
            // sendData.
            doGetNonce();
        } else {
            sendData();
        }
    }

    protected void sendData() {
        String postUrl;
        // V2 is used only when a subclass overrides useV2Url, since the default getPostUrlV2
        // returns null.
        if (useV2Url()) {
            postUrl = getPostUrlV2();
        } else {
            postUrl = getPostUrl();
        }
        // Measured before getParams and addSignature run, so the decision uses the queue as it was
        // on entry.
        boolean hasNonce = mNonceQueue.size() > 0;

        mParams = getParams();
        // Signs by changing the map in place; the base version leaves it unchanged.
        addSignature(mParams);

        // Both conditions must hold; otherwise the parameters go to saveOfflineData, which does
        // nothing in this class.
        if (isConnectToNetwork() && hasNonce) {
            onPreDoPost();
            // Passes this object so that its onSuccess or onError receives the result.
            doPost(postUrl, mParams, this);
        } else {
            saveOfflineData(mParams);
        }
    }

    protected abstract <T> void doPost(String url, Map<String, String> params, IDataCallBack<T> callBack);

    protected void onPreDoPost() {
    }

    protected boolean useV2Url() {
        return false;
    }

    protected String getPostUrlV2() {
        return null;
    }

    protected abstract String getPostUrl();

    @Override
    public abstract Map<String, String> getParams();

    @Override
    public void onSuccess(Object object) {

    }

    @Override
    public void onError(int code, String message) {

    }

    protected void addSignature(Map<String, String> params) {

    }

    /**
     * 保存离线数据
     *
     * @param params 需要保存的参数
     */
    protected void saveOfflineData(Map<String, String> params) {

    }

    /**
     * 获取nonce
     */
    protected String getNonce() {
        // poll removes the head of the queue, so each nonce is handed out only once; it returns
        // null when the queue is empty.
        return mNonceQueue.poll();
    }

    /**
     * 判断网络是否正常连接
     */
    protected abstract boolean isConnectToNetwork();

    /**
     * 进行获取Nonce的操作
     */
    protected abstract void doGetNonce();
}

/*
 * Drives vivo push registration: register and unregister ask PushClient to turn push on or off,
 * and one listener type receives the result codes. A success code stops any retry, clears
 * FTOSPushHelper's need-register flag and uploads the current regId; some failure codes queue
 * another register through a RetryWorker or, with no network, set the need-register flag instead.
 * Each failed attempt thus queues the next, stepping through the configured delay array until
 * success or until the array is used up.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.AbstractPushManager;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.FTOSPushHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FTOSPushManager implements AbstractPushManager {

    private static final String TAG = FTOSPushManager.class.getSimpleName();


    private Context mContext;


    /**
     * Both listeners report into onStateChanged; the action string only labels the log line.
     */
    private FTPSPushActionListener mFTOSPushBindListener;

    private FTPSPushActionListener mFTOSPushUnBindListener;

    /**
     * Created on the first retry and kept for the manager's life, so its attempt count spans every
     * failure.
     */
    private RetryWorker mRetryWorker = null;


    private FTOSPushManager(Context context) {
        this.mContext = context;
        // Initialized here against the application context; state 102 in the listener initializes
        // it again.
        PushClient.getInstance(context.getApplicationContext()).initialize();

        mFTOSPushBindListener = new FTPSPushActionListener(new WeakReference<>(this), "bind");
        mFTOSPushUnBindListener = new FTPSPushActionListener(new WeakReference<>(this), "unbind");

    }

    public static FTOSPushManager newInstance(Context context) {
        return new FTOSPushManager(context);
    }


    @Override
    public void register() {

        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push register failed. cause system not support");
            return;
        }
        PushClient.getInstance(mContext.getApplicationContext()).turnOnPush(mFTOSPushBindListener);
    }

    @Override
    public void unregister() {
        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push unregister failed. cause system not support");
            return;
        }
        PushClient.getInstance(mContext.getApplicationContext()).turnOffPush(mFTOSPushUnBindListener);

    }


    public static boolean isSupportPush(Context context) {
        return PushClient.getInstance(context.getApplicationContext()).isSupport();
    }

    /**
     * 注册重试
     *
     * @param context
     */
    private void retryRegister(Context context) {
        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push failed. cause system not support");
            return;
        }
        // Without network no retry is queued; the need-register flag in FTOSPushHelper records the
        // pending registration instead.
        if (FTOSPushHelper.hasNetwork(context)) {
            if (mRetryWorker == null) {
                // The delay array's length caps the number of retries, and each retry just calls
                // register again, whose result returns to the listener.
                mRetryWorker = new RetryWorker(Constants.ASSEMBLE_PUSH_RETRY_DELAY, new Runnable() {
                    @Override
                    public void run() {
                        register();
                    }
                });
            }
            mRetryWorker.retry();
        } else {
            FTOSPushHelper.setNeedRegister(true);
        }
    }

    /**
     * Stops retrying first, so a queued attempt that has not yet run skips its register call.
     */
    private void registerSuccess() {

        stopRetry();

        // A null or empty regId is logged but not uploaded.
        String regId = PushClient.getInstance(mContext).getRegId();
        Log.i(FTOSPushManager.class.getSimpleName(), "vivo push onReceiveRegId regId = " + regId);
        if (!TextUtils.isEmpty(regId)) {
            FTOSPushHelper.uploadToken(mContext, regId);
        }
    }


    private void stopRetry() {

        if (null != mRetryWorker) {
            mRetryWorker.stopRetry();
        }
        // Cleared even when no worker exists, so a success also drops a registration left pending
        // by a missing network.
        FTOSPushHelper.setNeedRegister(false);
    }


    /**
     * An inner class, so registerSuccess and retryRegister act on the enclosing manager; the weak
     * reference is only read for the context passed to retryRegister.
     */
    private class FTPSPushActionListener implements IPushActionListener {

        private String action;
        private WeakReference<FTOSPushManager> mWeakPushManager;

        public FTPSPushActionListener(WeakReference<FTOSPushManager> weakPushManager, String action) {
            mWeakPushManager = weakPushManager;
            this.action = action;
        }

        /**
         * bind/unBind 的结果回调
         *
         * @param state 返回码
         */
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                // Reached by both listeners, so an unbind success also stops retries and uploads
                // the regId.
                case 0: {
                    registerSuccess();
                    Log.i(TAG, "vivo push " + action + " success");
                    break;
                }
                // No break: after reinitializing the client, state 102 falls through to the
                // delayed retry below.
                case 102: {
                    // 重新初始化后再延迟注册
                    PushClient.getInstance(mContext.getApplicationContext()).initialize();
                }
                case 1003:
                case 1005:
                case 10000: {
                    // 需要延迟注册
                    retryRegister(mWeakPushManager.get().mContext);
                    break;
                }
                // Any other state is ignored and ends the attempt without a retry.
                default:
                    break;
            }
        }

    }

    /**
     * Runs attempts one at a time on its own single-thread executor, each after sleeping the next
     * interval entry in milliseconds. With intervals {a, b}, the first retry sleeps a then
     * registers (count 1), the second sleeps b (count 2), and a third returns at once because
     * count 2 reaches the length 2.
     */
    private static class RetryWorker {
        private int mMaxRetryCount;
        private int mCurrentCount = 0;
        private int[] mIntervals;
        private Runnable mDoTryRunnable;
        private Executor mExecutor;
        private volatile boolean mStopFlag = false;

        /**
         * RetryWorker需要按间隔时间数组的规则设置您需要重试的次数，然后将按照设定的规则在相应的时机重试。
         *
         * @param intervals     重试时间间隔数组
         * @param doTryRunnable 需要重试的逻辑
         */
        private RetryWorker(int[] intervals, Runnable doTryRunnable) {
            if (null == intervals || intervals.length <= 0) {
                throw new IllegalArgumentException("参数传入出错！");
            }
            mMaxRetryCount = intervals.length;
            mIntervals = intervals;
            mDoTryRunnable = doTryRunnable;
            mExecutor = Executors.newSingleThreadExecutor();
        }

        private void retry() {
            // Checked here and again inside the task, because the count or the stop flag may
            // change between queuing and running.
            if (mCurrentCount >= mMaxRetryCount || mStopFlag) {
                return;
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "第" + mCurrentCount + "次\u3000register");
                    if (mCurrentCount >= mMaxRetryCount || mStopFlag) {
                        Log.v(TAG, "重试未能成功，但已达到最大重试次数.");
                        return;
                    }
                    try {
                        // An interrupt only cuts the wait short; the attempt still runs.
                        Thread.sleep(mIntervals[mCurrentCount]);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                    // The count rises only after an attempt runs, so a task stopped during its
                    // sleep does not use up an interval.
                    if (null != mDoTryRunnable && !mStopFlag) {
                        mDoTryRunnable.run();
                        mCurrentCount++;
                    }
                }
            });
        }

        /**
         * Nothing sets the flag back to false, so after a stop every later retry on this worker
         * returns at once.
         */
        private void stopRetry() {
            mStopFlag = true;
            mCurrentCount = 0;
        }

        public boolean isStop() {
            return mStopFlag;
        }
    }

}

/*
 * Requests an HMS push token on a background thread and hands it to HWPushHelper for upload,
 * retrying failed requests with growing delays. register stops when HmsPushConfig.HMS_APP_ID is
 * empty. Otherwise doRegister reuses the static sToken or calls getToken. On ApiException,
 * getToken reports the status and may schedule itself again through the main-thread sHandler.
 * uploadTokenIfNeed is the common exit: it does nothing once HWPushHelper reports the token
 * synced, and otherwise caches the token and uploads it on the main thread. unregister drops
 * anything still queued on sHandler.
 */
package com.xiaomi.assemble.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.xiaomi.mipush.sdk.AbstractPushManager;
import com.xiaomi.mipush.sdk.HWPushHelper;

import java.lang.ref.WeakReference;

public class HmsPushManager implements AbstractPushManager {
    /**
     * getToken schedules no retry when the status code equals this value.
     */
    private static final int ERROR_CLIENT_API_INVALID = 907135003;
    private static final String HMS_GET_TOKEN_ERROR = "HmsGetTokenError";
    private static final int HMS_VERSION = 30000000;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Retry delays in milliseconds, indexed by retry number; getDelay clamps any larger index to
     * the last entry.
     */
    private static final int[] RETRY_DELAY = {2000, 4000, 8000};
    private static final int RETRY_INTERVAL = 2000;
    /**
     * A main-thread handler shared by all instances. It carries both the delayed retries and the
     * posted uploads.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "ASSEMBLE_PUSH-hpm";
    private static final int TIMEOUT_CACHE_REGISTER = 10000;
    private static volatile HmsPushManager sInstance;
    /**
     * Written on the token thread and read by later doRegister calls, hence static and volatile.
     */
    private static volatile String sToken;
    private Runnable mCacheRegister;
    private Context mContext;
    /**
     * Nothing resets this counter, so it counts retries over the whole life of the instance,
     * across register calls.
     */
    private int mRetryCount;
    private WeakReference<Activity> mRefActivity;

    public static HmsPushManager newInstance(Context context) {
        // Creates the instance on first call; later calls return it and ignore their context.
        if (sInstance == null) {
            synchronized (HmsPushManager.class) {
                sInstance = new HmsPushManager(context);
            }
        }
        return sInstance;
    }

    private HmsPushManager(Context context) {
        // The application context is kept because the instance lives in a static field.
        mContext = context.getApplicationContext();
    }

    @Override
    public void register() {
        Log.i(TAG, "register version: " + HMS_VERSION);
        if (TextUtils.isEmpty(HmsPushConfig.HMS_APP_ID)) {
            Log.w(TAG, "Fail: not config hms app id.");
            return;
        }
        doRegister();
    }

    private void doRegister() {
        // A cached token skips the network call; uploadTokenIfNeed still decides whether to
        // upload.
        if (!TextUtils.isEmpty(sToken)) {
            uploadTokenIfNeed(mContext, sToken);
            return;
        }
        getToken();
    }

    private Context getHmsContext() {
        if (mRefActivity != null && mRefActivity.get() != null) {
            return mRefActivity.get();
        } else {
            return mContext;
        }
    }

    private void getToken() {
        // The getToken call blocks, so each call and each retry starts its own thread.
        new Thread() {
            public void run() {
                try {
                    Log.i(TAG, "Hms get token call");
                    String token = HmsInstanceId.getInstance(getHmsContext())
                            .getToken(HmsPushConfig.HMS_APP_ID, "HCM");
                    // A null or empty token is dropped with no retry and no error report.
                    if (!TextUtils.isEmpty(token)) {
                        uploadTokenIfNeed(mContext, token);
                    }
                } catch (ApiException e) {
                    Log.w(TAG, "getToken failed.", e);
                    int statusCode = e.getStatusCode();
                    HWPushHelper.reportError(HMS_GET_TOKEN_ERROR, statusCode);
                    HWPushHelper.setNeedConnect(true);
                    // 失败重连
                    if (statusCode != ERROR_CLIENT_API_INVALID && HWPushHelper.hasNetwork(mContext)) {
                        if (mRetryCount < MAX_RETRY_COUNT) {  // 未超过指定的次数 才重连
                            retryConnect(mRetryCount++);
                        } else {
                            Log.i(TAG, "Hms connect fail, but retry too many times, stop retry");
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void unregister() {
        Log.i(TAG, "Hms unregister");
        // A null token removes every pending callback on the shared handler, queued uploads
        // included.
        sHandler.removeCallbacksAndMessages(null);
        HWPushHelper.setNeedConnect(false);
    }

    private void retryConnect(final int retryIndex) {
        long delay = getDelay(retryIndex);
        Log.i(TAG, "Hms connect fail, retryIndex: " + retryIndex + " delay:" + delay);
        // The main thread only times the retry; getToken starts a fresh thread for the blocking
        // call.
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getToken();
            }
        }, delay);
    }

    /**
     * For example, index 1 gives 4000, and index 5 gives 8000, the last entry.
     */
    private long getDelay(int retryIndex) {
        int delay;
        if (retryIndex < RETRY_DELAY.length) {
            delay = RETRY_DELAY[retryIndex];
        } else {
            delay = RETRY_DELAY[RETRY_DELAY.length - 1];
        }
        return delay;
    }

    static void initActivity(final Activity context) {
        Log.w(TAG, "init activity forbidden, because ALLOW_UPDATE_DIALOG is false.");
    }

    static void uploadTokenIfNeed(final Context context, final String token) {
        // When the token is already synced, neither sToken nor the connect flag changes.
        if (HWPushHelper.isHmsTokenSynced(context)) {
            Log.w(TAG, "upload token forbidden, because it is synced.");
            return;
        }
        sToken = token;
        HWPushHelper.setNeedConnect(false);
        // The upload always runs on the main thread. Off that thread it is posted and this method
        // returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    HWPushHelper.uploadToken(context, token);
                }
            });
            return;
        }
        HWPushHelper.uploadToken(context, token);
    }

    /**
     * hasRun is set before runJob, so later run calls return without calling runJob again.
     */
    abstract static class OnceRunnable implements Runnable {
        boolean hasRun;

        abstract void runJob();

        @Override
        public void run() {
            if (hasRun) {
                return;
            }
            hasRun = true;
            runJob();
        }
    }
}

/*
 * Hosts a full-screen GL game view and gates its start behind an optional resource update. The
 * launch intent's parcelable configures everything in commonInit, which then posts work to the
 * main-thread handler: a reflectively built loading view is added first, then checkUpdate runs the
 * update. The update listener lands in finishUpdate, which either shows a retry prompt, fetches a
 * native library on x86, or starts the engine. While the activity lives, a receiver registered in
 * commonInit and removed in onDestroy lets other components evaluate script, hide the loading
 * view, change orientation, exit or feed download progress.
 */
package org.vallefen.javascript;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmccmanager.XMCCInterfaceManager;
import com.ximalaya.ting.android.xmccmanager.XMCCLifecycleInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.android.xmccmanager.bean.CocosBean;
import com.ximalaya.ting.android.xmccmanager.bean.DownloadProgress;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMCCHotUpdate;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMInternalNetwork;
import com.ximalaya.ting.android.xmccmanager.utils.LogUtil;
import com.ximalaya.ting.android.xmccmanager.utils.XMHelperUtils;

import java.io.File;
import java.lang.reflect.Constructor;

import org.vallefen.lib.Utils;
import org.vallefen.lib.VallefenActivity;
import org.vallefen.lib.VallefenGLSurfaceView;
import org.vallefen.lib.VallefenJavascriptJavaBridge;

public class AppActivity extends VallefenActivity {

    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Null whenever no loading view is shown, either because its class could not be built or
     * because hideNativeLoading removed it; every use checks for null.
     */
    private XMCCLoadingInterface mLoadingView;
    private CocosBean cocosBean;

    /**
     * Created lazily by setupHotUpdate and reused by retry and the library download; onDestroy
     * cancels it and clears it.
     */
    private XMCCHotUpdate mHotUpdate;
    // 网络相关类的全名类名
    private String mNetworkClassFullName;
    // 加载框的全名类名
    private String mLoadingClassFullName;

    private String mDeviceId;
    // 环境
    private int mEvn = XMCCConstant.CC_ENV_PROD;
    private boolean mHotUpdateEnable = true;

    // 默认值表示不主动设置屏幕方向
    private int mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private boolean mAutoHideLoading;

    private String mBundleName;
    /**
     * Set only by retryHotUpdate so that finishUpdate can tell a retry after the engine is running
     * from the first start.
     */
    private boolean retryRunning;

    /**
     * Created in commonInit on the thread running onCreate, so posted runnables run on the main
     * thread in the order they were posted.
     */
    private Handler mHandler;

    /**
     * Each action is handled independently, and any exception is caught and logged so a malformed
     * broadcast cannot crash the activity.
     */
    private BroadcastReceiver cocosEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "receive event " + action);
            try {
                if (XMCCConstant.ACTION_EVAL_JS.equals(action)) {
                    String jsString = intent.getStringExtra(XMCCConstant.KEY_JS_STRING);
                    // Script evaluation is handed to the GL thread rather than run on the
                    // receiver's thread.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, jsString);
                            VallefenJavascriptJavaBridge.evalString(jsString);
                        }
                    });
                } else if (XMCCConstant.ACTION_HIDE_LOADING.equals(action)) {
                    hideNativeLoading();
                } else if (XMCCConstant.ACTION_SET_ORIENTATION.equals(action)) {
                    // A missing extra defaults to 2, which setOrientation maps to portrait.
                    int orientation = intent.getIntExtra(XMCCConstant.KEY_SCREEN_ORIENTATION, 2);
                    setOrientation(orientation);
                } else if (XMCCConstant.ACTION_EXIT.equals(action)) {
                    AppActivity.this.exit();
                } else if (XMCCConstant.ACTION_DOWNLOAD_PROGRESS.equals(action)) {
                    DownloadProgress progress = intent.getParcelableExtra(XMCCConstant.KEY_DOWNLOAD_PROGRESS_VALUE);
                    // Progress for other bundles is ignored; only events named after this
                    // activity's bundle reach the updater.
                    if (progress != null && progress.getName().equals(mBundleName)) {
                        if (mHotUpdate != null) {
                            mHotUpdate.downloadPreload(progress);
                            LogUtil.d(TAG, progress.getState() + " " + progress.getProgress());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "deal event exception, " + e.getMessage());
            }
        }
    };

    /**
     * The window feature and fullscreen flag are applied before super.onCreate, since Android
     * refuses requestWindowFeature once content has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        callbackCreate();
        commonInit();
    }

    private void callbackCreate() {
        XMCCLifecycleInterface callback = XMCCInterfaceManager.getService(XMCCLifecycleInterface.class);
        if(callback != null) {
            callback.onCocosActivityCreate(this);
        }
    }

    private void callbackDestroy() {
        XMCCLifecycleInterface callback = XMCCInterfaceManager.getService(XMCCLifecycleInterface.class);
        if(callback != null) {
            callback.onCocosActivityDestroy(this);
        }
    }

    /**
     * If the intent is null, the fields keep their declared defaults: production environment,
     * update enabled, no auto-hide and sensor landscape.
     */
    private void commonInit() {
        mHandler = new Handler();
        registerCocosReceiver();
        Intent intent = getIntent();
        if (intent != null) {
            cocosBean = intent.getParcelableExtra(XMCCConstant.KEY_CC_COCOS);
            mNetworkClassFullName = cocosBean.getNetworkClassFullName();
            mLoadingClassFullName = cocosBean.getLoadingClassFullName();
            mDeviceId = cocosBean.getDeviceId();
            mEvn = cocosBean.getEvn();
            mHotUpdateEnable = cocosBean.getUpdateEnable();
            mAutoHideLoading = cocosBean.getAutoHideLoading();
            mBundleName = cocosBean.getBundleName();
            mDefaultOrientation = cocosBean.getOrientation();
        }
        initOrientation();
        // Posting rather than calling directly defers the loading view and update check until
        // after onCreate has returned.
        showNativeLoading(true);
    }

    /**
     * The named class must have a public constructor taking a Context, implement
     * XMCCLoadingInterface and be a View; any failure leaves mLoadingView null, so the update runs
     * without a loading UI.
     */
    private void addLoadingView() {
        try {
            Class<?> clazz = Class.forName(mLoadingClassFullName);
            Constructor constructor = clazz.getConstructor(Context.class);
            XMCCLoadingInterface loadingView = (XMCCLoadingInterface) constructor.newInstance(this);
            View loadingViewRealInstance = (View) loadingView;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mFrameLayout.addView(loadingViewRealInstance, layoutParams);
            mLoadingView = loadingView;
        } catch (Exception exception) {
            // 加载框类无法创建时不显示加载框
        }
    }

    /**
     * 设置oritation
     */
    private void initOrientation() {
        // Sensor landscape is treated as "leave orientation alone"; any other value from the bean
        // is applied as is.
        if (mDefaultOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return;
        }
        setRequestedOrientation(mDefaultOrientation);
    }

    @Override
    public VallefenGLSurfaceView onCreateView() {
        VallefenGLSurfaceView glSurfaceView = new VallefenGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        return glSurfaceView;
    }

    /**
     * Removing queued callbacks stops a pending loading-view add, update check or tip from running
     * on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (mHotUpdate != null) {
            mHotUpdate.cancel();
            mHotUpdate = null;
        }
        if (cocosEventReceiver != null) {
            unregisterReceiver(cocosEventReceiver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        callbackDestroy();
        super.onDestroy();
    }

    private void registerCocosReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(XMCCConstant.ACTION_EVAL_JS);
        filter.addAction(XMCCConstant.ACTION_HIDE_LOADING);
        filter.addAction(XMCCConstant.ACTION_SET_ORIENTATION);
        filter.addAction(XMCCConstant.ACTION_EXIT);
        filter.addAction(XMCCConstant.ACTION_DOWNLOAD_PROGRESS);
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cocosEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 only senders holding the app's signature permission reach it.
            registerReceiver(cocosEventReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Adds a loading view without starting another update check.
     */
    public void showNativeLoading() {
        showNativeLoading(false);
    }

    private void showNativeLoading(final boolean checkUpdateAfter) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addLoadingView();
                if (checkUpdateAfter) {
                    checkUpdate();
                }
            }
        });
    }

    private void doAutoHideLoading() {
        if (mAutoHideLoading) {
            hideNativeLoading();
        }
    }

    public void hideNativeLoading() {
        if (mHandler == null) return;
        // Because this is posted to the same queue as the initial add, a hide that arrives before
        // the loading view exists still runs after it and removes it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    // 在移除的时候强制刷新一次进度为1,保证loading移除的时候进度为100%
                    mLoadingView.setProgress(1.0f);
                    mFrameLayout.removeView((View) mLoadingView);
                    mLoadingView = null;
                }
            }
        });
    }

    /**
     * Only 2 selects portrait; every other value, such as 1 or 0, selects landscape.
     */
    public void setOrientation(int orientation) {
        if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void exit() {
        finish();
    }

    /**
     * 热更新检查
     */
    private void checkUpdate() {
        // With updates disabled, finishUpdate skips its missing-resource check because
        // mHotUpdateEnable is false and goes straight on to start.
        if (!mHotUpdateEnable) {
            // 不需要热更新
            finishUpdate(99, "");
            return;
        }
        setupHotUpdate();
        mHotUpdate.doUpdate();
    }

    /**
     * Falls back to the built-in network class when the bean names none; the class needs a public
     * no-argument constructor. The listener routes completion into finishUpdate.
     */
    private void setupHotUpdate() {
        try {
            if (mNetworkClassFullName == null) {
                mNetworkClassFullName = XMInternalNetwork.class.getName();
            }
            Class<?> type = Class.forName(mNetworkClassFullName);
            XMCCNetworkInterface networkInterface = (XMCCNetworkInterface) type.newInstance();
            mHotUpdate = new XMCCHotUpdate(this, mBundleName, networkInterface, mLoadingView, new XMCCHotUpdate.HotUpdateListener() {
                @Override
                public void finish(int result, String errorMsg) {
                    finishUpdate(result, errorMsg);
                }
            });
            mHotUpdate.setDeviceId(mDeviceId);
            mHotUpdate.setEnv(mEvn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only works after setupHotUpdate has created the updater; the flag makes the later
     * finishUpdate ask script to rerun its loading logic if the engine is already initialised.
     */
    public void retryHotUpdate() {
        if (mHotUpdate == null) {
            return;
        }
        retryRunning = true;
        mHotUpdate.doUpdate();
    }

    /**
     * A destroyed fragment manager means the activity is gone, so late update callbacks are
     * dropped.
     */
    private void finishUpdate(int result, String errorMsg) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        // Any nonzero result blocks start only when no valid cached bundle exists. For example,
        // result 99 with a valid cache still proceeds, while result 99 without one shows the retry
        // prompt instead.
        if (mHotUpdateEnable && result != 0 && !XMCCManager.getInstance().cocosCacheResourceValid(mBundleName)) {
            XMHelperUtils.writeLog(TAG, "js resource is missing");
            // 无论如何最初更新失败，若没有缓存的热更新包则无法进入JS资源的游戏；
            if (mLoadingView != null) {
                mLoadingView.hotUpdateError(this, errorMsg, new XMCCLoadingInterface.HotUpdateListener() {
                    @Override
                    public void retry() {
                        retryHotUpdate();
                    }
                });
            }
            return;
        }
        // On x86 the engine starts from finishDownloadLibrary instead, after the library download
        // completes.
        if (Utils.isX86()) {
            // x86 设备先下载 so 库再启动
            downloadLibrary();
            return;
        }
        if (mHotUpdate != null) {
            mHotUpdate.updateProgress(0.7f);
        }
        // When a retry succeeds after the engine has initialised, start is not repeated; the
        // script callback takes over instead.
        if (retryRunning && mInit) {
            XMCCManager.runJSCallback(this, "retryLoadingLogic", "");
        } else {
            start();
            doAutoHideLoading();
        }
    }

    /**
     * The existing updater is retargeted at the library bundle and package, and its listener is
     * replaced so completion reaches finishDownloadLibrary instead of finishUpdate.
     */
    private void downloadLibrary() {
        try {
            if (mHotUpdate == null) {
                setupHotUpdate();
            }
            mHotUpdate.setBundleName(XMCCConstant.CC_LIB_BUNDLE_NAME);
            getFilesDir().getAbsolutePath();
            mHotUpdate.setPackageName(XMCCConstant.CC_LIB_PACKAGE_NAME);
            mHotUpdate.setListener(new XMCCHotUpdate.HotUpdateListener() {
                @Override
                public void finish(int result, String errorMsg) {
                    XMHelperUtils.writeLog(TAG, "downloadLibrary finish" + errorMsg);
                    finishDownloadLibrary(result);
                }
            });
            mHotUpdate.doUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            XMHelperUtils.writeLog(TAG, "download so fail with exception, " + e.getMessage());
            // An exception here is reported as result 99, which still leads to start.
            finishDownloadLibrary(99);
        }
    }

    /**
     * The result is not consulted; the engine starts whether the library download succeeded or
     * failed.
     */
    private void finishDownloadLibrary(int result) {
        start();
        doAutoHideLoading();
    }

    /**
     * For a bundle named "game" this is CC_CACHE_DIR followed by the separator and "game".
     */
    public String getDefaultSearchPath() {
        return XMCCConstant.CC_CACHE_DIR + File.separator + mBundleName;
    }

    /**
     * The outer check avoids posting when there is no loading view. The inner one covers a
     * hideNativeLoading that removed it before this runnable ran.
     */
    public void showTips(final String tips) {
        if (mLoadingView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 加载框可能已在此之前被移除
                    if (mLoadingView != null) {
                        mLoadingView.setTips(tips);
                    }
                }
            });
        }
    }

    /**
     * Returns the bean read from the launch intent, or null if the activity had no intent.
     */
    public CocosBean getCocosBean() {
        return cocosBean;
    }

}

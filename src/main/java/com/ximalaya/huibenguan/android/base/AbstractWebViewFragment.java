/*
 * Hosts an H5 page in a Tencent X5 WebView inside a fragment and connects it to native features
 * such as login, payment, sharing, picture picking and page-stack navigation. onCreate registers
 * the image picker and two broadcast receivers. onViewCreated looks up the views and calls
 * configureWebView, which installs settings, the "jspay", "jscall" and "native" JavaScript
 * bridges, the WebView and Chrome clients, and the cookies, and then calls loadCurrentUrl. Page
 * navigations go through the routing in shouldOverrideUrlLoading, and sub-resource requests can be
 * answered from packaged assets or offline module files. Native code replies to the page through
 * window.nativeCallBack on the UI thread. Registered ILifeCycleListener objects receive the
 * fragment lifecycle, and permission results resume the pending share, pick or upload flows by
 * request code.
 */
package com.ximalaya.huibenguan.android.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talreto.common.android.lib.util.UtilLog;
import com.talreto.common.android.lib.util.UtilToast;
import com.albera.xmdisney.module.ORTPermissionHelperKt;
import com.albera.xmdisney.module.PermissionTipInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.huibenguan.android.analytics.NetworkChangeListener;
import com.ximalaya.huibenguan.android.container.Navigator;
import com.ximalaya.huibenguan.android.container.helper.WebViewChoosePicTask;
import com.ximalaya.huibenguan.android.container.logout.LogoffWebFragment;
import com.ximalaya.huibenguan.android.model.Store;
import com.ximalaya.huibenguan.android.offline.CacheFile;
import com.ximalaya.huibenguan.android.offline.H5OfflineManager;
import com.ximalaya.huibenguan.android.schema.SchemaController;
import com.ximalaya.huibenguan.android.schema.SchemaController2;
import com.ximalaya.huibenguan.android.share.WebViewShareTask;
import com.ximalaya.huibenguan.android.tool.ClipboardUtils;
import com.ximalaya.huibenguan.android.tool.DeviceUtils;
import com.ximalaya.huibenguan.android.tool.PageLoadTracker;
import com.ximalaya.huibenguan.android.tool.PermissionGuideDialogs;
import com.ximalaya.huibenguan.android.tool.TaskExecutor;
import com.ximalaya.huibenguan.android.tool.ToastUtilKt;
import com.ximalaya.huibenguan.android.web.env.WebEnvironment;
import com.ximalaya.huibenguan.android.web.jsbridge.WebJsBridge;
import com.ximalaya.ting.android.baselibrary.WxConfig;
import com.ximalaya.ting.android.hybridview.HybridContainerHelper;
import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.JsSdkBridge;
import com.ximalaya.ting.android.hybridview.JsSdkWebChromeClient;
import com.ximalaya.ting.android.hybridview.JsSdkWebViewClient;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.ScrollWebView;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.page.PageStackManager;
import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;
import com.ximalaya.ting.android.hybridview.view.tipview.DefaultPageTipView;
import com.ximalaya.ting.android.hybridview.view.tipview.TipView;
import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.android.opensdk.jspay.LifecycleCallback;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.cocos.CocosBridge;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;
import com.ximalaya.ting.kid.domain.ActionKeys;
import com.ximalaya.ting.kid.baseutils.UrlRewriter;
import com.ximalaya.huibenguan.android.interceptor.UrlRewriterChain;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceManager;
import com.ximalaya.ting.kid.domain.service.VipManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses supply the page URL and the initial title. The class implements the hybrid container
 * and JS-pay fragment contracts, so the JsSdk clients, the pay bridge and the page-stack manager
 * can drive it.
 */
public abstract class AbstractWebViewFragment extends AppBaseFragment
        implements BackPressHandler, IHybridContainer, IWebFragment {

    /**
     * A single CorsHelper instance is shared by the "jscall" and "jspay" bridges, so both use the
     * same lazily built rewriter.
     */
    private final CorsHelper corsHelper = new CorsHelper();

    /**
     * Checked before picture upload and requested with request code 8.
     */
    private static final String[] cameraPermissions = new String[] {
            Manifest.permission.CAMERA
    };
    /**
     * Checked before the file chooser (request code 7) and before sharing (request code 6).
     */
    private static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ViewGroup webViewContainer;
    protected WebView webView;
    protected AccountService accountManager;

    private TipView tipView;
    /**
     * Registrable hosts that have already received the cookie set. setCookiesForUrl skips any host
     * in this set, and the account listener clears it so that cookies are written again after
     * login.
     */
    private Set<String> cookieDomains;
    /**
     * Maps request URLs to offline module entries. It stays null when H5 offline mode is disabled,
     * so every lookup guards against null.
     */
    private HashMap<String, CacheFile> offlineResources;

    /**
     * Reset in onPageStarted and set by the SSL and load error callbacks. onPageFinished reads it
     * to choose between reporting the load time and calling onPageError.
     */
    private boolean pageError;
    /**
     * Set to this in onCreateView; handleLogoffResult checks its runtime type to decide whether
     * logoff handling applies.
     */
    private Fragment hostFragment;

    /**
     * Pending result callback for a page file input. It must be answered exactly once, with URIs
     * or null, so every path that resolves it also clears it.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private ActivityResultLauncher<String> pickImageLauncher;
    /**
     * Share or upload arguments kept across an asynchronous permission request, so that
     * onRequestPermissionsResult can resume the action with the same values.
     */
    private String pendingShareTitle;
    private String pendingShareLink;
    /**
     * Guide dialog shown when the storage permission is permanently denied; onDestroy dismisses it
     * if it is still visible.
     */
    private DialogFragment permissionDialog;

    /**
     * Activity-result launchers must be registered before the fragment is started, so the picker
     * is registered here, before super.onCreate, rather than when a page opens a file input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> deliverFileChooserResult(uri)
        );
        super.onCreate(savedInstanceState);
        cookieDomains = new HashSet<>();
        // Both receivers are registered on the host activity, and onDestroy unregisters them in
        // the matching call.
        activity.registerReceiver(cocosReceiver,
                new IntentFilter(CocosBridge.getExitAction()));
        activity.registerReceiver(noopReceiver,
                new IntentFilter(CocosBridge.getUpdateChildInfoAction()));
    }

    /**
     * Hands the picked image, or null when the user cancelled, to the pending file chooser
     * callback. It then clears the field so that a later result cannot answer the same request
     * twice.
     */
    private void deliverFileChooserResult(Uri uri) {
        ValueCallback<Uri[]> callback = fileChooserCallback;
        if (callback == null) return;
        if (uri != null) {
            callback.onReceiveValue(new Uri[] { uri });
        } else {
            callback.onReceiveValue(null);
        }
        fileChooserCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // handleLogoffResult uses this reference to detect the logoff subclass at runtime.
        hostFragment = this;
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    private View rootView;

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreate. Unregistering a receiver that was never
        // registered throws, so the two methods must stay symmetric.
        activity.unregisterReceiver(cocosReceiver);
        activity.unregisterReceiver(noopReceiver);
        if (pickImageLauncher != null) {
            pickImageLauncher.unregister();
        }
        if (permissionDialog != null && permissionDialog.isVisible()) {
            permissionDialog.dismissAllowingStateLoss();
            permissionDialog = null;
        }
        // Listeners are told about destruction before the base class tears down.
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onDestroy(this);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onResume();
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onStart();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onStop();
            }
        }
        super.onStop();
        // After the base onStop runs, the page is told it is hidden through
        // window.nativeCallBack.onHide('').
        dispatchNativeEvent("onHide");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last visibility sent to listeners, so they are notified only when the value actually
     * changes. Because it starts false, an initial false hint produces no event.
     */
    private boolean visibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lifeCycleListeners != null
                && visibleToUser != isVisibleToUser) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.visibleToUserChanged(isVisibleToUser);
            }
        }
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onConfigurationChanged(newConfig);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // The page receives onShow_callback on resume only after it has opted in through
        // enablePageResumingNotification on the "native" bridge.
        if (pageResumeNotify) {
            dispatchNativeEvent("onShow_callback");
        }
    }

    /**
     * @return 获取h5地址
     */
    protected abstract String getPageUrl();

    /**
     * Title shown by the fragment. A non-empty value stops onReceivedTitle from replacing it with
     * titles that parse as URLs.
     */
    private String pageTitle = null;
    private boolean pageResumeNotify = false;
    /**
     * 页面开始加载网页的时间
     */
    private long pageStartTime = 0;
    /**
     * Tracks page-view and visible-time timing across onPageStarted, shouldOverrideUrlLoading,
     * onPageFinished and onDestroyView.
     */
    private final PageLoadTracker pageMonitor = new PageLoadTracker();

    private VipManager.VipListener vipListener = new VipManager.VipListener() {
        @Override
        public void onVipAuthorizationChanged(Account account) {

        }
    };

    /**
     * When true, shouldOverrideUrlLoading first offers each navigation to the JsSdk WebView
     * client.
     */
    private boolean useJsSdk = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a URL no views are looked up and webView stays null, so the WebView-dependent
        // paths must not run.
        if (!hasUrl()) {
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            // The "use_jssdk" argument must be set before onViewCreated, because configureWebView
            // captures it through the routing client.
            useJsSdk = args.getBoolean("use_jssdk", false);
        }
        webViewContainer = (ViewGroup) inflateNoDataView(R.id.webViewContainer);
        webView = (WebView) inflateNoDataView(R.id.web_view);
        loadingView = inflateNoDataView(R.id.grp_web_loading);
        accountManager = getDomainComponent().getAccountService();
        configureWebView();
        // The string returned by the subclass hook becomes the stored page title and is shown
        // immediately.
        pageTitle = inflateNetworkErrorView();
        setTitle2(pageTitle);
        // Subclasses that return false from shouldLoadOnCreate must call loadCurrentUrl themselves
        // later.
        if (shouldLoadOnCreate()) {
            loadCurrentUrl();
        }
    }

    protected abstract String inflateNetworkErrorView();

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    /**
     * Runs for the WebView found in the layout and again in loadCurrentUrl when a new WebView is
     * created after onDestroyView. Settings, bridges, clients and cookies are therefore reapplied
     * to each instance.
     */
    private void configureWebView() {
        webView.getSettings().setSavePassword(false);
        // Removes JavaScript interfaces registered under these names, so pages can reach only the
        // three bridges added below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // The offline map is built once per configuration; an empty or null map means every
        // request goes to the network.
        if (H5OfflineManager.INSTANCE.isEnabled()) {
            offlineResources = H5OfflineManager.INSTANCE.buildFileMap();
        }
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        pageMonitor.recordLoadDuration();
        if (webView.getX5WebViewExtension() != null) {
            Logger2.info(tag2, "x5 loaded!");
        }
        webView.addJavascriptInterface(payBridge, "jspay");
        // The "jscall" bridge is kept in jsInterface. onBackPressed2 reads its closed state, and
        // the account listener uses it to push VIP changes to the page.
        webView.addJavascriptInterface(jsInterface = new WebJsBridge(this) {
            @Override
            protected void onBuyVipRequested() {
                Navigator.INSTANCE.goToLogin();
            }

            @JavascriptInterface
            public String convertCorsUrl(String url) {
                return AbstractWebViewFragment.this.getCorsHelper().convertCorsUrl(url);
            }

            // When the user is logged in, the page receives the VIP change; otherwise
            // onBuyVipRequested sends the user to the login screen.
            @Override
            protected void onLoginRequested() {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "-----initWebView checkLoginThenNotify " + getRepo().hasLogin());
                if (getRepo().hasLogin()) {
                    jsInterface.sendVipChange(AbstractWebViewFragment.this);
                } else {
                    onBuyVipRequested();
                }
            }
        }, "jscall");
        webView.addJavascriptInterface(new NativeInterface(), "native");
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is turned on only when the application is built
            // debuggable.
            if (0 != (getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 1024 * 1024 * 10 gives a 10 MiB application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        settings.setDatabasePath(getContext().getCacheDir().getAbsolutePath() + "/localStorage.db");
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setCacheMode(-1);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setStandardFontFamily("font_fzzy");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // wideViewport defaults to true; setWideViewportEnabled affects only WebViews configured
        // after it is called.
        if (wideViewport) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        // The user agent must be set before the first load, so it runs here before the clients are
        // installed and before loadCurrentUrl.
        applyUserAgent(settings);
        webView.setWebViewClient(new WebViewClient() {
            // JsSdk callbacks are forwarded through this delegate. assetPrefix marks request URLs
            // that are served from the APK assets instead of the network.
            private JsSdkWebViewClient jsSdkClient = new JsSdkWebViewClient(AbstractWebViewFragment.this);
            String assetPrefix = "/android_asset_font/";
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onPageStarted");
                pageMonitor.reportPageView(webView, url);
                lastLoadUrl = url;
                pageError = false;
                // Start of the load-time measurement that onPageFinished reports.
                pageStartTime = SystemClock.elapsedRealtime();
                if (jsSdkClient != null) {
                    jsSdkClient.onPageStarted(webView, url, bitmap);
                }
            }

            @Override
            public void onReceivedSslError(WebView webview, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler aborts the load, and the error flag makes onPageFinished
                // call onPageError instead of reporting a load time.
                sslErrorHandler.cancel();
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onReceivedSslError ");
                pageError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                pageMonitor.markVisibleStart();

                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------should Override Url Loading. url "+ url);
                SchemaController schemaController = new SchemaController();
                // Matchers are tried in order and the first match wins: JsSdk, statistics scheme,
                // H5 load event, app scheme, kid scheme, the Alipay scheme, the WeChat pay scheme,
                // and finally the default. Returning true stops the WebView from loading the URL.
                if (useJsSdk && tryJsSdkOverride(webView, url)) {
                    return true;
                }

                if (JsSdkWebViewClient.handleStatisticsScheme(url)) {
                    return true;
                }
                // H5 load-event URLs are signals, not pages, so they are consumed after calling
                // onPageSuccess.
                if (SchemaController2.isH5LoadEvent(activity, url)) {
                    UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onPageSuccess ");
                    onPageSuccess();
                    return true;
                } else if (schemaController.isAppSchemeUrl(url)) {
                    // For app-scheme URLs the handler's own result decides whether the WebView
                    // still loads the URL.
                    return schemaController.handleAction(false, activity, url);
                } else if (SchemaController2.isItingKidUrl(url)) {
                    UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "-----should 000");
                    SchemaController2.handleScheme(activity, url);
                    return true;
                } else {
                    UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "-----should 111");
                    if (handleAlipayScheme(url)) {
                        return true;
                    } else if (handleWeixinPay(url)) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                }
            }

            // A JsSdk client that throws is treated as not handling the URL, so routing continues
            // with the next matchers.
            private boolean tryJsSdkOverride(WebView webView, String url) {
                if (jsSdkClient == null) {
                    return false;
                }
                try {
                    return jsSdkClient.shouldOverrideUrlLoading(webView, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;

            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onPageFinished:" + url);
                AbstractWebViewFragment.this.hideWebLoading(webView, url);
                pageMonitor.onPause();
                // Load time runs from onPageStarted to now and counts as offline when the finished
                // URL is a key in the offline map. For example, a start at 1000 ms and a finish at
                // 1850 ms reports 850.
                if (!pageError) {
                    Long pageLoadCost = SystemClock.elapsedRealtime() - pageStartTime;
                    reportPageLoadCost(pageLoadCost, offlineResources != null && offlineResources.containsKey(url));
                }
                if (pageError) {
                    UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onPageError ");
                    onPageError();
                }
                // Config preloading for the cocos module starts only after the user has agreed to
                // the policy.
                if (MainApplication.Companion.getInstance().isAgreePolicy()) {
                    CocosBridge.INSTANCE.preloadConfig();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onReceivedError ");
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                pageError = true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onReceivedError2 ");
                super.onReceivedError(webView, i, s, s1);
                // From API 23 (M) on, this legacy overload does not flag errors, so only the
                // request-based overload marks the page as failed there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                pageError = true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "拦截--:" + s);
                // The asset path is the text after the prefix. For example,
                // ".../android_asset_font/fonts/a.ttf" opens "fonts/a.ttf" from the assets. If
                // there is no context or the open fails, the request falls through to the offline
                // lookup.
                if (s != null && s.contains(assetPrefix)) {
                    try {
                        String assetPath = s.substring(s.indexOf(assetPrefix)+assetPrefix.length(), s.length());
                        if (getContext() != null) {
                            AssetManager assetManager = getContext().getAssets();
                            return new WebResourceResponse("application/octet-stream", "UTF-8", assetManager.open(assetPath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Offline hits need an exact URL key, and the module file is resolved by name,
                // module, version and hash. When that file is missing or cannot be opened, the
                // request goes to the network.
                if (offlineResources != null && offlineResources.containsKey(s)) {
                    CacheFile cacheFile = offlineResources.get(s);
                    File moduleFile = H5OfflineManager.INSTANCE.getModuleFile(cacheFile.getFileName(), cacheFile.getModuleName(), cacheFile.getVersion(), cacheFile.getHash());
                    if (moduleFile != null && moduleFile.exists()) {
                        UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "拦截-匹配:" + s + "  " + moduleFile.getAbsolutePath());
                        try {
                            FileInputStream fis = new FileInputStream(moduleFile);
                            Map<String, String> header = new HashMap<>();
                            // Offline responses add an allow-any-origin header so that pages
                            // served from other origins can still read them.
                            header.put("Access-Control-Allow-Origin", "*");
                            return new WebResourceResponse(cacheFile.getMimeType(), "UTF-8", 200, "OK", header, fis);
                        } catch (FileNotFoundException e) {
                            UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "拦截-匹配异常" + e.getMessage());
                            e.printStackTrace();
                        }

                    }
                }
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "拦截-远程:" + s);
                return super.shouldInterceptRequest(webView, s);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            private JsSdkWebChromeClient jsSdkChromeClient = new JsSdkWebChromeClient(AbstractWebViewFragment.this);

            // Every prompt is first checked for a logoff result, then offered to the JsSdk Chrome
            // client; only if the JsSdk client declines does the default prompt handling run.
            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
                handleLogoffResult(s);
                return jsSdkChromeClient.onJsPrompt(webView, s, s1, s2, jsPromptResult) || super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
            }

            private void handleLogoffResult(String s) {
                // Applies only when the fragment is a LogoffWebFragment; other pages pass through
                // unchanged.
                if (!(hostFragment instanceof LogoffWebFragment)) return;

                // A prompt message ending in "success" hides the back button and adds an enabled
                // back callback that consumes back presses. It also clears the stored login and
                // logs out, so the user cannot return to the account page.
                if (!TextUtils.isEmpty(s) && s.endsWith("success")) {
                    rootView.findViewById(R.id.hbBack).setVisibility(View.GONE);

                    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            setEnabled(true);
                        }
                    };
                    requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

                    Store.Login.INSTANCE.cleanAll();
                    ServiceManager.getInstance().getAccountManager().logout();
                } else {
                    rootView.findViewById(R.id.hbBack).setVisibility(View.VISIBLE);

                    // Any other prompt message restores the back button and adds a disabled
                    // callback, which leaves back handling unchanged. Each call adds a new
                    // callback, tied to the view lifecycle.
                    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
                        @Override
                        public void handleOnBackPressed() {
                            setEnabled(false);
                        }
                    };
                    requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------onReceivedTitle title " + title);
                // Titles are skipped when the subclass disables title updates or when the title is
                // empty.
                if (!canUpdateTitle() || TextUtils.isEmpty(title)) {
                    return;
                }

                postTask(() -> {
                    try {
                        // If the title parses as a URL, it replaces the title only when none is
                        // stored yet. A normal title such as "Home" fails to parse and is always
                        // shown.
                        new URL(title);
                        if (TextUtils.isEmpty(pageTitle)) {
                            setTitle2(title);
                        }
                    } catch (Throwable t) {
                        setTitle2(title);
                    }
                });
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (getContext() == null) return false;
                // The callback is stored before any permission request, so both the grant path
                // (code 7) and the deny path can resolve it.
                fileChooserCallback = filePathCallback;
                if (!EasyPermissions.hasPermissions(getContext(), storagePermissions)) {
                    EasyPermissions.requestPermissions(
                            AbstractWebViewFragment.this,
                            "", 7,
                            storagePermissions);
                } else {
                    openImagePicker();
                }
                // Returning true tells the WebView that the fragment owns the callback and will
                // answer it later.
                return true;
            }
        });

        // When logged out, all cookies are cleared first, so no token from an earlier session
        // stays in the WebView.
        if (!getRepo().hasLogin()) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
        }
        // Cookies go to the fixed host and to the page URL; setCookiesForUrl ignores hosts outside
        // the fixed domain and hosts already handled.
        setCookiesForUrl("https://m.audiobooks.example");
        setCookiesForUrl(getPageUrl());
    }

    private boolean handleWeixinPay(String url) {
        FragmentActivity activity = getActivity();
        // Only WeChat pay URLs with an attached activity are handled here. Both the SDK check and
        // the package lookup must fail before the app is treated as missing.
        if (!TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay?") && activity != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(MainApplication.Companion.getInstance(), WxConfig.appId);
            if (!api.isWXAppInstalled() && !DeviceUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                UtilToast.INSTANCE.show(getString(R.string.we_chat_not_install_alert_in_pay_scene), Toast.LENGTH_SHORT);
                // Without WeChat, the WebView steps back off the page that triggered the payment.
                webView.goBack();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            // The URL is consumed whether or not WeChat opened, so the WebView never tries to load
            // the scheme itself.
            return true;

        } else return false;
    }

    protected void hideWebLoading(WebView webView, String url) {
        // Posted to the UI thread because client callbacks may arrive elsewhere. The view may be
        // gone by then, so it is null-checked.
        postTask(new Runnable() {
            @Override
            public void run() {
                View rootView = AbstractWebViewFragment.this.getView();
                if (rootView != null) {
                    rootView.findViewById(R.id.grp_web_loading).setVisibility(View.GONE);
                }
            }
        });
    }

    private void reportPageLoadCost(Long pageLoadCost, Boolean isOffline) {
        String pageUrl = getPageUrl();
        String loadHistory = Store.Config.INSTANCE.getH5FirstLoad();
        // The history is one concatenated string of URLs, so firstOpen is "1" when the page URL is
        // not yet contained in it. For example, an empty history with page P reports "1" and
        // stores "P"; the next load of P reports "0".
        boolean loaded = !loadHistory.contains(pageUrl);


        new XMTraceApi.EventBuilder()
                .click(32739)
                .addParam("Offline", isOffline ? "1" : "0")
                .addParam("urlAddress", getPageUrl())
                .addParam("h5LoadingDuration", pageLoadCost.toString())
                .addParam("firstOpen", loaded ? "1" : "0")
                .send();
        Store.Config.INSTANCE.setH5FirstLoad(loadHistory + pageUrl);
        UtilLog.INSTANCE.d(tag2, "--pageLoadCost:" + pageLoadCost + " offline:" + isOffline + " firstload:" + loaded);
    }

    /**
     * Fields read by configureWebView and the load paths. lastLoadUrl tracks the last URL started
     * or loaded, for getWebViewLastLoadUrl.
     */
    private boolean wideViewport = true;
    private boolean urlLoaded = false;
    private String lastLoadUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view_new;
    }

    @Override
    public boolean canUpdateUi() {
        return true;
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onReadyHook() {
        loadCurrentUrl();
    }

    protected void loadCurrentUrl() {
        // onDestroyView nulls webView, so a later load builds a new WebView, configures it and
        // adds it to the container at full size.
        if (webView == null) {
            webView = new WebView(activity);
            configureWebView();
            webViewContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        try {
            noOp();
            // lastLoadUrl is set before loading so getWebViewLastLoadUrl is correct before
            // onPageStarted runs.
            lastLoadUrl = getPageUrl();
            webView.loadUrl(lastLoadUrl);
            UtilLog.INSTANCE.d(tag2, "------loadPage url " + getPageUrl());
            // The account listener is registered once a load has been attempted, and onDestroyView
            // removes it. Load failures are only logged, and urlLoaded stays false.
            getRepo().addAccountListener(accountListener);
            urlLoaded = true;
        } catch (Exception e) {
            try {
                XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                        .put("logType", "webview")
                        .put("method", "loadPage").put("msg", getPageUrl() + ":" + e));
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    protected CorsHelper getCorsHelper() {
        return corsHelper;
    }

    /**
     * Gives the page, for a resource it cannot fetch across origins itself, the URL that the app's
     * own HTTP client fetches (the carrier rewrite of UrlRewriterChain).
     */
    protected static class CorsHelper {
        private UrlRewriter rewriter;

        /**
         * Bridge methods may run off the main thread, so creation of the rewriter is synchronized
         * to keep to one instance.
         */
        public synchronized String convertCorsUrl(String url) {
            if (rewriter == null) {
                rewriter = new UrlRewriterChain();
            }
            return rewriter.rewrite(url);
        }
    }

    protected void setWideViewportEnabled(Boolean wideViewport) {
        this.wideViewport = wideViewport;
    }

    /**
     * Appends app markers to the WebView's default user agent, plus an optional suffix after ";".
     * For example, version "1.2" and environment id "1" end the string with
     * "xmly(huiben)/1.2/android_1".
     */
    private void applyUserAgent(WebSettings settings) {
        AppConfig config = WebEnvironment.getInstance(getApp()).getConfig();
        StringBuilder builder = new StringBuilder();
        builder.append(settings.getUserAgentString());
        builder.append(" qimiaohuibenguan_v ");
        builder.append(config.getAppInfo().getVersion() + " ");
        builder.append("xmcat_huibenguanApp ");
        builder.append(" ");
        builder.append("xmly(huiben)/");
        builder.append(config.getAppInfo().getVersion());
        builder.append("/android_");
        builder.append(config.getEnvId());
        String suffix = getUserAgentSuffix();
        if (TextUtils.isEmpty(suffix)) {
            settings.setUserAgentString(builder.toString());
        } else {
            settings.setUserAgentString(builder.toString() + ";" + suffix);
        }
    }

    /**
     * Subclasses override this to extend the user agent; an empty result leaves it unchanged.
     */
    protected String getUserAgentSuffix() {
        return "";
    }



    @Override
    protected boolean needsReady() {
        return false;
    }

    public void onPageError() {
    }

    public void onPageSuccess() {

    }

    @Override
    public void onCompPageLoaded() {

    }

    @Override
    public void postMessage(String s) {

    }


    @Override
    public boolean setInjectJavaScript(boolean inject) {
        return inject;
    }

    @Override
    public void setLifecycleCallback(LifecycleCallback lifecycleCallback) {

    }

    @Override
    public void setOnScrollListener(ScrollWebView.OnScrollListener onScrollListener) {

    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String s) {
        return false;
    }

    @Override
    public void startPageForResult(Intent intent, IHybridContainer.PageCallback pageCallback) {

    }

    /**
     * Synchronized because the initial setup and the account listener both call it. Each ";"
     * segment of the cookie header becomes one cookie.
     */
    private synchronized void setCookiesForUrl(String url) {
        UtilLog.INSTANCE.d(tag2, "-----setCookie url " + url);
        String[] cookies = buildCookieHeader().split(";");
        String host = extractHost(url);
        // Hosts outside the fixed domain, and URLs that fail to parse, get no cookies.
        if (host != null && host.contains("audiobooks.example")) {
            try {
                String[] hostParts = host.split("\\.");
                // Keeps the last two labels with a leading dot. For example, a four-label host
                // becomes ".label3.label4"; a two-label host stays unchanged.
                if (hostParts.length >= 3) {
                    host = "." + hostParts[hostParts.length - 2] + "." + hostParts[hostParts.length - 1];
                }
            } catch (Exception e) {
                Logger2.error(tag2, e);
            }
            // One write per registrable host until cookieDomains is cleared.
            if (cookieDomains.contains(host)) return;
            cookieDomains.add(host);
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(true);
            // Every cookie is scoped to the fixed parent domain with path "/", so all its
            // subdomains share it.
            for (String cookie : cookies) {
                cookieManager.setCookie(host, cookie + ";domain=.audiobooks.example;path=/;");
            }
            // From API 21 (Lollipop) on, flush persists the cookies; older versions use
            // CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    private String extractHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * 是否需要展示标题
     */
    protected boolean canUpdateTitle() {
        return true;
    }

    private boolean hasUrl() {
        return !TextUtils.isEmpty(getPageUrl());
    }

    /**
     * Builds the ";"-separated cookie string that setCookiesForUrl splits. A value containing ";"
     * would therefore split into separate cookies.
     */
    private String buildCookieHeader() {
        StringBuilder sb = new StringBuilder();

        AppConfig config = WebEnvironment.getInstance(getApp()).getConfig();
        // For example, environment id "1" gives "1&_device=android&<deviceId>&<version>".
        sb.append(config.getEnvId()).append("&_device=").append("android")
                .append("&").append(config.getAppInfo().getDeviceId()).append("&").append(config.getAppInfo().getVersion());
        sb.append(";");

        sb.append("channel=").append(config.getAppInfo().getChannel());
        sb.append(";");

        final String manufacturer = DeviceUtils.getManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            sb.append("manufacturer=").append(manufacturer);
            sb.append(";");
        }
        sb.append("impl=").append(config.getAppInfo().getImpl());
        sb.append(";");

        // The token segment is added only when an account exists, so logged-out pages get the
        // device cookies alone.
        if (getRepo().getCurrentAccount() != null) {
            sb.append(config.getEnvId())
                    .append("&_token=").append(getRepo().getCurrentAccount().getId())
                    .append("&").append(getRepo().getCurrentAccount().getBasicInfo().token);
            sb.append(";");
        }

        // The preview flag needs both the permission and the active preview mode.
        if (getRepo().hasPreviewPermission() && getRepo().isPreviewMode()) {
            sb.append("xxm_preview=1").append(";");
        }

        getRepo().getCurrentAccount();
        // the cookies carry the login token, so only the event is logged
        UtilLog.INSTANCE.d(tag2, "------getCommonCookies");
        return sb.toString();
    }

    /**
     * Requires a current account; it reads its id directly.
     */
    @Override
    public long getUid() {
        return getRepo().getCurrentAccount().getId();
    }

    @Override
    public String getDeviceToken() {
        return WebEnvironment.getInstance(getApp()).getClientInfo().getDeviceToken();
    }

    @Override
    public String getFakeToken() {
        return null;
    }

    @Override
    public boolean hasLogined() {
        return getRepo().hasLogin();
    }

    private String shareWebUrl;
    private String backPressCallback;

    @Override
    public TitleViewInterface getTitleView(){
        return null;
    }

    @Override
    public boolean onBackPressed2() {
        // Listener results are ignored here. Unlike consumeBackPress, a listener cannot stop the
        // WebView from going back.
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onBack();
            }
        }

        if (jsInterface == null) return false;
        UtilLog.INSTANCE.d(tag2, "------onBackPressed jsInterface " + jsInterface.isClosed() + " canGoBack " + webView.canGoBack());
        // While the "jscall" bridge does not report the page closed, back first walks the WebView
        // history.
        if (!jsInterface.isClosed()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        // false lets the host handle the back press, for example by closing the screen.
        return false;
    }

    protected void dispatchNativeCallback(String action, String param){
        // Posted because loadUrl must run on the UI thread, and callers include bridge methods on
        // other threads.
        postTask(() -> sendNativeCallback(action, param));
    }

    private void sendNativeCallback(String action, String param) {
        // escape the argument so it cannot leave the quoted JS string
        String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
        // The action is inserted without escaping. For example, action "onHide" with param "" runs
        // "javascript:window.nativeCallBack.onHide('')"; a null param becomes the literal 'null'.
        String jsCode = "javascript:window.nativeCallBack." + action + "('" + safeParam + "')";
        getWebView().loadUrl(jsCode);
    }

    private String closeAction;

    /**
     * Sends an event with an empty parameter through the same callback path.
     */
    protected void dispatchNativeEvent(String s) {
        dispatchNativeCallback(s, "");
    }

    @Override
    public void onDestroyView() {
        pageMonitor.onStop();
        // Stops and destroys the WebView, then nulls it so loadCurrentUrl knows to create a new
        // one.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        VipManager.getInstance().removeVipListener(vipListener);
        getRepo().removeAccountListener(accountListener);
        super.onDestroyView();
    }

    @Override
    public Fragment getAttachFragment() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes match the calls in this class: 6 for share storage, 7 for file-chooser
        // storage and 8 for camera. A result value of 0 is PackageManager.PERMISSION_GRANTED.
        switch (requestCode) {
            case 0: {
                if (grantResults[0] == 0) {
                    Navigator.INSTANCE.handleActivity(activity);
                } else {
                    ToastUtilKt.showToast(activity.getString(R.string.permission_deny_perm_read_sdcard), activity, 0);
                }
                break;
            }
            // Resumes the share with the title and link stored before the request.
            case 6: {
                if (grantResults[0] == 0) {
                    launchShareTask(pendingShareTitle, pendingShareLink);
                } else {
                    List<String> perms = new ArrayList<>();
                    perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // A permanent denial shows a guide to settings, kept in permissionDialog so
                    // onDestroy can dismiss it.
                    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            permissionDialog = PermissionGuideDialogs.showPermissionGuide(
                                    activity,
                                    getString(R.string.open_storage_fail),
                                    getString(R.string.open_permission, getString(R.string.permission_storage)));
                        }
                    } else {
                        // Otherwise the share asks again, repeating until the user grants or
                        // permanently denies.
                        shareWithPermission(pendingShareTitle, pendingShareLink);
                    }
                }
                break;
            }
            case 7: {
                if (grantResults[0] == 0) {
                    openImagePicker();
                } else {
                    ToastUtilKt.showToast(activity.getString(R.string.permission_deny_perm_read_sdcard), activity, 0);
                    // A denial answers the file input with null so the page's picker is not left
                    // waiting.
                    ValueCallback<Uri[]> callback = fileChooserCallback;
                    if (callback != null) {
                        callback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }
                break;
            }
            case 8: {
                if (grantResults[0] == 0) {
                    startPictureUpload();
                } else {
                    ToastUtilKt.showToast(activity.getString(R.string.permission_deny_perm_camera), activity, 0);
                }
                break;
            }
        }
    }

    /**
     * Exposed to pages as "jspay". Each JavaScript entry point delegates to the AbstractJsPay
     * logic and passes this fragment as the IWebFragment.
     */
    protected AbstractJsPay payBridge = new AbstractJsPay() {

        @JavascriptInterface
        public void autoRenew(String payType, String args) {
            autoRenew(payType, args, AbstractWebViewFragment.this);
        }

        @JavascriptInterface
        public void appPay(String payType,String args) {
            appPay(payType, args, AbstractWebViewFragment.this);
        }


        // Gives pay pages the same CORS URL conversion as the "jscall" bridge.
        @JavascriptInterface
        public String convertCorsUrl(String url) {
            return AbstractWebViewFragment.this.getCorsHelper().convertCorsUrl(url);
        }

        @Override
        public void autoRenew(String payType, String args, IWebFragment fragment) {
            super.autoRenew(payType, args, fragment);
        }

        @JavascriptInterface
        public void notifyVipStateChanged() {

        }
    };

    private WebJsBridge jsInterface;
    private AccountService.AccountListener accountListener = new AccountService.AccountListener() {
        @Override
        public void onAccountChanged() {
            // Only logins trigger a refresh; account changes while logged out do nothing here.
            if (getRepo().hasLogin()) {
                postTask(() -> reloadAfterAccountChange());
            }
        }

        private void reloadAfterAccountChange() {
            // Clearing the host set forces setCookiesForUrl to write cookies carrying the new
            // token. The page is then told about the VIP change.
            cookieDomains.clear();
            setCookiesForUrl("https://app.audiobooks.example");
            jsInterface.sendVipChange(AbstractWebViewFragment.this);
        }
    };

    /**
     * When the exit action for the cocos module is broadcast, the page receives backFromCocos.
     */
    private BroadcastReceiver cocosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchNativeEvent("backFromCocos");
        }
    };

    private BroadcastReceiver noopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Opens any URL starting with "alipay" externally. When no app handles it, startActivity
     * throws and a dialog offers the download page. A matching URL is always consumed.
     */
    private boolean handleAlipayScheme(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("alipay")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.tip_check_alipay)
                        .setPositiveButton(R.string.install_now, this::openAlipayDownloadPage)
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return true;
        }
        return false;
    }

    private void openAlipayDownloadPage(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://d.alipay.com");
        startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onPause() {
        if (lifeCycleListeners != null) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                listener.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public String getWebViewLastLoadUrl() {
        return lastLoadUrl;
    }

    private Component component;
    private View loadingView;

    @Override
    public void setJSBridgeStatus(boolean status){
        // Status calls before setJsReady are dropped, because the page script is not ready yet.
        if (jsReady) {
            if (status) {
                JsSdkBridge.instance().loadJavascript(this, "javascript:window.YA._setStatus(true)");
            } else {
                JsSdkBridge.instance().loadJavascript(this, "javascript:window.YA._setStatus(false)");
            }
        }
    }

    @Override
    public boolean isCanGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean isCanGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBack() {
        if (isCanGoBack() && webView != null) {
            component = null;
            // Going back loads an earlier page, which must signal readiness again, so jsReady and
            // the component are reset.
            jsReady = false;
            webView.goBack();
        }
    }

    @Override
    public void goForward() {
        if (isCanGoForward() && webView != null) {
            component = null;
            webView.goForward();
        }
    }

    @Override
    public String getWebViewLoadedUrl() {
        return getWebView().getUrl();
    }

    /**
     * The set ignores duplicate registrations, and notification order is unspecified.
     */
    @Override
    public void registerLifeCycleListener(ILifeCycleListener lifeCycleListener) {
        lifeCycleListeners.add(lifeCycleListener);
    }

    @Override
    public void removeLifeCycleListener(ILifeCycleListener lifeCycleListener) {
        if (!lifeCycleListeners.isEmpty()) {
            lifeCycleListeners.remove(lifeCycleListener);
        }
    }

    @Override
    public Set<ILifeCycleListener> getLifeCycleListeners() {
        return lifeCycleListeners;
    }

    /**
     * Falls back to closing the page when neither a listener nor the WebView history consumes the
     * back press.
     */
    @Override
    public void back(boolean animated) {
        if (consumeBackPress(animated)) return;
        close();
    }

    private boolean consumeBackPress(boolean animated) {
        // Listeners are asked only for animated backs, and the first one that returns true stops
        // the search.
        if (animated && !lifeCycleListeners.isEmpty()) {
            for (ILifeCycleListener listener : lifeCycleListeners) {
                if (listener.onBack()) return true;
            }
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void backWithPageKey(boolean animated, String pageKey) {
        if (TextUtils.isEmpty(pageKey)) {
            back(animated);
        } else {
            PageStackManager.popToTag(pageKey);
        }
    }

    @Override
    public void close() {
        // Removes this page from the page stack before finishing the host activity.
        PageStackManager.destroy(this);
        getActivityContext().finish();
    }

    @Override
    public FragmentActivity getActivityContext() {
        return getActivity();
    }

    @Override
    public boolean checkLifecycle() {
        return HybridContainerHelper.checkLifecycle(getAttachFragment());
    }

    /**
     * Created lazily on first request and added over the WebView container at full size.
     */
    @Override
    public TipView getTipView() {
        if (tipView == null) {
            tipView = new DefaultPageTipView(getContext(), false);
            webViewContainer.addView(tipView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return tipView;
    }

    @Override
    public void setTipView(TipView tipView) {
        this.tipView = tipView;
    }

    /**
     * Shared by all lifecycle forwarders and by consumeBackPress. Every forwarder tolerates the
     * set being empty.
     */
    private final Set<ILifeCycleListener> lifeCycleListeners = new HashSet<>();

    @Override
    public View getContentView() {
        return getView();
    }

    private boolean jsReady = false;

    /**
     * Routes the intent's data URI through the scheme handler; an intent without data fails.
     */
    @Override
    public NativeResponse startPage(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return NativeResponse.fail();
        }

        SchemaController2.handleScheme(getActivity(), uri.toString());
        return NativeResponse.success();
    }

    /**
     * Records the URL first, so getWebViewLastLoadUrl reflects it before loading starts.
     */
    @Override
    public void loadPage(String url) {
        lastLoadUrl = url;
        webView.loadUrl(url);
    }

    @Override
    public void setJsReady() {
        jsReady = true;
    }

    @Override
    public Component getComp() {
        return component;
    }

    /**
     * Runs on the shared executor with the title as the task's only parameter.
     */
    private void launchShareTask(String title, String link) {
        new WebViewShareTask((FragmentActivity) activity, webView, link)
                .executeOnExecutor(TaskExecutor.getInstance().getExecutor(), new String[] {
                        title
                });
    }

    @Override
    public String getCompPage() {
        return null;
    }

    /**
     * Opens the system content picker filtered to images; the result returns through
     * deliverFileChooserResult.
     */
    private void openImagePicker() {
        if (pickImageLauncher != null) {
            pickImageLauncher.launch("image/*");
        }
    }
    /**
     * Shares directly when storage is granted; otherwise requests storage with code 6, and
     * onRequestPermissionsResult resumes the share.
     */
    private void shareWithPermission(String title, String link) {
        if (!EasyPermissions.hasPermissions(getContext(), storagePermissions)) {
            EasyPermissions.requestPermissions(
                    AbstractWebViewFragment.this,
                    "",
                    6,
                    storagePermissions);
        } else {
            launchShareTask(title, link);
        }
    }

    /**
     * Needs both pending values to be non-empty. webChoosePicture stores them swapped: packageUrl
     * in the title field and info in the link field.
     */
    private void startPictureUpload() {
        final FragmentActivity activity = getActivity();
        if (activity == null
                || TextUtils.isEmpty(pendingShareTitle)
                || TextUtils.isEmpty(pendingShareLink)) {
            return;
        }
        new WebViewChoosePicTask(activity, pendingShareTitle, pendingShareLink, webView)
                .execute();
    }

    private void checkCameraThenUpload() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (EasyPermissions.hasPermissions(activity, cameraPermissions)) {
            startPictureUpload();
        } else {
            // Shows an explanation dialog before the system prompt. Confirming requests the camera
            // with code 8, and cancelling does nothing.
            ORTPermissionHelperKt.showPermissionDialog(
                    activity,
                    activity.getSupportFragmentManager(),
                    "CheckCameraPermission",
                    new PermissionTipInfo(
                            getString(R.string.ort_camera),
                            getString(R.string.ort_camera_tip),
                            R.drawable.ort_permission_ic_camera
                    ),
                    () -> {
                        // The lambdas return Unit.INSTANCE because the helper takes Kotlin
                        // function types.
                        EasyPermissions.requestPermissions(
                                this,
                                "",
                                8,
                                cameraPermissions
                        );
                        return Unit.INSTANCE;
                    },
                    true,
                    () -> Unit.INSTANCE
            );
        }
    }

    /**
     * Exposed to pages as "native". Its methods are called off the UI thread, so any view or title
     * change is posted with postTask.
     */
    private class NativeInterface {
        @JavascriptInterface
        public void showLoadingView() {
            UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------showLoadingView ");
            showLoadingView(false);
        }

        @JavascriptInterface
        public void showLoadingView(boolean clickable) {
            postTask(() -> setLoadingClickable(clickable));
        }

        private void setLoadingClickable(boolean clickable) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                // When clickable, the loading view takes taps itself instead of letting them pass
                // through.
                loadingView.setClickable(clickable);
            }
        }

        @JavascriptInterface
        public void hideLoadingView() {
            UtilLog.INSTANCE.d(AbstractWebViewFragment.this.tag2, "------hideLoadingView ");
            postTask(() -> setLoadingGone());
        }

        private void setLoadingGone() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @JavascriptInterface
        public void notifyAccountStateChanged() {
            getRepo().refreshAccount(null);
        }

        @JavascriptInterface
        public void showLoginView() {
            Navigator.INSTANCE.goToLogin();
        }

        @JavascriptInterface
        public void shareKids(String title, String link) {
            Logger2.info(tag2, title);
            pendingShareTitle = title;
            pendingShareLink = link;
            shareWithPermission(title, link);
        }

        @JavascriptInterface
        public void webShare(String shareInfo, String avatarUrl) {
            Logger2.info(tag2, shareInfo);
            pendingShareTitle = shareInfo;
            pendingShareLink = avatarUrl;
            shareWithPermission(shareInfo, avatarUrl);
        }

        /**
         * Starts the camera permission check, then the upload task, with the arguments stored
         * crosswise in the pending fields.
         */
        @JavascriptInterface
        public void webChoosePicture(String info, String packageUrl) {
            pendingShareTitle = packageUrl;
            pendingShareLink = info;
            checkCameraThenUpload();
        }

        @JavascriptInterface
        public void showTitleBar() {
            postTask(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void hideTitleBar() {
            postTask(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void enableSlideClose() {
            postTask(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void disableSlideClose() {
            postTask(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            UtilLog.INSTANCE.d(tag2, "closeWebView -->" + closeAction);
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            postTask(activity::finish);
        }

        /**
         * The action is stored and dispatched through the scheme handler at once; closeWebView
         * only logs it.
         */
        @JavascriptInterface
        public void setCloseAction(String action) {
            closeAction = action;
            UtilLog.INSTANCE.d(tag2, "setCloseAction --> " + action);
            if (getActivity() == null) {
                return;
            }
            postTask(() -> handleCloseAction());
        }

        private void handleCloseAction() {
            SchemaController2.handleScheme(getActivity(), closeAction);
        }

        private void toastMessage(String content) {
            showToast2(content);
        }

        @JavascriptInterface
        public void showToast(final String content) {
            postTask(() -> toastMessage(content));
        }

        @JavascriptInterface
        public void showDailyClickView() {

        }

        /**
         * Turns on the onShow_callback event that onResumeHook sends on each resume.
         */
        @JavascriptInterface
        public void enablePageResumingNotification() {
            pageResumeNotify = true;
        }

        @JavascriptInterface
        public void disablePageResumingNotification() {
            pageResumeNotify = false;
        }

        @JavascriptInterface
        public void showNativePay(String goodsId, String extra) {
        }

        @JavascriptInterface
        public void showUniversalPay(String goodsId, String extra) {
        }

        @JavascriptInterface
        public void showShareWebPage(String url) {
            postTask(() -> setShareUrl(url));
        }

        private void setShareUrl(String url) {
            shareWebUrl = url;
        }

        @JavascriptInterface
        public void setOnBackPressCallback(String callback) {
            backPressCallback = callback;
        }

        /**
         * Only type 1 sends the punch-info-changed local broadcast; other values are ignored.
         */
        @JavascriptInterface
        public void refreshPunchInfo(int type) {
            if (type == 1) {
                try {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ActionKeys.Companion.getHolder().getPunchInfoChangedAction()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Returns a JSON object with the channel and device fields; on any failure the page
         * receives an empty string.
         */
        @JavascriptInterface
        public String getClientInfo() {
            String userInfo = "";
            try {
                Map<String, Object> clientInfo = new HashMap<>();
                DeviceInfo deviceInfo = WebEnvironment.getInstance(activity).getClientInfo();
                String channelName = MainApplication.Companion.getInstance().getChannelId();
                clientInfo.put("channel", channelName);
                clientInfo.put("imei", deviceInfo.getImei());
                clientInfo.put("device_model", deviceInfo.getDeviceModel());
                clientInfo.put("device_software_version", deviceInfo.getSoftwareVersion());
                clientInfo.put("osversion", "" + deviceInfo.getOsVersion());
                userInfo = NetworkChangeListener.gson.toJson(clientInfo);
            } catch (Throwable e) {
            }
            return userInfo;
        }

        /**
         * hasLogin and deviceId are always included. The uid, nickname and avatar are empty
         * strings when logged out, and otherwise come from the account and the selected child. Any
         * exception yields an empty string.
         */
        @JavascriptInterface
        public String getUserInfo() {
            String userInfo = "";
            try {
                Map<String, Object> clientInfo = new HashMap<>();
                DeviceInfo deviceInfo = WebEnvironment.getInstance(activity).getClientInfo();
                AccountService accountService = getRepo();
                boolean isLogined = accountService.hasLogin();
                clientInfo.put("hasLogin", isLogined);
                clientInfo.put("deviceId", deviceInfo.getDeviceId());
                if (isLogined) {
                    Child child = accountService.getSelectedChild();
                    clientInfo.put("uid", accountService.getCurrentAccount().getId()+"");
                    clientInfo.put("nickname", child.getName());
                    clientInfo.put("avatar", child.getAvatar());
                } else {
                    clientInfo.put("uid", "");
                    clientInfo.put("nickname", "");
                    clientInfo.put("avatar", "");
                }
                userInfo = NetworkChangeListener.gson.toJson(clientInfo);
            } catch (Throwable e) {
            }
            return userInfo;
        }

        @JavascriptInterface
        public void getPlayingDuration(int albumId, long trackId, String param) {

        }

        @JavascriptInterface
        public void setTitle(final String title) {
            postTask(() -> setTitleOnUi(title));
        }

        /**
         * Storing pageTitle keeps URL-like titles from onReceivedTitle from replacing it later.
         */
        private void setTitleOnUi(String title) {
            pageTitle = title;
            UtilLog.INSTANCE.d(tag2, "-----setTitle " + title);
            setTitle2(title);
        }

        @JavascriptInterface
        public void copyText(String text) {
            postTask(() -> copyToClipboard(text));
        }

        private void copyToClipboard(String text) {
            ClipboardUtils.copyText(getContext(), text);
        }
    }
}

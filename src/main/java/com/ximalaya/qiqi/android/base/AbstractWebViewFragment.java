/*
 * Hosts a WebView that loads a subclass-supplied URL and lets page JavaScript call native code
 * through three bridge objects named "jspay", "jscall" and "native". onViewCreated stops early
 * when there is no URL; otherwise it looks up the views and calls initWebView, which sets up
 * settings, clients, bridges and login cookies before loadWebPage loads the URL and starts
 * listening for account changes. Bridge methods store page-chosen state (title, close action,
 * resume notification) in fields and pass UI work to post2. Native-to-page calls go through
 * callNativeCallback, and loadedDomains keeps each cookie domain from being written twice until
 * the next login.
 */
package com.ximalaya.qiqi.android.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talreto.common.android.lib.util.UtilLog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.qiqi.android.MainApplication;
import com.ximalaya.qiqi.android.analytics.JsonConverter;
import com.ximalaya.qiqi.android.container.ContainerRouter;
import com.ximalaya.qiqi.android.launcher.ActivityLauncher;
import com.ximalaya.qiqi.android.share.ShareLauncher;
import com.ximalaya.qiqi.android.tool.ClipboardHelper;
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper;
import com.ximalaya.qiqi.android.tool.ShareInfo;
import com.ximalaya.qiqi.android.web.bridge.JsBridge;
import com.ximalaya.qiqi.android.web.env.WebEnv;
import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay;
import com.ximalaya.ting.android.opensdk.jspay.IWebFragment;
import com.ximalaya.ting.android.opensdk.jspay.LifecycleCallback;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.common.CocosActions;
import com.ximalaya.ting.kid.data.web.info.ClientInfo;
import com.ximalaya.ting.kid.data.web.info.DeviceInfo;
import com.ximalaya.ting.kid.domain.PunchActions;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountManager;
import com.ximalaya.ting.kid.domain.service.AccountSync;
import com.ximalaya.ting.kid.domain.service.VipManager;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the start URL and the initial title; the hooks shouldLoadWebPage,
 * shouldReceiveTitle and onPageFinished2 let them change loading and title behaviour.
 */
public abstract class AbstractWebViewFragment extends AppBaseFragment implements BackPressHandler, IWebFragment {


    /**
     * Set only inside initWebView. It stays null when there is no start URL, and onBackPressed2
     * then returns false.
     */
    private JsBridge jsBridge;


    private ViewGroup webContainer;
    protected WebView webView;
    private View loadingView;
    private String backPressCallback;
    /**
     * Cookie domains, such as ".kidsapp.example", that syncCookies has already written.
     * accountListener clears it so the next sync writes the new login token.
     */
    private Set<String> loadedDomains;
    private boolean urlLoaded = false;
    /**
     * Read only once, in initWebView, so setWideViewPort has an effect only if it is called before
     * onViewCreated.
     */
    private boolean wideViewPort = true;
    private String shareUrl;
    protected AccountManager accountManager;
    /**
     * Turned on and off by the page. When it is on, onPageResume tells the page through its
     * onShow_callback function.
     */
    private boolean resumeNotifyEnabled = false;
    private View rootView;

    /**
     * Set by the page's setCloseAction. It is read when the posted launch runs, not when it is
     * posted.
     */
    private String closeAction;
    /**
     * Holds the title from createNetworkErrorView or from the page's setTitle. While it is
     * non-empty, page titles that parse as URLs are not shown.
     */
    private String title = null;

    ///////////////////////////////////////////////////////////////////////////
    // Life cycle Override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadedDomains = new HashSet<>();
        // Registered on the activity, not through LocalBroadcastManager. onDestroy must unregister
        // it, or the activity keeps the receiver after the fragment is gone.
        activity.registerReceiver(backReceiver, new IntentFilter(CocosActions.getBackAction()));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the same layout that getLayoutId reports. The view ids looked up in onViewCreated
        // come from this layout.
        rootView = inflater.inflate(R.layout.fragment_web_view_new, container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Balances the registerReceiver call in onCreate. It runs before super so the receiver
        // cannot fire while the fragment is being torn down.
        activity.unregisterReceiver(backReceiver);
        super.onDestroy();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if (resumeNotifyEnabled) {
            invokeCallback("onShow_callback");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an empty URL, no views are looked up and webView stays null. onDestroyView and
        // onBackPressed2 both allow for that.
        if (!hasStartUrl()) return;

        webContainer = (ViewGroup) inflateNoDataView(R.id.webViewContainer);
        webView = (WebView) inflateNoDataView(R.id.web_view);
        loadingView = inflateNoDataView(R.id.grp_web_loading);

        accountManager = getComponent().getAccountManager();

        initWebView();

        // The string the subclass returns also becomes the initial title. A non-empty value keeps
        // URL-like page titles from replacing it (see applyPageTitle).
        title = createNetworkErrorView();

        updateTitle(title);

        // A subclass that returns false here has to call loadWebPage itself, because lazy loading
        // is turned off in isLazyLoadEnabled.
        if (shouldLoadWebPage()) {
            loadWebPage();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implements
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public long getUid() {
        // Requires a current account. The value is read straight from it with no logged-in check.
        return getDataManager().getCurrentAccount().getId();
    }

    @Override
    public String getDeviceToken() {
        return WebEnv.getInstance(getApp()).getDeviceInfo().getDeviceToken();
    }

    @Override
    public boolean hasLogined() {
        return getDataManager().isLoggedIn();
    }


    @Override
    public boolean canUpdateUi() {
        return true;
    }


    @Override
    public void setLifecycleCallback(LifecycleCallback captureControl) {
    }

    @Override
    public String getFakeToken() {
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public WebView getWebView() {
        return webView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal common Methods
    ///////////////////////////////////////////////////////////////////////////

    private VipManager.VipAuthListener vipAuthListener = new VipManager.VipAuthListener() {
        @Override
        public void onVipAuthorizationChanged(Account account) {

        }
    };

    /**
     * Called from onViewCreated, and from loadWebPage when it has to create a WebView. The bridges
     * are attached before the page loads, and cookies are synced last so they include the current
     * login state.
     */
    private void initWebView() {
        if (webView.getX5WebViewExtension() != null) {
            LogUtil.info(className, "x5 loaded!");
        }

        // jsPay is a field initializer, so it already exists when this first runs.
        webView.addJavascriptInterface(jsPay, "jspay"); // 支付
        // Assigning jsBridge inside the call lets checkLoginThenNotify below reach the same
        // instance through the field.
        webView.addJavascriptInterface(jsBridge = new JsBridge(this) {

            @Override
            protected void showLogin() {
                ContainerRouter.Companion.showLogin();
            }

            @JavascriptInterface
            public String convertCorsUrl(String url) {
                return getStore().convertCorsUrl(url);
            }


            @Override
            protected void checkLoginThenNotify() {

                // A logged-in user gets the login state pushed straight to the page; otherwise the
                // native login screen opens and nothing is sent.
                UtilLog.INSTANCE.d(className, "-----initWebView checkLoginThenNotify " + getDataManager().isLoggedIn());
                if (getDataManager().isLoggedIn()) {
                    jsBridge.notifyLoginState(AbstractWebViewFragment.this);
                } else
                    showLogin();
            }
        }, "jscall");
        // Only methods annotated with @JavascriptInterface can be called from the page; the
        // private helpers in this object cannot be reached from JavaScript.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showLoadingView() {
                UtilLog.INSTANCE.d(className, "------showLoadingView ");

                // The no-argument form shows the overlay with touchable set to false.
                showLoadingView(false);
            }

            @JavascriptInterface
            public void showLoadingView(boolean touchable) {
                post2(() -> applyLoadingView(touchable));
            }

            private void applyLoadingView(boolean touchable) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    // With touchable set to true, the overlay is clickable and takes taps meant
                    // for the page underneath.
                    loadingView.setClickable(touchable);
                }
            }

            @JavascriptInterface
            public void hideLoadingView() {

                UtilLog.INSTANCE.d(className, "------hideLoadingView ");

                post2(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                });
            }

            @JavascriptInterface
            public void notifyAccountStateChanged() {
                // The null callback means the page gets no reply when the refresh finishes.
                getDataManager().refreshAccountState((AccountSync.Callback) null);
            }

            @JavascriptInterface
            public void showLoginView() {
                ContainerRouter.Companion.showLogin();
            }

            @JavascriptInterface
            public void showNativePay(String productId, String source) {

            }

            @JavascriptInterface
            public void showUniversalPay(String url, String payInfo) {

            }


            @JavascriptInterface
            public void shareKids(String shareInfo, String channel) {

                LogUtil.info(className, shareInfo);

                // The host activity must be a FragmentActivity. The page's share payload is passed
                // as a single-element array along with the shared ShareInfo config.
                new ShareLauncher((FragmentActivity) activity, webView, channel).share(ShareInfo.getInstance().getShareConfig(), new String[]{shareInfo});
            }

            @JavascriptInterface
            public void closeWebView() {
                // Finishes the whole host activity, not just this fragment. closeAction is only
                // logged here; it is not launched.
                UtilLog.INSTANCE.d(className ,"closeWebView -->" + closeAction);
                final Activity activity = getActivity();
                if (null == activity) return;
                post2(activity::finish);

            }

            @JavascriptInterface
            public void setCloseAction(String data) {
                // The field is stored before the posted launch runs, so a second call made before
                // the first runnable executes makes both launches use the newer value.
                closeAction = data;
                UtilLog.INSTANCE.d(className, "setCloseAction --> " + data);
                if (null == getActivity()) return;

                post2(() -> launchCloseAction());
            }

            private void launchCloseAction() {
                ActivityLauncher.launch(getActivity(), closeAction);
            }

            @JavascriptInterface
            public void showTitleBar() {
                post2(new Runnable() {
                    @Override
                    public void run() {
                           }
                });
            }

            @JavascriptInterface
            public void hideTitleBar() {
                post2(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void enableSlideClose() {
                post2(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void disableSlideClose() {
                post2(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @JavascriptInterface
            public void showToast(String message) {
                post2(new Runnable() {
                    @Override
                    public void run() {
                        // post2 delivers this to showToast2, away from the JavaScript call.
                        showToast2(message);
                    }

                });
            }

            @JavascriptInterface
            public void showDailyClickView() {

            }


            @JavascriptInterface
            public void enablePageResumingNotification() {
                // No posting is needed here because onPageResume reads this flag only when it
                // calls the page.
                resumeNotifyEnabled = true;
            }

            @JavascriptInterface
            public void disablePageResumingNotification() {
                resumeNotifyEnabled = false;
            }

            @JavascriptInterface
            public void getPlayingDuration(int duration, long delta, String unit) {

            }

            @JavascriptInterface
            public String getClientInfo() {

                // The result is a JSON object with channel, imei, device_model,
                // device_software_version and osversion. The OS version is turned into a string.
                // Any exception gives an empty string instead of JSON.
                try {
                    Map<String, Object> info = new HashMap<>();
                    DeviceInfo device = WebEnv.getInstance(activity).getDeviceInfo();
                    info.put("channel", MainApplication.Companion.getInstance().getChannel());

                    info.put("imei", device.getImei());
                    info.put("device_model", device.getDeviceModel());
                    info.put("device_software_version", device.getSoftwareVersion());
                    info.put("osversion", device.getOsVersion() + "");

                    return JsonConverter.INSTANCE.toJson(info);
                } catch (Throwable ignored) {

                }

                return "";
            }

            @JavascriptInterface
            public void showShareWebPage(String shareUrl) {
                // The URL is kept in shareUrl; nothing else happens here.
                post2(() -> setShareUrl(shareUrl));
            }

            private void setShareUrl(String shareUrl) {
                AbstractWebViewFragment.this.shareUrl = shareUrl;
            }

            @JavascriptInterface
            public void setOnBackPressCallback(String functionName) {
                AbstractWebViewFragment.this.backPressCallback = functionName;
            }


            @JavascriptInterface
            public void refreshPunchInfo(int type) {

                // Only type 1 sends the local refresh broadcast; every other value is ignored. A
                // failure to broadcast is printed and not passed back to the page.
                if (type == 1) {
                    try {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(PunchActions.Companion.getRefreshAction()));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }

            @JavascriptInterface
            public String getUserInfo() {
                // deviceId and hasLogin are always present. When logged in, uid is the account id
                // as a string, and nickname and avatar come from the selected child; otherwise all
                // three are empty strings. Any throw, including a null selected child, makes the
                // method return an empty string.
                try {

                    Map<String, Object> info = new HashMap<>();

                    DeviceInfo device = WebEnv.getInstance(activity).getDeviceInfo();
                    AccountManager manager = getDataManager();
                    boolean hasLogined = manager.isLoggedIn();
                    info.put("hasLogin", hasLogined);
                    info.put("deviceId", device.getDeviceId());
                    if (hasLogined) {
                        Child child = manager.getSelectedChild();
                        info.put("uid", manager.getCurrentAccount().getId() + "");
                        info.put("nickname", child.getName());
                        info.put("avatar", child.getAvatar());
                    } else {
                        info.put("uid", "");
                        info.put("nickname", "");
                        info.put("avatar", "");
                    }

                    return JsonConverter.INSTANCE.toJson(info);

                } catch (Throwable ignored) {

                }
                return "";
            }

            @JavascriptInterface
            public void setTitle(String title) {
                post2(() -> applyTitle(title));
            }

            private void applyTitle(String title) {
                // The title is stored before it is shown so applyPageTitle can tell later that an
                // explicit title exists.
                AbstractWebViewFragment.this.title = title;

                UtilLog.INSTANCE.d(className, "-----setTitle " + title);
                updateTitle(title);
            }

            @JavascriptInterface
            public void copyText(String text) {

                post2(() -> copyToClipboard(text));
            }

            private void copyToClipboard(String text) {
                ClipboardHelper.copy(getContext(), text);
            }
        }, "native");


        WebSettings settings = webView.getSettings();

        // Fixes text scaling at 100 percent, whatever the WebView would otherwise apply.
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is enabled only when the application is built with
            // the debuggable flag.
            boolean isDebug = (0 != (getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            if (isDebug) {
                webView.setWebContentsDebuggingEnabled(true);
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure sub-resources load inside HTTPS pages on
            // Lollipop and later.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // 10485760 bytes is 10 × 1024 × 1024, which is 10 MiB of application cache.
        settings.setAppCacheMaxSize(10485760L);

        // The database and app-cache files go under the app's cache directory, so clearing that
        // directory clears them as well.
        settings.setDatabasePath(getContext().getCacheDir().getAbsolutePath() + "/localStorage.db");
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        // -1 is WebSettings.LOAD_DEFAULT, which leaves caching to normal HTTP cache rules.
        settings.setCacheMode(-1);
        settings.setAllowFileAccess(true);
        // 开启应用程序缓存功能
        settings.setAppCacheEnabled(true);

        settings.setStandardFontFamily("font_fzzy");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // When the flag is false the setting is not changed at all, so the WebView default
        // applies.
        if (wideViewPort)
            settings.setUseWideViewPort(true);
        setUserAgent(settings);

        webView.setWebViewClient(new WebViewClient() {
            // Requests whose URL contains this segment are answered from the APK's assets instead
            // of the network (see shouldInterceptRequest).
            String assetPrefix = "/android_asset_font/";

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every certificate error cancels the load; the request never goes ahead after an
                // SSL error.
                sslErrorHandler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                UtilLog.INSTANCE.d(className, "------should Override Url Loading. url " + url);


                // URLs that ActivityLauncher recognises open native screens. Returning true stops
                // the WebView from loading them itself.
                if (ActivityLauncher.canHandle(url)) {

                    UtilLog.INSTANCE.d(className, "-----should 000");
                    ActivityLauncher.launch(activity, url);
                    return true;
                } else {

                    UtilLog.INSTANCE.d(className, "-----should 111");
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                UtilLog.INSTANCE.d(className, "------onPageFinished ");
                // Hands off to the overridable onPageFinished2, which hides the loading overlay by
                // default.
                onPageFinished2(webview, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                if (url != null && url.contains(assetPrefix)) {
                    try {
                        String assetPath = url.substring(url.indexOf(assetPrefix) + assetPrefix.length(), url.length());
                        System.out.println(assetPath);
                        System.out.println("assetPath");
                        if (getContext() != null) {
                            AssetManager am = getContext().getAssets();

                            // The asset is streamed as application/octet-stream. If the asset is
                            // missing or the fragment is detached, control falls through to the
                            // default network request.
                            return new WebResourceResponse("application/octet-stream", "UTF8", am.open(assetPath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {


                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                UtilLog.INSTANCE.d(className, "------onReceivedTitle title " + title);
                // Subclasses can turn off page-driven titles entirely; empty titles are always
                // ignored.
                if (!shouldReceiveTitle()) return;
                if (!TextUtils.isEmpty(title))
                    post2(() -> applyPageTitle(title));
            }

            private void applyPageTitle(String title) {
                try {
                    // When a page has no title, the reported title is often its URL. Such
                    // URL-shaped titles are shown only while no explicit title is set. A plain
                    // title such as "Home" throws and is always shown.
                    new URL(title);        // 如果没有抛出异常就意味着是URL
                    if (TextUtils.isEmpty(AbstractWebViewFragment.this.title))
                        updateTitle(title);
                } catch (Throwable ignored) {
                    updateTitle(title);
                }
            }
        });

        // Logged-out sessions start with every cookie cleared, so cookies left from an earlier
        // login are not sent.
        if (!getDataManager().isLoggedIn()) {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
        }



        // A second URL on the same domain is skipped by syncCookies through loadedDomains. For
        // example, a start URL on h5.kidsapp.example reduces to the already-written
        // ".kidsapp.example".
        syncCookies("https://m.kidsapp.example");
        syncCookies(getUrl());
    }

    /**
     * Looks the overlay up again from getView instead of using loadingView. The check on getView
     * skips the work when the view is already destroyed.
     */
    protected void onPageFinished2(WebView webView, String url) {
        post2(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null) {
                    View grpWebLoading = view.findViewById(R.id.grp_web_loading);
                    grpWebLoading.setVisibility(View.GONE);

                }
            }
        });

    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view_new;
    }

    @Override
    protected void onLazyLoad() {
        loadWebPage();
    }

    /**
     * onDestroyView sets webView to null, so a load after that builds and wires a fresh WebView
     * into webContainer. webContainer must already be set by onViewCreated.
     */
    protected void loadWebPage() {
        if (webView == null) {
            webView = new WebView(activity);
            initWebView();
            webContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        try {

            // The base-class hook runs before the URL loads.
            onViewInitialized();

            webView.loadUrl(getUrl());

            UtilLog.INSTANCE.d(className, "------loadPage url " + getUrl());
            // Added on every successful load and removed in onDestroyView.
            getDataManager().addAccountListener(accountListener);

            urlLoaded = true;

        } catch (Exception e) {
            // Load failures are reported to XmLogger with the URL and the exception and are not
            // rethrown. A failure inside logging is only printed.
            try {
                XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                        .put("logType", "webview")
                        .put("method", "loadPage")
                        .put("msg", getUrl() + ":" + e));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Util methods
    ///////////////////////////////////////////////////////////////////////////

    protected boolean shouldLoadWebPage() {
        return true;
    }

    protected boolean shouldReceiveTitle() {
        return true;
    }

    protected abstract String createNetworkErrorView();

    /**
     * Takes a boxed Boolean, so passing null throws when it is unboxed into the field.
     */
    protected void setWideViewPort(Boolean wideViewPort) {
        this.wideViewPort = wideViewPort;
    }

    private void setUserAgent(WebSettings settings) {
        ClientInfo info = WebEnv.getInstance(getApp()).getClientInfo();
        // Appends a marker and the app version to the engine's own user agent. Version 1.2.3, for
        // example, adds " qimiaohuibenguan_v 1.2.3 ".
        settings.setUserAgentString(settings.getUserAgentString() + " qimiaohuibenguan_v " + info.getAppInfo().getVersion() + " ");
    }

    protected abstract String getUrl();


    /**
     * Reacts only when the account change leaves the user logged in; logging out does nothing
     * here.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {

        @Override
        public void onAccountChanged() {
            if (getDataManager().isLoggedIn()) {
                post2(() -> refreshPage());
            }
        }

        private void refreshPage() {
            // Clearing the set makes the following syncCookies write the new token cookies again
            // instead of skipping the domain.
            loadedDomains.clear();
            syncCookies("https://h5.kidsapp.example");
            jsBridge.notifyLoginState(AbstractWebViewFragment.this);
        }
    };


    /**
     * Exposed as "jspay". autoRenew and appPay pass this fragment to the base pay logic as its
     * IWebFragment, which supplies the uid, device token and login state.
     */
    protected AbstractJsPay jsPay = new AbstractJsPay() {


        @JavascriptInterface
        public void notifyVipStateChanged() {

        }

        @JavascriptInterface
        public void autoRenew(String orderPayParams, String callback) {
            super.autoRenew(orderPayParams, callback, AbstractWebViewFragment.this);
        }

        @JavascriptInterface
        public void appPay(String orderPayParams, String callback) {
            super.appPay(orderPayParams, callback, AbstractWebViewFragment.this);
        }

        @JavascriptInterface
        public String convertCorsUrl(String url) {
            return getStore().convertCorsUrl(url);
        }
    };

    /**
     * Synchronized so two syncs cannot both get past the loadedDomains check. The cookie string is
     * split on ";"; Java's split drops the trailing empty entry, so every piece is a real
     * name=value pair.
     */
    private synchronized void syncCookies(String url) {
        UtilLog.INSTANCE.d(className, "-----setCookie url " + url);
        String[] cookies = buildCommonCookies().split(";");
        String host = getHost2(url);

        // Only hosts containing kidsapp.example get cookies. Malformed URLs give a null host and
        // are skipped.
        if (host == null || !host.contains("kidsapp.example")) return;

        try {
            String[] domains = host.split("\\.");
            // Reduces the host to its last two labels with a leading dot, so "h5.kidsapp.example"
            // becomes ".kidsapp.example". A two-label host such as "kidsapp.example" is left as it
            // is, without the dot.
            if (domains.length >= 3) {
                host = "." +
                        domains[domains.length - 2]
                        + "." +
                        domains[domains.length - 1];
            }
        } catch (Exception e) {
            LogUtil.error(className, e);
        }

        if (loadedDomains.contains(host)) {
            return;
        }

        loadedDomains.add(host);

        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeExpiredCookie();
        cookieManager.setAcceptCookie(true);

        for (String cookie : cookies) {
            // Each pair is scoped to the parent domain with path "/", so every subdomain receives
            // it.
            cookieManager.setCookie(host, cookie + ";domain=.kidsapp.example;path=/;");
        }

        // flush is used on Lollipop and later; older versions rely on CookieSyncManager to persist
        // the cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Returns null when the URL cannot be parsed, and syncCookies treats that as "no cookies".
     */
    private String getHost2(String url) {

        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private boolean hasStartUrl() {
        return !TextUtils.isEmpty(getUrl());
    }

    /**
     * The result looks like "P&_device=android&D1&1.0;channel=c1;impl=i;" with placeholder values.
     * The manufacturer pair is added only when one is known, the token pair only when there is a
     * current account, and xxm_preview=1 only when preview is both enabled and available.
     */
    private String buildCommonCookies() {
        StringBuilder sb = new StringBuilder();
        ClientInfo info = WebEnv.getInstance(getApp()).getClientInfo();
        sb.append(info.getCookiePrefix());
        sb.append("&_device=");
        sb.append(info.getAppInfo().getPlatform());
        sb.append("&");
        sb.append(info.getAppInfo().getDeviceId());
        sb.append("&");
        sb.append(info.getAppInfo().getVersion());
        sb.append(";");
        // 设置渠道号
        sb.append("channel=");
        sb.append(info.getAppInfo().getChannel());
        sb.append(";");
        // 设置手机厂商
        String manufacturerName = DeviceTypeHelper.getManufacturer();
        if (!TextUtils.isEmpty(manufacturerName)) {
            sb.append("manufacturer=");
            sb.append(manufacturerName);
            sb.append(";");
        }

        sb.append("impl=");
        sb.append(info.getAppInfo().getImpl());
        sb.append(";");


        if (getDataManager().getCurrentAccount() != null) {
            sb.append(info.getCookiePrefix());
            sb.append("&_token=");
            sb.append(getDataManager().getCurrentAccount().getId());
            sb.append("&");
            sb.append(getDataManager().getCurrentAccount().getBasicInfo().token);
            sb.append(";");
        }

        if (getDataManager().isPreviewEnabled() && getDataManager().isPreviewAvailable()) {
            sb.append("xxm_preview=1;");
        }


        getDataManager().getCurrentAccount();


        UtilLog.INSTANCE.d(className, "------getCommonCookies " + sb.toString());
        return sb.toString();
    }


    /**
     * Returns true only when the page has not intercepted back and the WebView has history. In
     * that case the WebView goes back one page; otherwise the host handles the back press.
     */
    @Override
    public boolean onBackPressed2() {

        if (this.jsBridge == null) {
            return false;
        }

        UtilLog.INSTANCE.d(className, "------onBackPressed jsInterface " + this.jsBridge.isBackIntercepted() + " canGoBack " + webView.canGoBack());

        // 网页本身的回退逻辑
        if (!this.jsBridge.isBackIntercepted()) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return false;
    }

    protected void callNativeCallback(String name, String data) {
        // Posted so the javascript: URL is loaded from post2 and not from the caller's thread.
        post2(() -> evaluateCallback(name, data));
    }

    /**
     * name is inserted without escaping, so it must be a plain identifier.
     * invokeCallback("onShow_callback"), for example, loads
     * javascript:window.nativeCallBack.onShow_callback("").
     */
    private void evaluateCallback(String name, String data) {
        // data is passed as a quoted JS string literal
        getWebView().loadUrl("javascript:window.nativeCallBack." + name + "(" + JSONObject.quote(data) + ")");
    }

    protected void invokeCallback(String functionName) {
        callNativeCallback(functionName, "");
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped, cleared and destroyed, then set to null so that a later
        // loadWebPage creates a new one and the null checks elsewhere hold.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Both listeners are removed before super so no callback reaches a fragment whose view is
        // gone.
        VipManager.getInstance().removeVipAuthListener(vipAuthListener);
        getDataManager().removeAccountListener(accountListener);


        super.onDestroyView();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is handled as the storage request, and only the first result is checked.
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContainerRouter.Companion.onStoragePermissionGranted(activity);
            } else {
                showToast2( "R.string.permission_deny_perm_read_sdcard");
            }
        }
    }

    /**
     * When the broadcast arrives, the page's backFromCocos callback is called. It lives from
     * onCreate to onDestroy, which covers the periods when there is no WebView.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invokeCallback("backFromCocos");
        }
    };

}

/*
 * Hosts one WebView inside the hybrid container and routes every load through it. Plain http(s)
 * URLs go straight to the WebView, component URLs are resolved by ComponentLoader into an
 * installed local file URL, and any other scheme is handed to the system as a VIEW intent. Two
 * inner clients receive the WebView callbacks, keep the shared load state up to date (last URL,
 * current component, page name, error flags) and forward each event to optional third-party
 * clients and to the monitors. The JS bridge is injected once per page, either early from progress
 * callbacks or at page finish, and is deferred to attach() while no hybrid context is attached.
 * Callers construct, attach, load, forward permission results and finally call destroy(), after
 * which the WebView reference is null.
 */
package com.ximalaya.ting.android.hybridview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.prerequest.LoadingPage;
import com.ximalaya.prerequest.PreRequestManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentLoader;
import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.log.LogUploader;
import com.ximalaya.ting.android.hybridview.monitor.IPageLoadMonitor;
import com.ximalaya.ting.android.hybridview.monitor.PageSpeedMonitor;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.resource.ResourceParser;
import com.ximalaya.ting.android.hybridview.utils.ViewUtils;
import com.ximalaya.ting.android.hybridview.view.LottieLoadingView;
import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;
import com.ximalaya.ting.android.hybridview.view.WarnTipViewManager;
import com.ximalaya.ting.android.pagemonitor.WebPage;
import com.ximalaya.ting.android.pagemonitor.PageMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HybridView extends HybridContainerView implements LoadingPage, WebPage {
    public final static String TAG = "HybridView";
    /**
     * Request code for location permission requests; onRequestPermissionsResult reacts only to
     * this code, whether the request came from the fragment or the activity.
     */
    public static final int REQUEST_CODE_LOCATION = 100;
    
    /**
     * True once the JS bridge has been injected for the current document. loadUrlInner and
     * loadDataWithBaseUrl reset it, and while it is true setInjectJavaScript refuses to change the
     * inject switch.
     */
    protected boolean jsInject = false;
    /**
     * Set by onProgressChanged when injection was due but no hybrid context was attached yet;
     * attach() then injects and clears it, and onPageFinished skips its own injection while it is
     * set.
     */
    protected boolean jsInjectWaitForAttach = false;
    /**
     * The URL most recently requested. reload() reloads it after component errors,
     * loadLocalCompDone takes its query for the component file, and error reports send it as the
     * scheme.
     */
    private String mLastLoadUrl;
    private String mLastLoadCompId;
    /**
     * Component whose files back the current page, or null for a plain web page.
     * shouldInterceptRequest passes it to ResourceParser, so clearing it stops serving local
     * component resources.
     */
    private Component mComponent;
    /**
     * Name of the component page being shown; getCompPage prefers it over mWebsiteUrl, and loadUrl
     * and onPageStarted clear one of the two whenever they set the other.
     */
    private String mCompPageName;
    /**
     * Set by showLoadPageError and cleared at each page start. While set, onPageFinished neither
     * sets the document title nor hides the whole tip view, so the error view stays visible.
     */
    private boolean mLoadPageError = false;
    /**
     * Master switch for bridge injection, read by both onProgressChanged and onPageFinished; it
     * starts from HybridInjecter.rejectOldYaJs.
     */
    private boolean injectJavascript = HybridInjecter.rejectOldYaJs;
    /**
     * Whether the page has reported its JS side ready through setJsReady; bridge status messages
     * are only sent while it is true, and every new load or back navigation clears it.
     */
    private boolean jsReady = false;
    /**
     * Requests that onPageFinished inject the bridge even if injection already happened. loadPage
     * and file navigations set it, and onProgressChanged sets it when progress drops for the same
     * URL.
     */
    private boolean injectJsAtPageFinish = false;
    /**
     * Both history flags are cached copies taken in doUpdateVisitedHistory, not live WebView
     * queries.
     */
    private boolean mCanGoBack = false;
    private boolean mCanGoForward = false;
    /**
     * True when the last error came from component loading rather than from the WebView. reload()
     * then re-runs loadUrl instead of WebView.reload, and the first back press only hides the
     * error tip.
     */
    private boolean mErrorBecauseOfLocal = false;
    private ThirdWebChromeClient mThirdWebChromeClient = null;
    private WebViewClient mThirdWebViewClient = null;
    /**
     * Chooses between the full tip-view loading overlay (true) and the title bar progress bar
     * (false) while a page loads.
     */
    private boolean mShowLoadingWhenStart = true;
    /**
     * The WebView's own user agent, captured once before the app suffix is appended, so later
     * rebuilds start from it and never stack suffixes.
     */
    private String mUserAgentDefault;
    private HybridWebChromeClient mHybridWebChromeClient;

    private InterceptBeforeLoadUrl mInterceptBeforeLoadUrl;

    /**
     * URL and latest progress of the page currently loading; a lower progress for the same URL is
     * read as a restarted load. onPageFinished clears it.
     */
    private LocalPair mUrlProgress = null;
    private PreRequestManager preRequestManager;
    PageMonitor xmPageMonitor;

    private WarnTipViewManager mWarnTipViewManager;

    /**
     * Address of the current plain web page, or null while a component page is shown.
     */
    private String mWebsiteUrl;

    public long mPageCreateTime;
    /**
     * Wall-clock time taken at the start of every loadUrlInner call, including component file
     * loads.
     */
    public long mPageLoadStartTime;
    public long mWebViewInitCostTime;

    public HybridView(Context context) {
        this(context, null);
    }

    public HybridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPreRequestManager(PreRequestManager preRequestManager) {
        this.preRequestManager = preRequestManager;
    }

    public PageMonitor getXmPageMonitor() {
        return xmPageMonitor;
    }

    /**
     * The monitor is created before setupView and setupWebSettings because setupWebSettings
     * records the user-agent timing in it; CompManager is told about the view only after the
     * WebView is configured.
     */
    private void init() {
        xmPageMonitor = new PageMonitor();
        xmPageMonitor.markPageCreate();

        setupView();
        setupWebSettings(mWebView);
        CompManager.getInstance().onHybridViewCreated(this);
        xmPageMonitor.markViewCreate();

        HybridViewLogger.i(TAG,"init ua" + mWebView.getSettings().getUserAgentString());
    }

    /**
     * Controls whether showing a fullscreen custom view forces landscape and hiding it forces
     * portrait; the default is true.
     */
    public void fullLandscape(boolean fullLandscape) {
        this.fullLandscape = fullLandscape;
    }

    /**
     * Created in setupView and set to null by destroy(), so it must not be used after destroy().
     */
    private WebView mWebView;

    /**
     * Builds a vertical LinearLayout filling this container, with an optional 35dp warning strip
     * above a ScrollWebView. Because the WebView created here is always a ScrollWebView, the
     * scroll listener methods below always reach it until destroy().
     */
    protected void setupView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWarnTipViewManager = new WarnTipViewManager(getContext());
        // The warning stub may be absent, in which case the WebView takes the whole height.
        if (mWarnTipViewManager.getWarnTipStubView() != null) {
            linearLayout.addView(mWarnTipViewManager.getWarnTipStubView(),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(), 35)));
        }
        ScrollWebView webView = new ScrollWebView(getContext());
        linearLayout.addView(
                webView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        addView(linearLayout, layoutParams);
        this.mWebView = webView;
    }

    /**
     * Turns on JavaScript, DOM storage, database, geolocation, file access and automatic window
     * opening, appends the app user agent and installs the two hybrid clients. A null WebView
     * leaves everything untouched.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupWebSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // Only the first call captures the default UA; a later call would otherwise read the
        // already suffixed string and append the suffix a second time.
        if (mUserAgentDefault == null) {
            mUserAgentDefault = settings.getUserAgentString();
        }
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);// h5的缓存打开
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are only configurable from Lollipop, so older devices keep the
            // platform default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The time spent fetching the app user agent is stored in the page monitor as native_ua,
        // in milliseconds.
        long userAgentStart = System.currentTimeMillis();

        String userAgent = HybridEnv.getUserAgent();
        // For example a default UA D and app UA A yield D followed by a space and A.
        settings.setUserAgentString(mUserAgentDefault + " " + userAgent);

        if (xmPageMonitor != null) {
            xmPageMonitor.putExtra("native_ua", String.valueOf(System.currentTimeMillis() - userAgentStart));
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Drop the system-injected JS interfaces on these API levels
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Remote content debugging is enabled only in debug builds and where the API exists.
        if (HybridEnv.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        // The chrome client is kept in a field because onKeyUp reads its custom view to close
        // fullscreen video on the back key.
        mHybridWebChromeClient = new HybridWebChromeClient();
        webView.setWebChromeClient(mHybridWebChromeClient);
        webView.setWebViewClient(new HybridWebViewClient());
    }

    @Override
    public void attach(Fragment frg, HybridContainerHelper.ContainerEventHandler eventHandler) {
        // If onProgressChanged deferred injection because no hybrid context was attached, the
        // bridge is injected here before the base attach; the flags are updated so neither
        // onProgressChanged nor onPageFinished injects again.
        if (jsInjectWaitForAttach) {
            HybridInjecter.injectJavascript(this);
            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "timeline inject js interface completely on attach");
            }
            jsInject = true;
            jsInjectWaitForAttach = false;
        }
        super.attach(frg, eventHandler);

        // The listener is registered on every attach, so pause, resume, stop, reset and back
        // events of the host reach the WebView.
        registerLifeCycleListener(lifeCycleListener);
    }

    /**
     * Relays host lifecycle to the WebView: pause and resume of the engine, component usage time
     * on stop, title reset on container reset, and back handling after component errors.
     */
    private ILifeCycleListener lifeCycleListener = new ILifeCycleListener.DefaultLifeCycleListener() {
        
        private long onStartTime = -1;

        @Override
        public void onPause() {

            try {
                if (mWebView != null) {
                    Activity host = getAttachActivity();
                    // When the host activity is finishing and WebViewPatch reports the
                    // blink-thread condition for this context, the WebView is intentionally not
                    // paused; otherwise it is paused directly, or by reflection below Honeycomb.
                    if (host != null && host.isFinishing()
                            && WebViewPatch.shouldFixBlinkThreadStuckBug(mWebView.getContext())) {
                        if (HybridEnv.isDebug()) {
                            HybridViewLogger.d(TAG, "shouldFixBlinkThreadStuckBug true");
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mWebView.onPause();
                        } else {
                            // Reflection keeps this compiling and running on API levels where
                            // onPause is not public.
                            mWebView.getClass().getMethod("onPause")
                                    .invoke(mWebView, (Object[]) null);
                        }
                    }
                }
            } catch (Exception e) {
                if (HybridEnv.isDebug()) {
                    HybridViewLogger.e(TAG, "暂停webView失败");
                }
                e.printStackTrace();
            }
            
            onPageStop();
        }

        @Override
        public void onResume() {
            try {
                if (mWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mWebView.onResume();
                    } else {
                        // Same reflective path as in onPause for API levels below Honeycomb.
                        mWebView.getClass().getMethod("onResume")
                                .invoke(mWebView, (Object[]) null);
                    }
                }

            } catch (Exception e) {
                if (HybridEnv.isDebug()) {
                    HybridViewLogger.e(TAG, "暂停webView失败");
                }
                e.printStackTrace();
            }
            
            onPageStart();
        }

        @Override
        public void onStart() {
            onStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onStop() {
            if (xmPageMonitor != null) {
                xmPageMonitor.onPageStop();
            }

            try {
                if (mComponent != null) {
                    CompManager.getInstance().updateUsedTime(mComponent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void reset(IJsSdkContainer container) {
            super.reset(container);

            if (container instanceof IHybridContainer) {
                TitleViewInterface titleViewInterface = ((IHybridContainer) container).getTitleView();
                if (titleViewInterface != null) {
                    titleViewInterface.setTitle("");
                    titleViewInterface.titleView().setTag(null);
                }
            }
        }

        @Override
        public boolean onBack() {
            if (mErrorBecauseOfLocal) {
                mErrorBecauseOfLocal = false;
                WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                if (webBackForwardList != null && webBackForwardList.getSize() > 0
                        && webBackForwardList.getCurrentIndex() >= 0) {
                    getTipView().hide();
                    return true;
                }
            }
            return super.onBack();
        }
    };

    /**
     * Empty hooks invoked from the lifecycle listener after resume and pause.
     */
    private void onPageStart() {
        
    }

    private void onPageStop() {
        
    }

    /**
     * The third chrome client receives title, progress, alert and file chooser events after the
     * hybrid handling.
     */
    public void setThirdWebChromeClient(ThirdWebChromeClient thirdWebChromeClient) {
        this.mThirdWebChromeClient = thirdWebChromeClient;
    }

    /**
     * The third view client sees page start and finish, history, errors, SSL errors, URL overrides
     * and request interception.
     */
    public void setThirdWebViewClient(WebViewClient thirdWebViewClient) {
        this.mThirdWebViewClient = thirdWebViewClient;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Resets the speed monitor and notifies the load monitor first. Component errors never reached
     * the WebView, so instead of WebView.reload the last URL and compId are sent through loadUrl
     * again.
     */
    public void reload() {
        HybridViewLogger.i(TAG, "reload mLastLoadUrl:" + mLastLoadUrl);
        getPageSpeedMonitor().reset();

        if (mPageLoadMonitor != null) {
            mPageLoadMonitor.onPageReload(this, mLastLoadUrl);
        }

        if (mErrorBecauseOfLocal) {
            loadUrl(mLastLoadUrl, mLastLoadCompId);
        } else {
            mWebView.reload();
        }
    }

    @Override
    public void loadPage(String url) {
        if (HybridEnv.isDebug()) {
            HybridViewLogger.i(TAG, "loadPage:" + url);
        }

        if (mPageLoadMonitor != null) {
            mPageLoadMonitor.onPageStart(this, url);
        }

        getPageSpeedMonitor().reset();
        setInjectJsAtPageFinish(true);

        if (xmPageMonitor != null) {
            xmPageMonitor.markLoadStart();
        }
        loadUrl(url, null);

        if (preRequestManager != null) {
            preRequestManager.handleLoadStart(this);
        }
    }

    @Override
    public String getWebViewLoadedUrl() {
        return getWebView().getUrl();
    }

    /**
     * Set before loading; it only affects later loads, not one already showing its indicator.
     */
    public void configHybridUi(boolean showLoading) {
        mShowLoadingWhenStart = showLoading;
    }

    /**
     * Loads inline HTML as a web page with baseUrl as its address, clearing the component page
     * name and compId. Nothing happens if the lifecycle check fails; the bridge flags are cleared
     * so the new document is injected again.
     */
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (!checkLifecycle()) {
            return;
        }

        mLastLoadUrl = baseUrl;
        mLastLoadCompId = null;

        if (mShowLoadingWhenStart) {
            getTipView().showLoading();
        } else if (getTitleView() != null && getTitleView().getProgressBar() != null) {
            getTitleView().getProgressBar().setVisibility(View.VISIBLE);
        }

        mWebsiteUrl = baseUrl;
        mCompPageName = null;

        if (mInterceptBeforeLoadUrl != null) {
            mInterceptBeforeLoadUrl.intercept(baseUrl);
        }

        mWebView.stopLoading();
        jsReady = false;
        jsInject = false;
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Dispatches a URL by kind: hierarchical http(s) URLs load directly, component.xm URLs go
     * through the component loader, and anything else is handed to the system. Returns silently
     * when the lifecycle check fails and throws IllegalArgumentException for a null or empty URL.
     */
    public void loadUrl(String url, String compId) {
        if (!checkLifecycle()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }

        HybridViewLogger.i(TAG, "loadUrl url:" + url + ",compId:" + compId);

        mLastLoadUrl = url;
        mLastLoadCompId = compId;

        Uri parsedUri = Uri.parse(url);
        if (!parsedUri.isOpaque() && (TextUtils.equals("http",
                parsedUri.getScheme()) | TextUtils.equals("https",
                parsedUri.getScheme())
                | TextUtils.equals("component.xm", parsedUri.getHost()))) {
            // This check is case-insensitive while the scheme test above is exact, so any passing
            // URL that does not start with http is treated as a component URL.
            if (url.toLowerCase().startsWith("http")) {
                mWebsiteUrl = url;
                mCompPageName = null;
                loadUrlInner(url);
            } else {

                if (mWarnTipViewManager != null) {
                    // The developer inject option of the warning strip is prepared only for
                    // component loads.
                    mWarnTipViewManager.initInjectDev();
                }

                String encodeCompId = parsedUri.getQueryParameter("compId");
                String encodeCompPage = parsedUri.getQueryParameter("compPage");
                String encodeDegradeUrl = parsedUri.getQueryParameter("degradeUrl");
                String encodeUrl = parsedUri.getQueryParameter("url");
                // Without both compId and compPage, a nested url parameter is loaded recursively
                // with whatever compId was given; with neither, error 413 is reported, which still
                // redirects when degradeUrl was supplied.
                if (TextUtils.isEmpty(encodeCompId) || TextUtils.isEmpty(encodeCompPage)) {
                    if (!TextUtils.isEmpty(encodeUrl)) {
                        loadUrl(encodeUrl, encodeCompId);
                    } else {
                        showCompError(413, "comp is null", 0, encodeDegradeUrl);
                    }
                } else {
                    String degradeUrl = encodeDegradeUrl;
                    // An explicit degradeUrl parameter wins; otherwise CompManager supplies the
                    // component's own fallback URL, which may also be empty.
                    if (TextUtils.isEmpty(degradeUrl)) {
                        degradeUrl = CompManager.getInstance().getDegradeUrl(encodeCompId);
                    }

                    loadLocalComp(encodeCompId, encodeCompPage, degradeUrl);
                }
            }
        } else {
            // Schemes the WebView does not handle are opened by another app. If the WebView has
            // shown nothing yet (empty or about:blank), back(false) leaves the container so no
            // blank page remains.
            startPage(new Intent(Intent.ACTION_VIEW, parsedUri));
            String loadedUrl = getWebViewLoadedUrl();

            if (TextUtils.isEmpty(loadedUrl) || TextUtils.equals("about:blank", loadedUrl)) {
                back(false);
            }
        }
    }

    /**
     * Performs the actual WebView load shared by web pages, component files, login continuation
     * and file navigations. It shows loading, notifies the interceptor, starts speed measurement
     * keyed on the page name or website URL, stops the current load and clears the bridge flags so
     * the next document is injected again.
     */
    private void loadUrlInner(String url) {

        if (!checkLifecycle()) {
            return;
        }


        mPageLoadStartTime = System.currentTimeMillis();
        HybridViewLogger.i(TAG, "doLoadUrl url:" + url);

        if (mShowLoadingWhenStart) {
            getTipView().showLoading();
        } else if (getTitleView() != null && getTitleView().getProgressBar() != null) {
            getTitleView().getProgressBar().setVisibility(View.VISIBLE);
        }

        if (mInterceptBeforeLoadUrl != null) {
            mInterceptBeforeLoadUrl.intercept(url);
        }

        // Component pages are measured with their component and page name, web pages with their
        // URL; with neither set no measurement starts.
        if (!TextUtils.isEmpty(mCompPageName)) {
            getPageSpeedMonitor().startLoadUrl(getComp(), mCompPageName);
        } else if (!TextUtils.isEmpty(mWebsiteUrl)) {
            getPageSpeedMonitor().startLoadUrl(null, mWebsiteUrl);
        }

        mWebView.stopLoading();
        jsReady = false;
        jsInject = false;

        // For http URLs the component is dropped so request interception stops serving local
        // files. The current history item's URL is sent as Referer when it is itself http(s); a
        // page opened from an https page thus carries that page's address.
        if (url.toLowerCase().startsWith("http")) {
            mComponent = null;

            String referer = "";
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getCurrentItem() != null) {
                referer = webBackForwardList.getCurrentItem().getUrl();
            }
            if (!TextUtils.isEmpty(referer) && referer.startsWith("http")) {
                Map<String, String> referMap = new HashMap<>();
                referMap.put("Referer", referer);
                mWebView.loadUrl(url, referMap);
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            // Non-http URLs, such as installed component file URLs, always carry the fixed Referer
            // given here.
            Map<String, String> referMap = new HashMap<>();
            referMap.put("Referer", "http://m.site.example");
            mWebView.loadUrl(url, referMap);
        }
    }

    /**
     * Throws IllegalArgumentException when either id is empty; callers only reach it after
     * checking both. Loading shows before the loader starts so the user sees progress during
     * download.
     */
    private void loadLocalComp(String compId, String compPage, String degradeUrl) {
        if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compPage)) {
            throw new IllegalArgumentException("compId or compPage is null");
        }

        if (mShowLoadingWhenStart) {
            getTipView().showLoading();
        }

        doNormalLoadComp(new ComponentLoader(), compId, compPage, degradeUrl);
    }

    /**
     * Maps each loader state to an action: state 1 opens the page, 2 and 4 publish download
     * progress, 512 offers an entrance to the installed older version while progress continues,
     * 32768 shows a toast and opens the installed version, and every other state becomes an error
     * code for showCompError.
     */
    private void doNormalLoadComp(final ComponentLoader componentLoader, final String compId, final String compPage,
            final String degradeUrl) {
        componentLoader.load(compId, compPage, new ComponentLoader.LoadingStateCallback() {

            // Once the page has been opened, by state 1 or by clicking the old-version entrance,
            // later callbacks are ignored.
            boolean loadDone = false;

            @Override
            public void onCallback(Component component, final CompPage compPage, int state, int progress, long total,
                                   long current) {
                // A callback arriving after the container is gone does nothing.
                if (!checkLifecycle()) {
                    return;
                }

                if (loadDone) {
                    return;
                }

                int errorCode = 0;

                boolean canRetry = true;

                // Every state other than 1, progress updates included, marks the load as not
                // direct in the speed monitor.
                if (state != 1) {
                    getPageSpeedMonitor().setDirectLoad(false);
                }

                switch (state) {
                    case 1: {
                        if (mShowLoadingWhenStart) {
                            getTipView().showLoading();
                        }

                        loadLocalCompDone(component, compPage, degradeUrl);

                        loadDone = true;
                        break;
                    }
                    case 2:
                    case 4:
                        getTipView().publishProcess(progress, current);
                        break;
                    // 404 is the only code shown without a retry button; canRetry false makes
                    // showCompError receive 0 and pass no reload listener.
                    case 8:
                        errorCode = 404;
                        canRetry = false;
                        break;
                    case 32:
                        errorCode = 410;
                        break;
                    case 64:
                        errorCode = 409;
                        break;
                    case 128:
                        errorCode = 405;
                        break;
                    case 256:
                        errorCode = 411;
                        break;
                    case 512: {
                        // The click runs the same completion as state 1, so the user can open the
                        // installed copy while the update keeps downloading.
                        getTipView().showOldCompEntrance(component, compPage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTipView().showLoading();
                                loadLocalCompDone(component, compPage, degradeUrl);
                                loadDone = true;
                            }
                        });
                        getTipView().publishProcess(progress, current);
                        break;
                    }
                    case 1024:
                        errorCode = 408;
                        break;
                    case 2048:
                        errorCode = 413;
                        break;
                    case 4096:
                        errorCode = 406;
                        break;
                    case 8192:
                        errorCode = 407;
                        break;
                    case 32768:
                        Toast.makeText(getContext(), "更新失败，进入旧版页面...", Toast.LENGTH_SHORT).show();
                        loadLocalCompDone(component, compPage, degradeUrl);
                        break;
                    // Any unlisted state reports 412.
                    default:
                        errorCode = 412;
                        break;
                }

                // Errors set mErrorBecauseOfLocal so reload() goes through loadUrl again and back
                // first hides the error; for example state 64 gives code 409 with a retry button.
                if (errorCode > 0) {
                    mErrorBecauseOfLocal = true;
                    showCompError(errorCode, "页面有些问题，请稍后再试", canRetry ? 1 : 0, degradeUrl);
                }
            }
        });
    }


    /**
     * Switches the view to the component page and builds its file URL from the installed file URL
     * plus the encoded query of the last loaded URL. For example a last URL with query
     * compId=a&compPage=b&x=1 and installed file F give F?compId=a&compPage=b&x=1, so the page
     * sees the original parameters.
     */
    private void loadLocalCompDone(Component component, CompPage compPage, String degradeUrl) {
        if (!checkLifecycle()) {
            return;
        }

        // A missing component or page reports 413 with retry, which redirects when a degrade URL
        // is known.
        if (component == null || compPage == null) {
            showCompError(413, "页面有些问题，请稍后再试", 1, degradeUrl);
            return;
        }

        this.mComponent = component;
        mCompPageName = compPage.getName();
        mWebsiteUrl = null;
        Uri uri = Uri.parse(mLastLoadUrl);
        String fixUrl = compPage.getInstaledlFileUrl() + "?" + uri.getEncodedQuery();

        // init component if has.
        if (mComponent != null) {
            HybridViewLogger.i("domain", "Stoken set cookie when comp is load");
            WebView webView = getWebView();
            if (webView != null) {
                // setup user agent
                webView.getSettings().setUserAgentString(
                        (mComponent.useDefaultUserAgent() ? mUserAgentDefault + " " : " ")
                                + HybridEnv.getUserAgent());
            }
        }

        // Pages needing login first call the native account login action; only a response with
        // errno 0 whose data has isLogin true resets the end-to-end start time and loads the page.
        // Any other response, or any throw, goes to backFromLogin.
        if (compPage.needLogin() && !HybridAPI.isLogin()) {
            try {
                if (HybridAPI.getInstance() != null) {
                    HybridAPI.getInstance().initProviderOrActions();
                }

                JsSdkBridge.instance().callNative(this,
                        "account",
                        "login",
                        null,
                        new BaseJsSdkAction.AsyncCallback() {

                            @Override
                            public void doCallback(NativeResponse nativeResponse) {
                                if (nativeResponse.getErrno() == 0) {
                                    try {
                                        Object data = nativeResponse.getData();
                                        if (data != null) {
                                            // Data may arrive as a JSONObject or as text that is
                                            // parsed; a missing isLogin key throws and ends in
                                            // backFromLogin.
                                            JSONObject jsonObject = data instanceof JSONObject ? (JSONObject) data : new JSONObject(data.toString().trim());
                                            if (jsonObject.getBoolean("isLogin")) {
                                                setE2EStartTime(System.currentTimeMillis());
                                                loadUrlInner(fixUrl);
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                backFromLogin();
                            }
                        });
            } catch (Throwable e) {
                e.printStackTrace();
                backFromLogin();
            }
        } else {
            loadUrlInner(fixUrl);
        }
    }

    /**
     * Leaves the container if nothing has been shown yet; otherwise the loading tip stays over the
     * page that is already loaded.
     */
    private void backFromLogin() {
        if (!checkLifecycle()) {
            return;
        }

        String curUrl = getWebViewLoadedUrl();
        if (TextUtils.isEmpty(curUrl) || "about:blank".equals(curUrl)) {
            back(false);
        } else {
            getTipView().showLoading();
        }
    }

    /**
     * The interceptor is called with each URL right before the WebView receives it; it returns
     * nothing and cannot stop the load.
     */
    public void interceptBeforeLoadUrl(InterceptBeforeLoadUrl interceptBeforeLoadUrl) {
        mInterceptBeforeLoadUrl = interceptBeforeLoadUrl;
    }

    /**
     * Uploads a report with scheme, type, note and a redirect flag, then either loads the degrade
     * URL, resetting speed measurement first, or shows the error view. A non-zero error argument
     * adds a retry button using the current reload listener.
     */
    private void showCompError(int errorType, String msg, int error, String degradeUrl) {
        if (!checkLifecycle()) {
            return;
        }

        HashMap<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("scheme", mLastLoadUrl);
        errorInfo.put("type", errorType);
        errorInfo.put("note", msg);
        if (!TextUtils.isEmpty(degradeUrl)) {
            errorInfo.put("redirect", 1);
        }
        uploadCompError(errorInfo);

        if (!TextUtils.isEmpty(degradeUrl)) {
            getPageSpeedMonitor().reset();
            loadUrl(degradeUrl, null);
        } else {
            showLoadPageError(errorType, msg, error != 0 ? mReloadOnClickListener : null,
                    mCloseOnClickListener);
        }
    }

    @Override
    public void setJSBridgeStatus(boolean ready) {
        setJSBridgeStatus(ready, false);
    }

    /**
     * Sends the bridge status to the page's YA object. While the page has not reported ready the
     * call is skipped unless forced.
     */
    private void setJSBridgeStatus(boolean ready, boolean force) {
        if (!jsReady && !force) {
            return;
        }

        if (ready) {
            JsSdkBridge.instance().loadJavascript(this, "javascript:window.YA._setStatus(true)");
        } else {
            JsSdkBridge.instance().loadJavascript(this, "javascript:window.YA._setStatus(false)");
        }
    }

    @Override
    public void setJsReady() {
        jsReady = true;
        setJsReady(true);
    }

    @Override
    public void onCompPageLoaded() {
        getPageSpeedMonitor().end();
    }

    @Override
    public Component getComp() {
        return mComponent;
    }

    /**
     * Returns the previous value so callers can test and set the flag in one step, as
     * onProgressChanged and onPageFinished do.
     */
    private boolean setInjectJsAtPageFinish(boolean inject) {
        boolean oldValue = injectJsAtPageFinish;
        injectJsAtPageFinish = inject;
        return oldValue;
    }

    @Override
    public String getCompPage() {
        if (!TextUtils.isEmpty(mCompPageName)) {
            return mCompPageName;
        } else {
            return mWebsiteUrl;
        }
    }

    private boolean isHtml5Page() {
        return !TextUtils.isEmpty(mWebsiteUrl);
    }

    /**
     * True when the URL path, not its query, contains .apk; a path ending in app.apk matches,
     * while a query of file=app.apk does not. Empty URLs and parse failures give false.
     */
    private boolean isDownloadApkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.contains(".apk")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refused with false once the bridge has been injected for the current document; an accepted
     * value applies to the next injection check.
     */
    public boolean setInjectJavaScript(boolean injectJavascript) {
        if (jsInject) {
            return false;
        }
        this.injectJavascript = injectJavascript;
        return true;
    }

    /**
     * Tears down in a fixed order: end monitoring, tell the page the bridge is off, drop a pending
     * geolocation request, replace both clients with inert ones so late callbacks no longer touch
     * this view, load about:blank and destroy. Finally the view unregisters from the lifecycle,
     * CompManager and the pre-request manager.
     */
    public void destroy() {
        if (xmPageMonitor != null) {
            xmPageMonitor.onPageFinish();
        }
        setJSBridgeStatus(false);

        permissionRequestUrl = null;
        geolocationPermissionsCallback = null;

        if (mWebView != null) {
            mWebView.stopLoading();
            // When WebViewPatch reports the blink-thread condition, destroy is postponed until
            // about:blank has finished loading, which this replacement client handles; otherwise
            // the WebView is destroyed right after loading about:blank.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    if (WebViewPatch.shouldFixBlinkThreadStuckBug(webView.getContext())) {
                        if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                            try {
                                webView.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // A prompt arriving after destroy gets a failure response, so bridge calls from the
            // closing page still complete.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView webView, String s, String s1, String s2,
                        JsPromptResult jsPromptResult) {
                    jsPromptResult.confirm(NativeResponse.fail().toString());
                    return true;
                }
            });
            mWebView.removeAllViews();
            try {
                mWebView.loadUrl("about:blank");
                if (!WebViewPatch.shouldFixBlinkThreadStuckBug(mWebView.getContext())) {
                    mWebView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView = null;
        }
        removeAllViews();
        if (lifeCycleListener != null) {
            removeLifeCycleListener(lifeCycleListener);
        }

        CompManager.getInstance().onHybridViewDestroyed(this);

        if (preRequestManager != null) {
            preRequestManager.release(this);
        }
    }

    @Override
    public boolean isCanGoBack() {
        return mCanGoBack && getWebView() != null && getWebView().canGoBack();
    }

    @Override
    public boolean isCanGoForward() {
        return mCanGoForward;
    }

    /**
     * Clears the component and readiness before going back; onPageStarted restores the component
     * from the compId of a previous file URL.
     */
    @Override
    public void goBack() {
        if (!isCanGoBack()) {
            return;
        }

        if (mWebView != null) {
            mComponent = null;
            jsReady = false;
            mWebView.goBack();
        }
    }

    @Override
    public void goForward() {
        if (isCanGoForward()) {
            if (mWebView != null) {
                mComponent = null;
                mWebView.goForward();
            }
        }
    }

    /**
     * These scroll helpers forward to the ScrollWebView and do nothing once the WebView is null.
     */
    public void setOnScrollListener(ScrollWebView.OnScrollListener onScrollListener) {
        if (mWebView instanceof ScrollWebView) {
            ((ScrollWebView) mWebView).setOnScrollListener(onScrollListener);
        }
    }

    public void addOnScrollListener(ScrollWebView.OnScrollListener onScrollListener) {
        if (mWebView instanceof ScrollWebView) {
            ((ScrollWebView) mWebView).addOnScrollListener(onScrollListener);
        }
    }

    public void removeOnScrollListener(ScrollWebView.OnScrollListener onScrollListener) {
        if (mWebView instanceof ScrollWebView) {
            ((ScrollWebView) mWebView).removeOnScrollListener(onScrollListener);
        }
    }

    /**
     * Base for the optional external chrome client. HybridWebChromeClient forwards title,
     * progress, alert and file chooser calls to it; openFileChooser does nothing by default.
     */
    public static class ThirdWebChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * URL and progress pair tracked by onProgressChanged.
     */
    class LocalPair {
        String url;
        int progress;
    }

    /**
     * Callback given each URL just before loadUrlInner or loadDataWithBaseUrl passes it to the
     * WebView.
     */
    public interface InterceptBeforeLoadUrl extends NoProguard {
        void intercept(String url);
    }

    /**
     * Chrome client of the hybrid view: routes bridge prompts to the JS SDK, logs or uploads
     * console errors, handles geolocation prompts, drives bridge injection from progress and shows
     * fullscreen custom views.
     */
    private class HybridWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
        /**
         * Registered only while a custom view is shown, so the back key closes the fullscreen view
         * before anything else.
         */
        private ILifeCycleListener lifeCycleListener = new ILifeCycleListener.DefaultLifeCycleListener() {
            @Override
            public boolean onBack() {
                if (mCustomViewCallback != null && mCustomView != null) {
                    onHideCustomView();
                    return true;
                }

                return false;
            }
        };
        private JsSdkWebChromeClient mJsSdkWebChromeClient;

        public HybridWebChromeClient() {
            super();

            // Bridge calls made through prompt dialogs are decoded by this JS SDK client.
            mJsSdkWebChromeClient = new JsSdkWebChromeClient(HybridView.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (mThirdWebChromeClient != null) {
                mThirdWebChromeClient.onReceivedTitle(view, title);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mThirdWebChromeClient != null) {
                mThirdWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                return true;
            } else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }

        /**
         * Without a third client the legacy chooser request is simply not answered here.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mThirdWebChromeClient != null) {
                mThirdWebChromeClient.openFileChooser(uploadMsg, acceptType, capture);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (HybridEnv.isDebug()) {
                String msg = "[console]:" + consoleMessage.message() + ",source:" + consoleMessage.sourceId() + "(" +
                        consoleMessage.lineNumber() + ")";
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        HybridViewLogger.e(TAG, msg);
                        break;
                    case WARNING:
                        HybridViewLogger.w(TAG, msg);
                        break;
                    default:
                        HybridViewLogger.d(TAG, msg);
                        break;
                }
            } else {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    String msg = consoleMessage.message() + ",source:" + consoleMessage.sourceId() + "(" +
                            consoleMessage.lineNumber() + ")";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("note", msg);
                    params.put("pageid", getWebViewLoadedUrl());
                    LogUploader.getInstance().sendConsoleError(getWebViewLoadedUrl(), params);

                    if (xmPageMonitor != null) {
                        xmPageMonitor.logError(msg);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            // After the container is gone the alert is swallowed by returning true; otherwise a
            // third client that returns true takes over.
            if (!checkLifecycle()) {
                return true;
            }

            if (mThirdWebChromeClient != null && mThirdWebChromeClient.onJsAlert(webView, s, s1, jsResult)) {
                return true;
            }

            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "onJsPrompt:" + url);
            }
            if (HybridAPI.getInstance() != null) {
                HybridAPI.getInstance().initProviderOrActions();
            }

            boolean isPrompt = false;

            if (mJsSdkWebChromeClient != null) {
                isPrompt = mJsSdkWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }

            if (!isPrompt) {
                isPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
            }

            return isPrompt;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            Activity activity = getActivityContext();
            if (activity == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (mHybridSystemPermissionRequest != null) {
                        mHybridSystemPermissionRequest.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION,
                                callback);
                        return;
                    }

                    if (getAttachFragment() != null) {
                        permissionRequestUrl = origin;
                        geolocationPermissionsCallback = callback;
                        getAttachFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION);
                    } else if (getAttachActivity() != null) {
                        permissionRequestUrl = origin;
                        geolocationPermissionsCallback = callback;
                        getAttachActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_LOCATION);
                    }
                } else {
                    callback.invoke(origin, true, retainLocation);
                }
            } else {
                callback.invoke(origin, true, retainLocation);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "onProgressChanged 加载进度条：" + newProgress + "," + view.getUrl());
            }

            boolean needInjectJs = injectJavascript && !jsInject &&
                    newProgress > 10;

            if (needInjectJs) {

                boolean oldInject = setInjectJsAtPageFinish(false);
                if (!oldInject) {
                    if (!isAttachHybridViewContext()) {
                        jsInjectWaitForAttach = true;
                        if (HybridEnv.isDebug()) {
                            HybridViewLogger.i(TAG, "timeline inject js interface wait for attach" + newProgress);
                        }
                    } else {
                        HybridInjecter.injectJavascript(HybridView.this);
                        jsInject = true;
                        if (HybridEnv.isDebug()) {
                            HybridViewLogger.i(TAG, "timeline inject js interface completely on progress " + newProgress);
                        }
                    }
                }
                // Restores the flag read above so a pending page-finish injection is not lost.
                setInjectJsAtPageFinish(oldInject);
            }

            // The title bar progress bar is driven only when the tip-view loading overlay is not
            // used.
            if (!mShowLoadingWhenStart && getTitleView() != null && getTitleView().getProgressBar() != null) {
                getTitleView().getProgressBar().setProgress(newProgress);
            }

            if (mThirdWebChromeClient != null) {
                mThirdWebChromeClient.onProgressChanged(view, newProgress);
            }

            // A new non-empty URL starts a fresh record. For the same URL, a progress lower than
            // the last one, for example 80 then 20, marks a restarted load and requests injection
            // at page finish. Callbacks with an empty URL leave the record as it is.
            if (TextUtils.isEmpty(view.getUrl())
                    || (mUrlProgress != null && TextUtils.equals(mUrlProgress.url, view.getUrl()))) {
                if (!TextUtils.isEmpty(view.getUrl())) {
                    if (mUrlProgress.progress > newProgress) {

                        setInjectJsAtPageFinish(true);

                    } else {
                        mUrlProgress.progress = newProgress;
                    }
                }
            } else {
                mUrlProgress = new LocalPair();
                mUrlProgress.url = view.getUrl();
                mUrlProgress.progress = newProgress;
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (!checkLifecycle()) {
                return;
            }

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
                mCustomView = null;
                return;
            }

            Activity activity = getActivityContext();
            Window window = (activity != null ? activity.getWindow() : null);
            // Without an activity window there is nowhere to place the view, so the request is
            // ignored.
            if (window == null) {
                return;
            }
            if (fullLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mCustomView = view;
            mCustomView.setBackgroundColor(Color.BLACK);
            mCustomViewCallback = callback;
            ViewGroup decor = (ViewGroup) window.getDecorView();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            decor.addView(mCustomView, layoutParams);

            mWebView.setVisibility(View.GONE);
            registerLifeCycleListener(lifeCycleListener);
        }

        @Override
        public void onHideCustomView() {
            if (!checkLifecycle()) {
                return;
            }

            if (mCustomView == null) {
                return;
            }

            Activity activity = getActivityContext();
            Window window = (activity != null ? activity.getWindow() : null);

            if (window != null) {
                if (fullLandscape) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ViewGroup decor = (ViewGroup) window.getDecorView();
                decor.removeView(mCustomView);
            }
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mCustomView = null;
            mCustomViewCallback = null;

            removeLifeCycleListener(lifeCycleListener);
        }
    }

    /**
     * View client of the hybrid view: derives page identity on start, injects the bridge and
     * updates title and tips on finish, reports errors, decides URL overrides and serves component
     * resources.
     */
    private class HybridWebViewClient extends WebViewClient {

        /**
         * Uptime of the last page start, used only for the debug load time log.
         */
        private long startMillis = 0L;
        /**
         * Uptime of the last main-frame error; onPageFinished does nothing visible when it arrives
         * within 200 ms of it.
         */
        private long errorMillis = 0L;

        /**
         * URL of the last history update, used to skip a repeated close-button update.
         */
        private String mOldUrl = "";
        private JsSdkWebViewClient mJsSdkWebViewClient;

        public HybridWebViewClient() {
            mJsSdkWebViewClient = new JsSdkWebViewClient(HybridView.this);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!checkLifecycle()) {
                return;
            }
            if (xmPageMonitor != null) {
                String origUrl = view.getOriginalUrl();
                if (TextUtils.isEmpty(origUrl)) {
                    origUrl = "";
                }
                xmPageMonitor.startMonitor(HybridView.this);
            }
            if (mJsSdkWebViewClient != null) {
                mJsSdkWebViewClient.onPageStarted(view, url, favicon);
            }
            if (mThirdWebViewClient != null) {
                mThirdWebViewClient.onPageStarted(view, url, favicon);
            }

            mLoadPageError = false;
            mErrorBecauseOfLocal = false;
            startMillis = SystemClock.uptimeMillis();

            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "onPageStarted:" + url);
            }

            Uri uri = Uri.parse(url);

            // A file URL while a component is already set keeps the existing component, page name
            // and last URL.
            if (!uri.isOpaque() && TextUtils.equals("file", uri.getScheme())) {
                if (mComponent == null) {

                    String encodeCompId = uri.getQueryParameter("compId");
                    String encodeCompPage = uri.getQueryParameter("compPage");

                    if (!TextUtils.isEmpty(encodeCompId)) {
                        mComponent = CompManager.getInstance().queryComp(encodeCompId);
                    }

                    mCompPageName = (mComponent == null ? null : encodeCompPage);
                    mLastLoadUrl = (mComponent == null ? url : "iting://component.xm?" + uri.getEncodedQuery());
                    mWebsiteUrl = null;
                }
            } else {
                mComponent = null;
                mCompPageName = null;
                mWebsiteUrl = url;
                mLastLoadUrl = url;
            }

            // Readiness is cleared for every new document except http links ending in .apk, which
            // start downloads rather than pages.
            if (url.startsWith("file://") || url.contains("//component.xm") ||
                    url.startsWith("http") && !url.endsWith(".apk") || url.startsWith("about:blank")) {
                jsReady = false;
            }

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (xmPageMonitor != null) {
                xmPageMonitor.markLoadFinished();
            }
            if (mThirdWebViewClient != null) {
                mThirdWebViewClient.onPageFinished(view, url);
            }
            if (mPageLoadMonitor != null) {
                mPageLoadMonitor.onPageLoadFinished(HybridView.this, url);
            }

            if (!checkLifecycle()) {
                return;
            }

            mUrlProgress = null;

            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "onPageFinished:" + url);
            }

            if (getTitleView() != null && getTitleView().getProgressBar() != null) {
                getTitleView().getProgressBar().setVisibility(View.GONE);
            }

            // If an error happened less than 200 ms ago, title, injection and tip changes are
            // skipped so the error view is not replaced; for example an error at uptime 10000 and
            // a finish at 10150 give 150 and return.
            long time = SystemClock.uptimeMillis() - errorMillis;
            if (time > 0 && time < 200) {
                return;
            }

            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "onPageFinished time over 200");
            }

            TitleViewInterface titleViewInterface = getTitleView();
            if (titleViewInterface != null && view != null) {
                View titleV = titleViewInterface.titleView();
                if (titleV != null) {
                    // The document title is shown only when no tag marks a title set elsewhere and
                    // the load did not fail.
                    if (titleV.getTag() == null && !mLoadPageError) {
                        titleViewInterface.setTitle(view.getTitle());
                    }
                }
            }

            boolean injected = false;

            // Injects when a page-finish injection was requested (read and cleared here) or when
            // nothing has injected yet and no injection waits for attach. The flag is left true
            // only after an injection here, which makes the next progress-based check leave
            // injection to page finish.
            if (injectJavascript) {
                if (setInjectJsAtPageFinish(false) || (!jsInject && !jsInjectWaitForAttach)) {
                    injected = true;
                    HybridInjecter.injectJavascript(HybridView.this);
                    jsInject = true;
                    if (HybridEnv.isDebug()) {
                        HybridViewLogger.i(TAG, "timeline inject js interface completely on pagefinish");
                    }
                }
            }

            setInjectJsAtPageFinish(injected);

            // After an error only the loading indicator is hidden, keeping the error view;
            // otherwise the whole tip view is hidden.
            if (mLoadPageError) {
                getTipView().hideLoading();
            } else {
                getTipView().hide();
            }

            // Speed measurement ends and the warning strip may appear only for http pages.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                onCompPageLoaded();

                if (mWarnTipViewManager != null) {
                    mWarnTipViewManager.showWarnTipViewIfNecessary();
                }
            }

            if (HybridEnv.isDebug()) {
                long webLoadTime = SystemClock.uptimeMillis() - startMillis;
                HybridViewLogger.i(TAG, "WEB ELAPSE: " + webLoadTime + "ms");
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "doUpdateVisitedHistory:" + url);
            }
            if (mThirdWebViewClient != null) {
                mThirdWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            }

            mCanGoBack = view.canGoBack();
            mCanGoForward = view.canGoForward();

            if (!TextUtils.isEmpty(mOldUrl)) {
                WebBackForwardList backForwardList = view.copyBackForwardList();
                if (mOldUrl.equals(url) && view.canGoBack() && backForwardList != null
                        && backForwardList.getSize() == 2) {
                    return;
                }
            }

            mOldUrl = url;

            TitleViewInterface titleViewInterface = getTitleView();

            if (mCanGoBack) {
                if (titleViewInterface != null) {
                    titleViewInterface.setShowClose();
                }
            } else {
                if (titleViewInterface != null) {
                    titleViewInterface.hideShowClose();
                }
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            if (mThirdWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mThirdWebViewClient.onReceivedHttpError(view, request, errorResponse);
            }

            if (request == null) {
                return;
            }

            if (mPageLoadMonitor != null) {
                mPageLoadMonitor.onReceivedHttpError(HybridView.this, mLastLoadUrl, request, errorResponse);
            }

            if (xmPageMonitor != null) {
                xmPageMonitor.onHttpError(request.getUrl().toString(), errorResponse.getStatusCode(),
                        errorResponse.getReasonPhrase());
            }

            String url = "";
            if (request.getUrl() != null) {
                url = request.getUrl().toString();
            }

            if (HybridEnv.isDebug()) {
                String tip = "资源请求报错:" + url + ",response code:" + errorResponse.getStatusCode();
                HybridViewLogger.e(TAG, tip);
            } else if (!LogUploader.getInstance().isMatchHttpErrorIgnoreFile(url)) {
                HashMap<String, Object> errorMap = new HashMap<>();
                errorMap.put("note", "资源请求报错:" + url + ",response code:" + errorResponse.getStatusCode());
                LogUploader.getInstance().sendHttpError(url, errorMap);
            }

            if (view.getUrl() != null && view.getUrl().equals(url)) {
                showLoadPageError(errorResponse != null ? errorResponse.getStatusCode() : -1,
                        errorResponse == null || TextUtils.isEmpty(errorResponse.getReasonPhrase())
                                ? "页面有些问题，请稍后再试" : errorResponse.getReasonPhrase(),
                        mReloadOnClickListener, mCloseOnClickListener);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (mThirdWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mThirdWebViewClient.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mThirdWebViewClient != null) {
                mThirdWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            if (mPageLoadMonitor != null) {
                mPageLoadMonitor.onReceivedError(HybridView.this, mLastLoadUrl, errorCode, description);
            }

            if (xmPageMonitor != null) {
                xmPageMonitor.onWebMonitorError(errorCode, description);
            }

            if (!checkLifecycle()) {
                return;
            }

            super.onReceivedError(view, errorCode, description, failingUrl);

            errorMillis = SystemClock.uptimeMillis();

            getTipView().hideLoading();

            if (HybridEnv.isDebug()) {
                HybridViewLogger.e(TAG, "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" +
                        failingUrl);

                showLoadPageError(errorCode, description, mReloadOnClickListener, mCloseOnClickListener);
            } else {
                boolean filter = LogUploader.getInstance().filter(failingUrl);
                if (filter) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("note",
                            "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                    params.put("pageid", failingUrl);
                    LogUploader.getInstance().sendPageError(failingUrl, params);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("note",
                            "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                    params.put("pageid", failingUrl);
                    LogUploader.getInstance().sendPageError(failingUrl, params);

                    showLoadPageError(errorCode, description, mReloadOnClickListener, mCloseOnClickListener);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressLint("NewApi")
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (HybridEnv.isDebug()) {
                HybridViewLogger.i(TAG, "shouldOverrideUrlLoading:" + url);
            }

            if (mJsSdkWebViewClient != null && mJsSdkWebViewClient.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }

            if (mThirdWebViewClient != null && mThirdWebViewClient.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }

            // Returning false lets the WebView load the URL itself, skipping all handling below.
            if (notAllowLoadByLoadPage(url)) {
                return false;
            }

            if (!checkLifecycle()) {
                return true;
            }

            if (url.startsWith("about:blank")) {
                return true;
            } else if (url.startsWith("file://")) {
                setInjectJsAtPageFinish(true);
                loadUrlInner(url);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Listed hosts and APK downloads are opened outside the WebView; a tag=external
                // query parameter forces the same.
                if (url.startsWith("http://maps.google.com/")
                        || url.startsWith("http://www.youtube.com/")
                        || url.toLowerCase().startsWith("http://market.android.com/")
                        || isDownloadApkUrl(url)) {
                    openExternalUrl(url);
                    return true;
                } else if (url.contains("&tag=external") || url.contains("?tag=external")) {
                    openExternalUrl(url);
                    return true;
                } else if ((url.startsWith("http://") || url.startsWith("https://")) && interceptRelocation && webView.getOriginalUrl() != null && webView.getUrl() != null && webView.getUrl().equals(webView.getOriginalUrl())) {
                    loadPage(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            } else {
                openExternalUrl(url);
                return true;
            }
        }

        private boolean notAllowLoadByLoadPage(String url) {
            // Only on API 19 and only for http URLs: a listed payment host or a loadtag=webview
            // parameter makes shouldOverrideUrlLoading return false so the WebView loads the URL
            // directly.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                return false;
            }
            if (!url.startsWith("http")) {
                return false;
            }

            return url.startsWith("http://wx.tenpay.com")
                    || url.startsWith("https://wx.tenpay.com")
                    || url.contains("&loadtag=webview")
                    || url.contains("?loadtag=webview");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (mThirdWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mThirdWebViewClient.onReceivedSslError(view, handler, error);
                }
            } else {
                handler.cancel();
            }
        }

        private void openExternalUrl(String url) {
            // component.xm URLs stay in the app through loadPage; anything else opens as a VIEW
            // intent. Failures show a toast with the URL.
            try {
                Uri uri = Uri.parse(url);
                if (TextUtils.equals("component.xm", uri.getHost())) {
                    loadPage(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startPage(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "无法打开链接\n" + url, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            WebResourceResponse resourceResponse = ResourceParser.getWebResourceResponse(mComponent, request);

            if (resourceResponse == null && mThirdWebViewClient != null) {
                resourceResponse = mThirdWebViewClient.shouldInterceptRequest(view, request);
            }

            HybridViewLogger.d(TAG, "shouldInterceptRequest request, url:" + request.getUrl() + ",intercept:" +
                    (resourceResponse != null));

            return resourceResponse;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            WebResourceResponse resourceResponse = ResourceParser.getWebResourceResponse(mComponent, url);

            if (resourceResponse == null && mThirdWebViewClient != null) {
                resourceResponse = mThirdWebViewClient.shouldInterceptRequest(webView, url);
            }

            HybridViewLogger.d(TAG, "shouldInterceptRequest url, url:" + url + ",intercept:" +
                    (resourceResponse != null));

            return resourceResponse;
        }
    }

    /**
     * Sets the end-to-end start time used by the speed monitor for component pages, as done after
     * a successful login.
     */
    public void setE2EStartTime(long time) {
        getPageSpeedMonitor().setCompE2EStartTS(time);
    }

    public PageSpeedMonitor getPageSpeedMonitor() {
        return pageSpeedMonitor;
    }

    /**
     * A field initializer, so it exists before init() runs inside the constructor.
     */
    public PageSpeedMonitor pageSpeedMonitor = new PageSpeedMonitor();

    /**
     * When set, location permission requests go to this interceptor, which receives the engine
     * callback directly; nothing is stored for onRequestPermissionsResult then.
     */
    public void setHybridSystemPermissionRequest(IHybridPermissionRequestInterceptor requestPermissions) {
        mHybridSystemPermissionRequest = requestPermissions;
    }

    private IHybridPermissionRequestInterceptor mHybridSystemPermissionRequest;

    /**
     * Origin and callback of a geolocation prompt waiting for a fragment or activity permission
     * result; destroy() clears them.
     */
    private String permissionRequestUrl;
    private GeolocationPermissionsCallback geolocationPermissionsCallback;

    /**
     * Adds component id, page name and component version for component pages, or the website URL
     * for web pages, plus the JS version, and sends the report keyed by the WebView's loaded URL.
     */
    private void uploadCompError(HashMap<String, Object> errorInfo) {
        if (errorInfo == null) {
            errorInfo = new HashMap<>();
        }

        Component comp = getComp();
        if (comp != null && !TextUtils.isEmpty(mCompPageName)) {
            errorInfo.put("compid", comp.getID());
            errorInfo.put("pageid", mCompPageName);
            errorInfo.put("compv", getComp().getVersion());
        } else if (!TextUtils.isEmpty(mWebsiteUrl)) {
            errorInfo.put("pageid", mWebsiteUrl);
        }
        errorInfo.put("jsv", HybridAPI.jsVersion());

        String url = getWebViewLoadedUrl();

        LogUploader.getInstance().sendCompError(url, errorInfo);
    }

    /**
     * The host must forward permission results here. Any granted entry passes, so coarse granted
     * and fine denied still grants; a grant uses retainLocation, a denial never retains, and the
     * pending request is cleared either way.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (geolocationPermissionsCallback != null && requestCode == REQUEST_CODE_LOCATION) {
            boolean pass = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    pass = true;
                    break;
                }
            }
            if (pass) {
                geolocationPermissionsCallback.invoke(permissionRequestUrl, true, retainLocation);
                geolocationPermissionsCallback = null;
                permissionRequestUrl = null;
            } else {
                geolocationPermissionsCallback.invoke(permissionRequestUrl, false, false);
                geolocationPermissionsCallback = null;
                permissionRequestUrl = null;
            }
        }
    }

    /**
     * Passed as the retain argument whenever location is granted.
     */
    private boolean retainLocation = true;

    public void setRetainLocation(boolean retain) {
        retainLocation = retain;
    }

    private boolean fullLandscape = true;

    @Override
    public String getWebViewLastLoadUrl() {
        return mLastLoadUrl;
    }

    @Override
    public String getLoadUrl() {
        return getWebView().getUrl();
    }

    @Override
    public String getUrl() {
        return getWebView().getUrl();
    }

    @Override
    public String getOriginUrl() {
        return getWebView().getOriginalUrl();
    }

    @Override
    public View webView() {
        return getWebView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mHybridWebChromeClient.mCustomView != null) {
            mHybridWebChromeClient.onHideCustomView();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Enables the loadPage path in shouldOverrideUrlLoading for http links clicked on an
     * unredirected page; off by default.
     */
    private boolean interceptRelocation = false;

    public void setInterceptRelocation(boolean interceptRelocation) {
        this.interceptRelocation = interceptRelocation;
    }

    /**
     * Replaces the tip view's loading animation with a transparent wave animation matching the
     * dark mode flag; returns whatever setLoadingView reports.
     */
    public boolean useWaveLoading() {
        LottieLoadingView loadingView = new LottieLoadingView.Builder()
                .context(getContext())
                .isDarkMode(mIsDarkMode)
                .setBackgroundTransparent(true)
                .setNormalLottiePath("lottie/wave_loading.json")
                .build();
        return getTipView().setLoadingView(loadingView);
    }

    /**
     * Default retry action: show loading, then reload. The error paths read this field when they
     * show an error, so a replacement set later affects only later errors.
     */
    private View.OnClickListener mReloadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getTipView().showLoading();
            reload();
        }
    };

    public void setReloadOnClickListener(
            View.OnClickListener reloadOnClickListener) {
        this.mReloadOnClickListener = reloadOnClickListener;
    }

    public void setCloseOnClickListener(
            View.OnClickListener closeOnClickListener) {
        this.mCloseOnClickListener = closeOnClickListener;
    }

    /**
     * Default close action for error views, closing the container.
     */
    private View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * Marks the load as failed so onPageFinished keeps the error view and the document title
     * unchanged.
     */
    private void showLoadPageError(int errorType, String msg, View.OnClickListener reloadListener,
            View.OnClickListener closeOnClickListener) {
        mLoadPageError = true;
        getTipView().showError(errorType, msg, reloadListener, closeOnClickListener);
    }

    /**
     * Optional monitor notified of page start, reload, finish and errors with the last requested
     * URL.
     */
    public IPageLoadMonitor mPageLoadMonitor;

    public void setPageLoadMonitor(IPageLoadMonitor pageLoadMonitor) {
        mPageLoadMonitor = pageLoadMonitor;
    }
}

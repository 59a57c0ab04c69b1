/*
 * Assembles a JSSDK container by hand: a WebView that only records scripts, a fragment added to a
 * real activity, and an Adapter that accepts only appId "app-1". The Adapter treats URLs
 * containing internal.example as internal. call() sends a prompt through JsSdkWebChromeClient and
 * returns the synchronous confirm. answer() then waits for the callH5 script with the same key
 * among the recorded scripts. Init registers a "demo" service whose echo action returns its args.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions;
import com.ximalaya.ting.android.hybridview.provider.localstorage.ClearStorageAction;
import com.ximalaya.ting.android.hybridview.service.CompCacheService;
import com.ximalaya.ting.android.hybridview.utils.JsSdkUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A page's prompt() call goes through JsSdkWebChromeClient and JsSdkBridge to the action of its
 * service, and the answer comes back to the page as _xmJsBridge.callH5(key, response).
 */
@RunWith(RobolectricTestRunner.class)
public class JsSdkBridgeTest {

    /** The page: records every script the native side runs in it. */
    static class PageWebView extends WebView {
        /**
         * Every script the native side hands over, in order, whether evaluated or loaded; answer()
         * searches it by key prefix.
         */
        final List<String> scripts = new ArrayList<>();
        /**
         * The address getUrl reports. It lacks internal.example, so the page counts as an outside
         * page until a test changes it.
         */
        String url = "https://h5.partner.example/shop/index.html";

        PageWebView(Context context) {
            super(context);
        }

        /**
         * Both overrides only record, so no script actually runs in the WebView.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        @Override
        public void loadUrl(String script) {
            scripts.add(script);
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    static class Container implements IJsSdkContainer {
        final PageWebView webView;
        final Fragment fragment;
        /**
         * A set, so registering the same listener twice keeps one entry.
         */
        final Set<ILifeCycleListener> listeners = new HashSet<>();

        Container(PageWebView webView, Fragment fragment) {
            this.webView = webView;
            this.fragment = fragment;
        }

        @Override public WebView getWebView() { return webView; }
        @Override public Fragment getAttachFragment() { return fragment; }
        @Override public FragmentActivity getActivityContext() { return fragment.getActivity(); }
        @Override public boolean checkLifecycle() { return JsSdkUtil.checkLifecycle(fragment); }
        @Override public void registerLifeCycleListener(ILifeCycleListener l) { listeners.add(l); }
        @Override public void removeLifeCycleListener(ILifeCycleListener l) { listeners.remove(l); }
        @Override public Set<ILifeCycleListener> getLifeCycleListeners() { return listeners; }
    }

    /** The app's side: authorizes pages whose appId it knows, reports nothing. */
    static class Adapter implements IJsSdkNetworkAdapter {
        @Override
        public void requestCheckJsSdkApiList(ConfigArgs configArgs, IJsSdkCallback<AuthorizedResult> callback) {
            // Answers synchronously: code 0 for "app-1", code 1 for any other appId.
            callback.onSuccess("app-1".equals(configArgs.appId) ? new AuthorizedResult(0, "success") : new AuthorizedResult(1, "unknown app"));
        }
        /**
         * A substring match on the whole URL, so internal.example anywhere in it, path included,
         * counts as internal.
         */
        @Override public boolean isInternalUrl(IJsSdkContainer container, String url) { return url.contains("internal.example"); }
        @Override public void postJsSdkActionError(String type, String message) { }
        @Override public void doStaticUpload(IJsSdkContainer c, String appId, String url, String function, long time, NativeResponse r) { }
        @Override public String getAssetJsFilePath() { return null; }
    }

    /** An app service: "demo.echo" answers with the args it got. */
    public static class DemoProvider extends BaseJsSdkProvider {
        public DemoProvider() {
            // The echo action answers with NativeResponse.success around the args unchanged; the
            // page sees them under data.
            addAction("echo", new BaseJsSdkAction() {
                @Override
                public void doAction(IJsSdkContainer container, JSONObject args, AsyncCallback callback, String url) {
                    callback.callback(NativeResponse.success(args));
                }
            });
        }
    }

    /** Registers the app's services the way the app's own init class does. */
    public static class Init extends JsSdkInitProviderOrActions {
        public Init(Application application) {
            super(application);
            // Maps the service name "demo" to the provider class.
            addProvider("demo", DemoProvider.class);
        }
    }

    static class Result implements JsPromptResult {
        /**
         * Holds the text passed to confirm(String); it stays null if only the other confirm or
         * cancel is called.
         */
        String confirmed;

        @Override public void confirm(String result) { confirmed = result; }
        @Override public void confirm() { }
        @Override public void cancel() { }
    }

    private Container container;
    private JsSdkWebChromeClient chromeClient;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The core manager gets Init as its provider class and the Adapter as the app's network
        // side.
        JsSdkCoreManager.getInstance().init(app, Init.class, new Adapter());
        // The services are set up once per process, and a test earlier in this JVM may have set up the app's.
        new Init(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so getActivity is already non-null when the
        // container uses it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        container = new Container(new PageWebView(activity), fragment);
        chromeClient = new JsSdkWebChromeClient(container);
    }

    private String call(String service, String action, String key, String args) {
        Result result = new Result();
        String message = "{\"cmd\":{\"service\":\"" + service + "\",\"action\":\"" + action + "\",\"version\":\"oxm\"},"
                + "\"key\":\"" + key + "\",\"args\":" + args + "}";
        // onJsPrompt must return true, claiming the prompt; the string returned is the synchronous
        // reply the Result was confirmed with.
        assertTrue(chromeClient.onJsPrompt(container.webView, container.webView.url, "callNative", message, result));
        return result.confirmed;
    }

    /** Waits for the answer with the given key to reach the page. */
    private JSONObject answer(String key) throws Exception {
        String prefix = "javascript:_xmJsBridge.callH5(\"" + key + "\",";
        // Up to 200 rounds of 10 ms; each round idles the main looper, then scans every recorded
        // script, and the first one with the key wins.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : container.webView.scripts) {
                if (script.startsWith(prefix)) {
                    return new JSONObject(script.substring(prefix.length(), script.length() - 1));
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + key + " in " + container.webView.scripts);
    }

    @Test
    public void configuredPageCallReachesActionAndAnswerReachesPage() throws Exception {
        // A config with the known appId must succeed before demo.echo is allowed on this outside
        // page.
        call("common", "config", "k1", "{\"appId\":\"app-1\"}");
        assertEquals(0, answer("k1").getInt("ret"));

        String confirmed = call("demo", "echo", "k2", "{\"word\":\"hello\"}");
        // The synchronous confirm already reports ret 0, separately from the later callH5 answer.
        assertEquals(0, new JSONObject(confirmed).getInt("ret"));
        JSONObject echo = answer("k2");
        assertEquals(0, echo.getInt("ret"));
        assertEquals("hello", echo.getJSONObject("data").getString("word"));
    }

    @Test
    public void callsFromOutsidePagesNeedAConfigThatTheAppAccepts() throws Exception {
        // With no config, an outside page is refused with 401. A config the adapter rejects is
        // itself answered with 401 and leaves later calls refused.
        call("demo", "echo", "k1", "{}");
        assertEquals(401, answer("k1").getInt("ret"));

        call("common", "config", "k2", "{\"appId\":\"stranger\"}");
        assertEquals(401, answer("k2").getInt("ret"));
        call("demo", "echo", "k3", "{}");
        assertEquals(401, answer("k3").getInt("ret"));

        // Moving the page to an internal host lets the same call through with no config.
        container.webView.url = "https://internal.example/home";
        call("demo", "echo", "k4", "{}");
        assertEquals(0, answer("k4").getInt("ret"));
    }

    @Test
    public void unknownServiceOrActionIsAnsweredWithItsErrorCode() throws Exception {
        // An unknown service gives 6, both in the synchronous confirm and in the answer.
        String confirmed = call("nothing", "echo", "k1", "{}");
        assertEquals(6, new JSONObject(confirmed).getInt("ret"));
        assertEquals(6, answer("k1").getInt("ret"));

        container.webView.url = "https://internal.example/home";
        // An unknown action of a known service gives 2; the page is internal, so authorization
        // does not refuse the call first.
        call("demo", "missing", "k2", "{}");
        assertEquals(2, answer("k2").getInt("ret"));
    }

    @Test
    public void clearStorageClearsOnlyTheCallingHostsEntries() throws Exception {
        HybridEnv.init(RuntimeEnvironment.getApplication());
        CompCacheService cache = CompCacheService.getInstance();
        // The same key under two hosts; the calling page's host, h5.partner.example, comes from
        // its URL.
        cache.put("k", "h5.partner.example", "mine".getBytes("UTF-8"), 1);
        cache.put("k", "other.example", "theirs".getBytes("UTF-8"), 1);
        // A proxy container whose checkLifecycle answers true and whose every other method returns
        // null.
        IHybridContainer hybrid = (IHybridContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IHybridContainer.class }, (proxy, method, args) -> method.getName().equals("checkLifecycle") ? true : null);
        // The page URL passed last is what picks the host whose entries are cleared; args are
        // empty and the other two arguments are null.
        new ClearStorageAction().doAction(hybrid, new JSONObject(), null, null, container.webView.url);
        // The entry is polled until it is gone, because the clearing may finish off the test
        // thread; the other host's entry must survive.
        HostAudio.waitFor("the calling host's entry is cleared", () -> cache.get("k", "h5.partner.example") == null);
        assertNotNull(cache.get("k", "other.example"));
    }
}

/*
 * Drives the bridge between the host app and the engine under Robolectric, calling each bridge
 * method by name through VallefenScriptEngine.callStaticMethod as a script would. The answer comes
 * back either from the scripts the engine evaluated or from the broadcasts the app sent. setUp
 * fills CocosBridge's static context, service manager, web config and player before each test.
 * tearDown winds down every activity started through start(...) and, if one was built, the player
 * service. Audio tests must call playerServiceRuns before their first bridge audio call, so that
 * binding to PlayerService hands out that service's binder. The last two tests also need the
 * servers started once for the class and consent given first.
 */
package com.albera.xmdisney.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albera.xmdisney.module.view.CocosWordCardLoadingView;
import com.albera.xmdisney.module.view.LoadingView;
import com.talreto.common.android.lib.util.UtilSharedPreference;
import com.tencent.mmkv.MMKV;
import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.model.Store;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.bean.CocosBean;
import com.ximalaya.ting.kid.cocos.CocosBridge;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo;
import com.ximalaya.ting.kid.domain.service.AccountDataSource;
import com.ximalaya.ting.kid.domain.service.ServiceManager;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.vallefen.javascript.AppActivity;
import org.vallefen.javascript.XMCCConstant;
import org.vallefen.lib.VallefenScriptEngine;

import stubservers.StubServers;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's Cocos entry and the bridge methods as the engine's scripts call them through the JS bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XMCocosBridgeActivityTest {

    /**
     * Runs once for the class, before any test, so the HTTPS tests at the end find the servers up.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Slash-separated name of the class that every bridge(...) call passes to callStaticMethod.
     */
    private static final String BRIDGE = "com/albera/xmdisney/module/XMCocosBridgeActivity";
    /** An audio file the API stand-in serves (a 10 s tone). */
    private static final String AUDIO = "https://api.audio-platform.example/ort/accompany/audio/5001.wav";

    /**
     * Reset for each test in setUp; its shadow records the broadcasts, bound connections and
     * registered receivers that the tests read.
     */
    private Application app;
    /**
     * Every activity started through start(...) is kept here for tearDown, engines from
     * startEngine included. Hosts made with Robolectric.setupActivity are not.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Stays null unless the test called playerServiceRuns; tearDown uses that to decide whether to
     * disconnect bindings and destroy the service.
     */
    private ServiceController<PlayerService> playerService;

    /**
     * Builds a dynamic proxy that answers one method, matched by name, with a fixed value. Other
     * boolean methods get false and all other methods get null. With an empty name nothing
     * matches, so every call gets false or null. A called method returning another primitive would
     * get null, which a proxy cannot unbox, so its methods must return objects or booleans.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, String name, Object value) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Default methods run their own body, so an interface default built on the answered
            // method still works.
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            if (method.getName().equals(name)) return value;
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MMKV has to be initialized with a context before any instance is opened.
        MMKV.initialize(app);
        UtilSharedPreference.Companion.initSharedPreference(app, "cocos_test");
        XMCCManager.getInstance().init(app, 1);
        // With an empty method name every account query answers false or null. Before any sign-in,
        // the login test expects getUserInfo to give userId 0 and an empty token.
        ServiceManager.init(stub(AccountDataSource.class, "", null), null, null, null, null, null, null);
        CocosBridge.context = app;
        CocosBridge.serviceManager = ServiceManager.getInstance();
        // getSession answers a DeviceInfo proxy whose getDeviceId is "dev-1", the id the launch
        // test expects in the CocosBean.
        CocosBridge.webServiceEnv = stub(AppConfig.class, "getSession", stub(DeviceInfo.class, "getDeviceId", "dev-1"));
        // Called only after context, serviceManager and webServiceEnv are set on CocosBridge.
        CocosBridge.initPlayer(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each controller is driven down through pause, stop and destroy, in the order the
            // activities were started.
            controller.pause().stop().destroy();
        }
        if (playerService != null) {
            // the service's end, which on a device ends the process and its connection
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                connection.onServiceDisconnected(new ComponentName(app, PlayerService.class));
            }
            // Destroyed only after every bound connection has been told the service is gone.
            playerService.destroy();
        }
    }

    /** The system's part of binding: it creates the kid player service and hands its binder to whoever binds. */
    private void playerServiceRuns() {
        HostAudio.setUp(app);
        // create() runs onCreate before onBind is asked for the binder that is registered below.
        playerService = Robolectric.buildService(PlayerService.class).create();
        // Maps PlayerService's component to this binder, so a bindService call for that component
        // is handed it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                playerService.get().onBind(new Intent()));
    }

    /** The audio states the script has been handed since the from-th script, as "playPath playState". */
    private static List<String> audioStates(int from) {
        // Anchored at the start and limited to ret 0 with an empty msg. It captures the path and a
        // one-digit state: a script whose data holds playPath "X" and playState "2" adds "X 2".
        Pattern state = Pattern.compile("^js_native_cb\\('audioPlayStateChange', '\\{\"ret\":0,\"msg\":\"\",\"data\":"
                + "\\{\"playPath\":\"([^\"]*)\",\"playState\":\"(\\d)\"\\}\\}'");
        List<String> states = new ArrayList<>();
        List<String> scripts = VallefenScriptEngine.evaluatedScripts();
        // from is the list size taken before the test's bridge calls, so scripts from engine
        // start-up are skipped.
        for (String script : scripts.subList(from, scripts.size())) {
            Matcher matcher = state.matcher(script);
            if (matcher.find()) {
                states.add(matcher.group(1) + " " + matcher.group(2));
            }
        }
        return states;
    }

    /** Runs the clock while the player's threads load and play, until done or the clock has run for the limit. */
    private static boolean runUntil(BooleanSupplier done, Duration limit) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for the player's threads and then advances the main
        // looper 100 ms. The limit counts looper time: 60 s is 600 passes, about 12 s of sleeping.
        for (long ms = 0; ms < limit.toMillis() && !done.getAsBoolean(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked again after the loop, so a condition met on the last pass still counts.
        return done.getAsBoolean();
    }

    private static Object bridge(String method, Object... args) throws Exception {
        // The return value is what a script would receive, for example 0 from
        // isAuthorizedForRecord when the permission is granted.
        return VallefenScriptEngine.callStaticMethod(BRIDGE, method, args);
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The controller is kept for
        // tearDown, and the main looper is drained so work posted during start-up has run.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The engine running a bundle, started the way XMCCManager starts it (no hot update here). */
    private AppActivity startEngine() {
        // Carries the bookrack bundle, the plain loading view and no hot update, under the same
        // key XMCCConstant.KEY_CC_COCOS that the launch test reads its bean from.
        CocosBean bean = new CocosBean();
        bean.setBundleName("bookrack");
        bean.setLoadingClassFullName(LoadingView.class.getName());
        bean.setUpdateEnable(false);
        return start(AppActivity.class, new Intent(app, AppActivity.class).putExtra(XMCCConstant.KEY_CC_COCOS, bean));
    }

    /** The script the engine is given for a callback: run on its thread, or broadcast when no engine runs. */
    private String answer(String callback, int waitMs) throws InterruptedException {
        // The quote and comma after the name keep "onPick" from matching a script for
        // "onPickCancel".
        String prefix = "js_native_cb('" + callback + "',";
        // Makes waitMs / 20 + 1 passes, so 3000 gives 151 and 100 gives 6. Each pass drains the
        // main looper and then searches the lists from their start. A callback name used twice in
        // one test would therefore find the first answer.
        for (int i = 0; i <= waitMs / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : VallefenScriptEngine.evaluatedScripts()) {
                if (script.startsWith(prefix)) return script;
            }
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                String script = sent.getStringExtra(XMCCConstant.KEY_JS_STRING);
                if (script != null && script.startsWith(prefix)) return script;
            }
            Thread.sleep(20);
        }
        // Null means no answer arrived within the wait; some tests expect exactly that.
        return null;
    }

    private String answer(String callback) throws InterruptedException {
        return answer(callback, 3000);
    }

    @Test
    public void schemaLaunchEntersTheEngineWithBundleSceneLoadingViewAndConfig() {
        Activity host = Robolectric.setupActivity(Activity.class);
        CocosBridge.launch(host, Uri.parse("hbg://open/cocos?bundleName=bookrack&sceneName=wordCard&from=home"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        CocosBean bean = intent.getParcelableExtra(XMCCConstant.KEY_CC_COCOS);
        assertEquals("bookrack", bean.getBundleName());
        assertEquals(CocosWordCardLoadingView.class.getName(), bean.getLoadingClassFullName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, bean.getOrientation());
        assertEquals("{\"bundleName\":\"bookrack\",\"sceneName\":\"wordCard\",\"from\":\"home\"}", bean.getConfig());
        assertEquals("dev-1", bean.getDeviceId());

        CocosBridge.launch(host, Uri.parse("hbg://open/cocos?sceneName=wordCard"));
        // A link without bundleName must start no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void loginLeavesTheEngineBroadcastsAndAnswersWhenTheAccountChanges() throws Exception {
        assertEquals("{\"ret\":0,\"msg\":\"\",\"data\":{\"userId\":0,\"token\":\"\"}}", bridge("getUserInfo"));
        AppActivity engine = startEngine();
        bridge("login", "onLogin");
        assertTrue(engine.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.albera.xmdisney.action.login", sent.get(sent.size() - 1).getAction());
        assertNull(answer("onLogin", 100));

        CocosBridge.serviceManager.getAccountService().updateBasicInfo(null);
        assertEquals("js_native_cb('onLogin', '{\"ret\":0,\"msg\":\"\"}', undefined)", answer("onLogin"));
    }

    @Test
    public void theAppsLoginReceiverTakesOnlySendersWithTheAppsPermission() {
        // get() throws if no receiver was registered for the login action. The one found must
        // require the app's not-exported permission of any sender.
        ShadowApplication.Wrapper login = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.albera.xmdisney.action.login")).findFirst().get();
        assertEquals(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", login.broadcastPermission);
    }

    @Test
    public void recordPermissionAnswersGrantedAndClosedAsDeniedThroughRequestActivity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, bridge("isAuthorizedForRecord"));
        AppActivity engine = startEngine();
        bridge("requestAuthorizedForRecord", "onRecordGranted");
        Intent request = shadowOf(engine).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(start(RequestPermissionActivity.class, request).isFinishing());
        assertEquals("js_native_cb('onRecordGranted', '{\"ret\":0,\"msg\":\"\"}', undefined)", answer("onRecordGranted"));

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, bridge("isAuthorizedForRecord"));
        bridge("requestAuthorizedForRecord", "onRecordDenied");
        RequestPermissionActivity asking = start(RequestPermissionActivity.class, shadowOf(engine).getNextStartedActivity());
        DialogFragment tip = (DialogFragment) asking.getSupportFragmentManager().findFragmentByTag("CheckAudioPermission");
        tip.requireView().findViewById(com.ximalaya.ting.kid.cocos.R.id.permissionHClose).performClick();
        assertTrue(asking.isFinishing());
        assertEquals("js_native_cb('onRecordDenied', '{\"ret\":1,\"msg\":\"\"}', undefined)", answer("onRecordDenied"));
    }

    @Test
    public void pickedImageIsCopiedAndHandedToTheScriptAndCancelAnswersMinusOne() throws Exception {
        AppActivity engine = startEngine();
        // With an empty callback no picker is started.
        bridge("showPhotoLibrary", "");
        assertNull(shadowOf(engine).getNextStartedActivity());

        File picked = new File(app.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        bridge("showPhotoLibrary", "onPick");
        PickImageActivity pick = start(PickImageActivity.class, shadowOf(engine).getNextStartedActivity());
        // Feeds the picker an OK result carrying a file URI for the three-byte file, as the system
        // picker would return it.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The path in the answer is URL-encoded, hence the decode before the file there is
        // compared with the three bytes written.
        Matcher path = Pattern.compile("'\\{\"ret\":0,\"msg\":\"\",\"data\":\\{\"filePath\":\"([^\"]+)\"").matcher(answer("onPick"));
        assertTrue(path.find());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(URLDecoder.decode(path.group(1), "UTF-8")).toPath()));
        assertTrue(pick.isFinishing());

        bridge("showPhotoLibrary", "onPickCancel");
        pick = start(PickImageActivity.class, shadowOf(engine).getNextStartedActivity());
        // A cancelled result with no data must answer ret -1.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("js_native_cb('onPickCancel', '{\"ret\":-1,\"msg\":\"\"}', undefined)", answer("onPickCancel"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void payStandInEndsUnpaidSoTheScriptHearsOfNoPurchase() throws Exception {
        AppActivity engine = startEngine();
        bridge("showNativePay", URLEncoder.encode("{\"contentId\":7,\"title\":\"Book\"}", "UTF-8"), "onPay");
        Intent pay = shadowOf(engine).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".CheckoutActivity", pay.getComponent().getClassName());
        assertEquals(7, ((H5OrderInfo) pay.getSerializableExtra("order_info")).contentId);
        // Loaded by name, since the test knows the checkout only by the package-based class name
        // checked above.
        Activity checkout = start((Class<Activity>) Class.forName(pay.getComponent().getClassName()), pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        ViewGroup screen = (ViewGroup) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the checkout's first content view is the control that leaves it, so this ties
        // the test to that layout's order.
        screen.getChildAt(1).performClick();
        assertTrue(checkout.isFinishing());
        assertNull(answer("onPay", 300));

        bridge("showNativePay", "no order", "onPay2");
        assertNull(shadowOf(engine).getNextStartedActivity());
    }

    @Test
    public void scriptAudioPlaysThroughTheKidPlayerServiceToItsEnd() throws Exception {
        startEngine();
        playerServiceRuns();
        // Counted before initAudioPlayer, so only states caused by this test's calls are read.
        int from = VallefenScriptEngine.evaluatedScripts().size();
        bridge("initAudioPlayer");
        bridge("playTrack", AUDIO);
        assertTrue(runUntil(() -> audioStates(from).contains(AUDIO + " 5"), Duration.ofSeconds(60)));
        // The whole list must match, so a repeated or extra state fails the test, not only a
        // missing end state 5.
        assertEquals(List.of(AUDIO + " 1", AUDIO + " 2", AUDIO + " 5"), audioStates(from));
    }

    @Test
    public void stopPlayStopsTheScriptAudio() throws Exception {
        startEngine();
        playerServiceRuns();
        int from = VallefenScriptEngine.evaluatedScripts().size();
        bridge("initAudioPlayer");
        bridge("playTrack", AUDIO);
        // stopPlay is only called once state 2 has been seen; after it, states 4 and then 0 are
        // expected.
        assertTrue(runUntil(() -> audioStates(from).contains(AUDIO + " 2"), Duration.ofSeconds(60)));
        bridge("stopPlay");
        assertTrue(runUntil(() -> audioStates(from).contains(AUDIO + " 0"), Duration.ofSeconds(60)));
        assertEquals(List.of(AUDIO + " 1", AUDIO + " 2", AUDIO + " 4", AUDIO + " 0"), audioStates(from));
    }

    @Test
    public void shareKidsAnswersTheScriptWithTheShareResult() throws Exception {
        startEngine();
        String request = "{\"type\":\"web\",\"dest\":\"weixin\",\"title\":\"A book\",\"desc\":\"Read with me\",\"data\":\"https://m.audio-platform.example/book/1\"}";
        // A web share to dest "weixin" must answer ret 6 with the message as the bridge gives it,
        // echoing dest and type in data.
        bridge("shareKids", URLEncoder.encode(request, "UTF-8"), "onShareKids");
        assertEquals("js_native_cb('onShareKids', '{\"ret\":6,\"msg\":\"请安装微信\",\"data\":{\"dest\":\"weixin\",\"type\":\"web\"}}', undefined)",
                answer("onShareKids"));
    }

    @Test
    public void shareWithoutEngineAndUnreadableFileAnswerFailuresProgressReachesTheLoadingView() throws Exception {
        // No engine runs yet, so these answers are looked for among the broadcasts. shareKids
        // answers ret -1, and a file that does not exist makes dataWithFilePath answer ret 1.
        bridge("shareKids", "{}", "onShare");
        assertEquals("js_native_cb('onShare', '{\"ret\":-1,\"msg\":\"activity is null.\"}', undefined)", answer("onShare"));

        bridge("dataWithFilePath", new File(app.getFilesDir(), "missing.mp3").getPath(), "onData");
        assertEquals("js_native_cb('onData', '{\"ret\":1,\"msg\":\"\"}', undefined)", answer("onData"));

        AppActivity engine = startEngine();
        // 0.45 shows as "45%" on the loading view once the main looper has run the update.
        bridge("xmcocosProgress", 0.45);
        shadowOf(Looper.getMainLooper()).idle();
        TextView progress = engine.findViewById(com.ximalaya.ting.kid.res.R.id.txt_progress);
        assertEquals("45%", progress.getText().toString());
    }

    /** Consent given: the app's own services, its HTTP client (with the app's host check) and Cocos set up on them. */
    private static void consented() throws InterruptedException {
        // The flag is written on another thread and joined, so it is in place before
        // initSdkAfterAgreePolicy runs.
        Thread consent = new Thread(() -> Store.Login.INSTANCE.setAgreePolicy(true));
        consent.start();
        consent.join();
        MainApplication.Companion.getInstance().initSdkAfterAgreePolicy();
    }

    @Test
    public void aLaunchedBundleIsHotUpdatedOverHttps() throws Exception {
        consented();
        Activity host = Robolectric.setupActivity(Activity.class);
        CocosBridge.launch(host, Uri.parse("hbg://open/cocos?bundleName=main"));
        start(AppActivity.class, shadowOf(host).getNextStartedActivity());
        // Up to 500 passes of looper draining and 20 ms sleeps, about 10 s in all, waiting for
        // bundle main to record version 1.0.0; the value is then asserted once more.
        for (int i = 0; i < 500 && !"1.0.0".equals(XMCCManager.getInstance().getHotUpdateVersion("main")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1.0.0", XMCCManager.getInstance().getHotUpdateVersion("main"));
    }

    @Test
    public void aScriptsRequestGoesOutOverHttpsAndItsAnswerComesBack() throws Exception {
        consented();
        // The arguments 0, "" and "" go through as given. onAnswer is allowed 10 s, and the
        // failure message is the whole script, so a failed check shows what came back.
        bridge("requestWithUrl", "https://mobile.service.example/dog-portal/check/14/1", 0, "", "", "onAnswer");
        String script = answer("onAnswer", 10000);
        assertTrue(script, script.contains("\"statusCode\":200"));
    }
}

/*
 * Drives a Cocos bundle from a plain host activity through XMCCManager.enter into AppActivity
 * under Robolectric, then checks script evaluation, exit handling, hot update and start-up on an
 * x86 device. Each CocosBean names FakeHotUpdateNetwork by class name. That fake answers the
 * version check with one bookrack entry and serves a zip the test builds, and its static fields
 * are the state tests set before entering. setUp prepares MMKV and the manager before any enter,
 * and tearDown closes whatever activity a test left in controller. Background work is awaited by
 * polling the main looper with waitFor or settle.
 */
package org.vallefen.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.android.xmccmanager.bean.CocosBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.vallefen.lib.VallefenScriptEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Cocos job from XMCCManager.enter to the engine activity, its hot update and its script answers. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The hot-update server as the network interface sees it: one bundle, served from a zip made by the test. */
    public static class FakeHotUpdateNetwork implements XMCCNetworkInterface {
        /**
         * Version reported by every version request; hot-update tests change it between enters to
         * make the bundle look newly released.
         */
        static String version = "1.0.0";
        /**
         * Returned by downloadWithUrl as the downloaded file, so it must be set before entering a
         * bean with update enabled.
         */
        static File zip;
        /**
         * Counts download calls; being static it survives between tests, which is why setUp resets
         * it.
         */
        static final AtomicInteger downloads = new AtomicInteger();

        @Override
        public void requestWithUrl(String url, String method, Map<String, Object> params, Map<String, String> header,
                                   RequestListener requestListener) {
            // Answers at once with success and a body of ret 0 plus one data entry naming
            // bookrack, the current version and a URL; downloadWithUrl ignores that URL.
            requestListener.onRequestFinish(true, "{\"ret\":0,\"data\":[{\"bundleName\":\"bookrack\",\"version\":\""
                    + version + "\",\"url\":\"https://hotupdate.test/bookrack.zip\"}]}", null);
        }

        @Override
        public void downloadWithUrl(String url, DownloadListener downloadListener) {
            // Counted before the listener is told anything, so a test waiting on the count sees it
            // as soon as the download starts.
            downloads.incrementAndGet();
            // Reports full progress, then success with the local zip path, so the update path runs
            // without any network.
            downloadListener.onProgressChange(1f);
            downloadListener.onDownloadFinish(true, zip.getAbsolutePath(), null);
        }
    }

    private Application app;
    /**
     * Holds the activity under test so tearDown can close it; tests that enter several times close
     * the previous one before replacing it.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        XMCCManager.getInstance().init(app, 1);
        // Reset here so download counts asserted in one test don't include another test's
        // downloads.
        FakeHotUpdateNetwork.downloads.set(0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy in lifecycle order, so no engine activity stays alive into
            // the next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the bundle description every test enters; only the update flag varies, and the config
     * string is what getSceneConfig is expected to return.
     */
    private CocosBean bean(boolean update) {
        CocosBean bean = new CocosBean();
        bean.setBundleName("bookrack");
        bean.setNetworkClassFullName(FakeHotUpdateNetwork.class.getName());
        bean.setLoadingClassFullName("no.such.LoadingView");
        bean.setUpdateEnable(update);
        bean.setEvn(1);
        bean.setConfig("{\"bundleName\":\"bookrack\",\"sceneName\":\"bookrack\"}");
        return bean;
    }

    /**
     * enter only starts AppActivity by intent, so the intent is taken from the host's shadow and
     * checked before tests build the activity from it themselves.
     */
    private Intent enter(CocosBean bean) {
        Activity host = Robolectric.setupActivity(Activity.class);
        XMCCManager.getInstance().enter(host, bean);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Up to 200 rounds of 20 ms, about 4 s, idling the main looper each round so posted work runs;
     * it never fails on timeout, leaving the caller's assertion to do that.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fixed 25 rounds, about 500 ms, for tests that expect nothing more to happen and so have no
     * condition to wait on.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Writes a one-entry zip whose entry name the caller picks, so a test can use a name such as
     * ../outside.js; each call overwrites bundle.zip in dir.
     */
    private static File makeZip(File dir, String entry, String content) throws Exception {
        File zip = new File(dir, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void enteredBundleRunsInAppActivityAndScriptAnswersReachTheEngine() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(false))).setup();
        AppActivity activity = controller.get();
        // Runs work the activity posted during setup before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("bookrack", activity.getCocosBean().getBundleName());
        assertEquals("{\"bundleName\":\"bookrack\",\"sceneName\":\"bookrack\"}", XMCCManager.getSceneConfig());
        assertEquals("cccache" + File.separator + "bookrack", XMCCManager.getDefaultSearchPath());

        // an answer to a script callback: quotes and backslashes escaped, run on the engine's thread
        XMCCManager.runJSCallback(app, "onUser", "{\"name\":\"it's\"}", 3);
        // The single quote in it's becomes \' inside the single-quoted JS string, the id 3 follows
        // the data, and undefined is appended last.
        String expected = "js_native_cb('onUser', '{\"name\":\"it\\'s\"}', 3, undefined)";
        waitFor(() -> VallefenScriptEngine.evaluatedScripts().contains(expected));
        assertTrue(VallefenScriptEngine.evaluatedScripts().contains(expected));

        XMCCManager.getInstance().exit(app);
        // With the engine activity alive, exit finishes it directly.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutEngineActivityScriptsAndExitAreBroadcast() {
        // No AppActivity exists here, so both calls fall back to broadcasts, sent in call order:
        // eval first, exit second.
        XMCCManager.runJSCallback(app, "cb", "x");
        XMCCManager.getInstance().exit(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(XMCCConstant.ACTION_EVAL_JS, sent.get(0).getAction());
        // Without an id the call carries only name and data before undefined.
        assertEquals("js_native_cb('cb', 'x', undefined)", sent.get(0).getStringExtra(XMCCConstant.KEY_JS_STRING));
        assertEquals(XMCCConstant.ACTION_EXIT, sent.get(1).getAction());
        assertNull(XMCCManager.getSceneConfig());
    }

    @Test
    public void belowAndroid13TheEngineTakesBroadcastsOnlyWithTheAppsPermissionAndStillRunsTheAppsScripts() throws Exception {
        // Forced before the activity is built so its receiver registration takes the pre-Android
        // 13 branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(false))).setup();
        ShadowApplication.Wrapper engine = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(XMCCConstant.ACTION_EVAL_JS)).findFirst().get();
        // The engine's receiver requires the app's own not-exported permission.
        assertEquals(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", engine.broadcastPermission);

        // A broadcast sent by the app itself still reaches the engine and is evaluated.
        app.sendBroadcast(new Intent(XMCCConstant.ACTION_EVAL_JS).putExtra(XMCCConstant.KEY_JS_STRING, "cc.log('app')"));
        waitFor(() -> VallefenScriptEngine.evaluatedScripts().contains("cc.log('app')"));
        assertTrue(VallefenScriptEngine.evaluatedScripts().contains("cc.log('app')"));
    }

    @Test
    public void hotUpdateUnpacksNewVersionOnceAndKeepsItUntilVersionChanges() throws Exception {
        // Set again because the static value may have been changed by another test.
        FakeHotUpdateNetwork.version = "1.0.0";
        FakeHotUpdateNetwork.zip = makeZip(app.getCacheDir(), "main.js", "cc.game.run();");
        // Where the unpacked main.js must appear, derived from the manager's cache path for
        // bookrack.
        File mainJs = new File(XMCCManager.getInstance().getHotUpdateCacheDirPath("bookrack"), "main.js");

        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(true))).setup();
        waitFor(() -> "1.0.0".equals(XMCCManager.getInstance().getHotUpdateVersion("bookrack")));
        assertTrue(mainJs.exists());
        assertEquals(1, FakeHotUpdateNetwork.downloads.get());
        controller.pause().stop().destroy();

        // same version and the cache is complete: nothing is downloaded again
        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(true))).setup();
        // Nothing should change here, so there is no condition to wait for, only a fixed settle.
        settle();
        assertEquals(1, FakeHotUpdateNetwork.downloads.get());
        controller.pause().stop().destroy();

        // a new version is fetched and replaces the old one
        FakeHotUpdateNetwork.version = "1.0.1";
        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(true))).setup();
        waitFor(() -> "1.0.1".equals(XMCCManager.getInstance().getHotUpdateVersion("bookrack")));
        // 1.0.0 to 1.0.1 triggers a second download, bringing the count to 2.
        assertEquals(2, FakeHotUpdateNetwork.downloads.get());
        assertEquals("1.0.1", XMCCManager.getInstance().getHotUpdateVersion("bookrack"));
    }

    @Test
    public void zipEntryEscapingTheTargetDirIsRefusedAndNothingIsInstalled() throws Exception {
        FakeHotUpdateNetwork.version = "2.0.0";
        // The entry name climbs out of the unpack directory.
        FakeHotUpdateNetwork.zip = makeZip(app.getCacheDir(), "../outside.js", "evil");

        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(true))).setup();
        // Wait until the download starts, then settle so unpacking has time to finish or be
        // refused.
        waitFor(() -> FakeHotUpdateNetwork.downloads.get() > 0);
        settle();

        assertEquals(1, FakeHotUpdateNetwork.downloads.get());
        // A refused bundle records no version and leaves the cache invalid, yet the activity keeps
        // its bean.
        assertNull(XMCCManager.getInstance().getHotUpdateVersion("bookrack"));
        assertFalse(XMCCManager.getInstance().cocosCacheResourceValid("bookrack"));
        assertFalse(new File(app.getFilesDir(), "outside.js").exists());
        assertNotNull(controller.get().getCocosBean());
    }

    @Test
    public void onAnX86DeviceWithoutHotUpdateTheBundleStillStarts() throws Exception {
        // Only x86_64 is reported as a supported ABI; the bean has hot update off.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        controller = Robolectric.buildActivity(AppActivity.class, enter(bean(false))).setup();
        AppActivity activity = controller.get();
        // Polls the activity's private mInit flag until start-up has completed.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "mInit"));
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mInit"));
    }
}

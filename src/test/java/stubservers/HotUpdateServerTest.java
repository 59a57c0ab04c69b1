/*
 * Checks the Cocos hot-update request against local stub servers, using the manager's own URL,
 * parameters, network class and response parser. The answer must list the bundle main at version
 * 1.0.0, and its zip URL must download with status 200 and a non-empty body.
 */
package stubservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.bean.BundleDetailInfo;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMInternalNetwork;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The Cocos hot-update check through the cocos manager's own request and parser. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HotUpdateServerTest {

    /**
     * The stub servers start once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void hotUpdateCheckListsTheShippedBundleWithItsZip() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        XMCCManager cocos = XMCCManager.getInstance();
        cocos.init(RuntimeEnvironment.getApplication(), 0);
        AtomicReference<String> config = new AtomicReference<>();
        cocos.requestHotUpdateConfig(new XMInternalNetwork(), cocos.getCheckUpdateUrl(), cocos.getCheckUpdateParams(null),
                (success, answer, error) -> config.set(success ? answer : "failed: " + error));

        BundleDetailInfo bundle = cocos.getXMCheckUpdateResponse(StubServersTest.await(config::get)).findBundleDetailInfo("main");
        // The raw answer is the assertion message, so a missing bundle shows what the server sent.
        assertNotNull(config.get(), bundle);
        assertEquals("1.0.0", bundle.getVersion());
        // The zip is fetched with a separate OkHttp client; try-with-resources closes the response
        // afterwards.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(bundle.getUrl()).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().bytes().length > 0);
        }
    }
}

/*
 * Checks that the app's own upload and config-centre client code round-trips against the servers
 * StubServers starts, under Robolectric with Conscrypt off. startServers runs once before both
 * tests. The upload test writes a random file, enqueues it through UploadManager with an
 * OkHttp-backed UploadClient, and pumps the main looper in await until a listener reports a URL.
 * It then downloads that URL and compares the bytes. The config test posts a batch request with
 * plain OkHttp, feeds the answer to Config.parseBatchDiffData with a signer built on
 * StubServers.sign, and merges the result into an empty cache.
 */
package stubservers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.collection.ArrayMap;
import org.robolectric.RuntimeEnvironment;

import com.albera.xmdisney.module.model.ImgData;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.model.Config;
import com.ximalaya.ting.android.configurecenter.model.Diff;
import com.ximalaya.ting.android.configurecenter.model.Group;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.callback.UploadListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One round trip per server through the app's own client code, over the placeholder hosts. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StubServersTest {

    /**
     * Runs once for the whole class, so both tests send their requests to the same running
     * servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** Runs the main looper (where the clients post their results) until the value arrives. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Gives up after 30 seconds and returns whatever the supplier then holds, so a timeout
        // reaches the caller as null.
        long end = System.currentTimeMillis() + 30_000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            // Idling the shadow main looper runs the callbacks the clients posted to it; without
            // this, results posted to the main thread would never arrive in a Robolectric test.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the clients' background threads time between polls.
            Thread.sleep(20);
        }
        return value.get();
    }

    @Test
    public void avatarGoesUpInBlocksAndTheMadeFileHoldsItsBytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The size is 1048576 + 4321 bytes, and 4321 is odd, so the total is not a multiple of any
        // power-of-two block size and a split into such blocks always ends with a partial block.
        byte[] picture = new byte[1024 * 1024 + 4321];
        // The fixed seed gives the same contents on every run.
        new Random(9).nextBytes(picture);
        File file = new File(context.getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), picture);

        UploadManager manager = UploadManager.getInstance(context);
        // Set before enqueue so that this upload goes through the given OkHttpClient.
        UploadManager.getUploadConfig().httpClient = new UploadClient(new OkHttpClient());
        AtomicReference<String> outcome = new AtomicReference<>();
        manager.addListener(new UploadListener() {
            @Override
            public void onUploadProgress(IToUploadObject object, int progress) {
            }

            @Override
            public void onUploadError(IToUploadObject o, int errorCode, String errorMsg) {
                // An error also fills outcome, so await stops early, and the assertion below fails
                // with this text as its message.
                outcome.set("error " + errorCode + " " + errorMsg);
            }

            @Override
            public void onUploadFinish(IToUploadObject o) {
                // Reports the URL of the first upload item as the result.
                outcome.set(o.getUploadItems().get(0).getFileUrl());
            }
        });
        manager.enqueue(new ImgData(file.getAbsolutePath()));
        String url = await(outcome::get);
        assertTrue(url, url.startsWith("https://upload.media.example/files/"));
        // Fetches the URL with a fresh client and demands the exact bytes, so a lost, duplicated
        // or reordered block fails the test.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(picture, response.body().bytes());
        }
    }

    @Test
    public void configGroupArrivesSignedAndMergesIntoTheCache() throws Exception {
        // Held version 0 is below the version 3 asserted further down, so the answer carries a
        // diff for the group.
        String body = batch("[{\"groupName\":\"AppVersion\",\"version\":0}]");
        ICreateSignature signer = new ICreateSignature() {
            @Override
            public String createSignature(Map<String, String> params) {
                // Signs with the same routine the stub servers use, so signed answers verify and
                // tampered ones do not.
                return StubServers.sign(params);
            }

            @Override
            public Map<String, String> getRequestHeader() {
                return Collections.emptyMap();
            }

            @Override
            public Map<String, String> getRequestParams() {
                return Collections.emptyMap();
            }

            @Override
            public Map<String, String> getCommonSignatureElement() {
                return Collections.emptyMap();
            }

            @Override
            public void onLog(String type, String subType, Map<String, Object> data) {
            }
        };
        Diff diff = Config.parseBatchDiffData(body, signer);
        assertNotNull(body, diff);
        ArrayMap<String, Group> cache = new ArrayMap<>();
        // Starts from an empty cache, so after the merge the group can only have come from the
        // diff.
        assertTrue(Config.mergeCacheAndLocal(diff, cache, new ArrayList<>(), new ArrayList<>(), 0));
        Group group = cache.get("AppVersion");
        assertEquals(3, group.version);
        assertEquals("2", group.items.stream().filter(i -> i.name.equals("QMPrivacyAgreementVersion"))
                .findFirst().get().getString(""));
        // a tampered answer fails the signature check; a group held at the server's version has no diff
        assertNull(Config.parseBatchDiffData(body.replace("\"2\"", "\"9\""), signer));
        assertNull(Config.parseBatchDiffData(batch("[{\"groupName\":\"AppVersion\",\"version\":3}]"), signer));
    }

    /** The config centre's batch request as ConfigManager sends it: group names in the query, held versions as the JSON body. */
    private static String batch(String heldVersions) throws Exception {
        Request request = new Request.Builder()
                .url("https://mobile.configcenter.example/football-portal/diff3/batch?appId=3333&groupNames=AppVersion")
                .post(RequestBody.create(MediaType.parse("application/json"), heldVersions)).build();
        // Returns the raw body unparsed, so the test can both hand it to Config and tamper with
        // it.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}

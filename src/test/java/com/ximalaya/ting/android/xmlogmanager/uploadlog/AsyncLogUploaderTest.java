/*
 * Drives AsyncLogUploader with a test UploadEnvironment and checks what leaves the device. Unless
 * a test replaces it, the environment's OkHttp interceptor captures the first multipart part of
 * each request and answers with a chosen status code, so no network is used. decode turns a
 * captured batch back into text, which lets the tests check how logs are held, batched and
 * ordered. The tests also cover the pause after a failed upload and whether requests stay tracked
 * in HttpExecutor. The stub servers start once for the class, and one test sends a batch through a
 * plain client to the collector.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.huibenguan.android.HostAudio;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.httpclient.HttpExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import stubservers.Collector;
import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AsyncLogUploaderTest {

    /**
     * The same string is returned as the server URL and used as the key in decode.
     */
    private static final String KEY = "k3y";

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once before any test; the collector test reads reports from StubServers.COLLECTOR.
        StubServers.start();
    }

    /** The app's side of the uploader; unless a test swaps the client, the collector's answers come from an OkHttp interceptor. */
    private static class Env implements UploadEnvironment {
        /**
         * Both flags are volatile because the test thread changes them while uploads run
         * asynchronously; the tests poll rather than wait on a result.
         */
        volatile boolean enabled;
        volatile int answerCode = 200;
        /**
         * A copy-on-write list lets the test thread read size and entries while the interceptor
         * appends.
         */
        final List<byte[]> batches = new CopyOnWriteArrayList<>();
        /**
         * The interceptor never calls chain.proceed, so each request ends here with a synthetic
         * response using the current answerCode.
         */
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Buffer part = new Buffer();
            ((MultipartBody) request.body()).part(0).body().writeTo(part);
            batches.add(part.readByteArray());
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(answerCode).message("answer")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"ret\":0}"))
                    .build();
        }).build();

        @Override public boolean isUploadEnabled() { return enabled; }
        @Override public OkHttpClient getHttpClient() { return client; }
        @Override public String getServerUrl() { return KEY; }
        /**
         * With no global, decode expects the two-byte global-size header to be 0.
         */
        @Override public Global getGlobal() { return null; }
    }

    private static XmLogger.Builder log(String msg) {
        return XmLogger.Builder.buildLog("play", "start").putString("msg", msg);
    }

    /** Undoes the key scrambling, drops the two-byte global-size header and unzips the batch. */
    private static String decode(byte[] sent) throws Exception {
        // The captured bytes are passed through encode with the same key, and the result is read
        // as plain bytes.
        byte[] plain = GlobalParamEncoder.encode(sent, KEY);
        ByteBuffer buffer = ByteBuffer.wrap(plain);
        // getShort consumes the first two bytes, big-endian, which must both be zero here.
        assertEquals(0, buffer.getShort());
        // The gzip data starts after the two header bytes, so the offset is 2 and the length is
        // reduced by 2.
        GZIPInputStream in = new GZIPInputStream(
                new ByteArrayInputStream(plain, 2, plain.length - 2));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and returns silently on timeout, so callers must
     * still assert the batch count.
     */
    private static void waitFor(Env env, int batches) throws InterruptedException {
        for (int i = 0; i < 500 && env.batches.size() < batches; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void logsHeldWhileUploadIsOffGoOutAsOneBatchOfLines() throws Exception {
        Env env = new Env();
        AsyncLogUploader uploader = new AsyncLogUploader(RuntimeEnvironment.getApplication(), env, null);
        uploader.addLog(log("one"));
        uploader.addLog(log("two"));
        uploader.addLog(log("three"));
        // Gives the uploader time to act; nothing may be sent while isUploadEnabled returns false.
        Thread.sleep(300);
        assertEquals(0, env.batches.size());

        env.enabled = true;
        // flush is called after enabling, so the three held logs leave together.
        uploader.flush();
        waitFor(env, 1);

        assertEquals(1, env.batches.size());
        // One line per log, in addLog order; three logs give three lines.
        String[] lines = decode(env.batches.get(0)).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].contains("type=play&&subType=start") && lines[0].contains("\"msg\":\"one\""));
        assertTrue(lines[1].contains("\"msg\":\"two\""));
        assertTrue(lines[2].contains("\"msg\":\"three\""));

        // after an accepted batch (and the 100 ms gap) the next log goes out on its own
        Thread.sleep(150);
        // With enough time past the gap after a success, this log goes out without a flush.
        uploader.addLog(log("four"));
        waitFor(env, 2);
        assertEquals(2, env.batches.size());
        assertTrue(decode(env.batches.get(1)).contains("\"msg\":\"four\""));
    }

    @Test
    public void aFailedBatchHoldsTheNextOneBackForTheRetryDelay() throws Exception {
        Env env = new Env();
        env.enabled = true;
        // The first request is answered with 500, so the uploader sees it as failed.
        env.answerCode = 500;
        AsyncLogUploader uploader = new AsyncLogUploader(RuntimeEnvironment.getApplication(), env, null);
        uploader.addLog(log("lost"));
        waitFor(env, 1);
        assertEquals(1, env.batches.size());

        env.answerCode = 200;
        // Waits past the 100 ms gap before adding, so only the failure back-off can still hold the
        // batch back.
        Thread.sleep(150);
        uploader.addLog(log("later"));
        Thread.sleep(150);
        uploader.flush();
        Thread.sleep(300);
        // the back-off after one failure is at least 20 s
        assertEquals(1, env.batches.size());
    }

    @Test
    public void anUploadedBatchLeavesNoRequestHeldByTheHttpClient() throws Exception {
        Env env = new Env();
        env.enabled = true;
        AsyncLogUploader uploader = new AsyncLogUploader(RuntimeEnvironment.getApplication(), env, null);
        uploader.addLog(log("once"));
        waitFor(env, 1);
        assertEquals(1, env.batches.size());

        // Reads HttpExecutor's private tagRequests map by reflection; after the upload, every set
        // in it should become empty.
        Field field = HttpExecutor.class.getDeclaredField("tagRequests");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Set<?>> tagRequests = (Map<Object, Set<?>>) field.get(HttpExecutor.getInstance());
        HostAudio.waitFor("the uploaded request left the HTTP client", () -> {
            // Iterates while holding the map's monitor.
            synchronized (tagRequests) {
                return tagRequests.values().stream().allMatch(Set::isEmpty);
            }
        });
    }

    @Test
    public void aBatchReachesTheCollectorOfTheLogHost() throws Exception {
        Env env = new Env();
        env.enabled = true;
        // A plain client without the interceptor, so the request really goes out and env.batches
        // stays empty.
        env.client = new OkHttpClient();
        // Reports already present from earlier tests are skipped by starting the search at this
        // index.
        int before = StubServers.COLLECTOR.reports.size();
        AsyncLogUploader uploader = new AsyncLogUploader(RuntimeEnvironment.getApplication(), env, null);
        uploader.addLog(log("to the collector"));

        Collector.Report kept = null;
        // Polls up to 500 times at 10 ms, stopping once a report on the realtime path has been
        // seen.
        for (int i = 0; i < 500 && kept == null; i++) {
            List<Collector.Report> reports = StubServers.COLLECTOR.reports;
            for (Collector.Report report : reports.subList(before, reports.size())) {
                if (report.path.equals("/collector/api/v1/realtime")) {
                    kept = report;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull("no batch at the collector", kept);
        // The collector recorded the request under host mermaid.example.
        assertEquals("mermaid.example", kept.host);
        // The multipart body must contain a part named log.
        assertTrue(kept.body.contains("name=\"log\""));
    }
}

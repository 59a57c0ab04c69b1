/*
 * Runs ChunkUploadTask on the test thread against an OkHttp client whose interceptor answers every
 * request in process. mkblk requests get a ctx numbered by arrival and the MD5 of the bytes
 * received; any other request counts as the make-file call and gets a file URL back. A 10-byte
 * temp file with a block size of 4 must go out as blocks of 4, 4 and 2 and be assembled from the
 * contexts c0, c1 and c2. Further tests cover a token the configured provider refuses and block
 * answers that lack their fields.
 */
package com.ximalaya.ting.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.d.UploadConfig;
import com.ximalaya.ting.android.upload.e.ByteHelper;
import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ChunkUploadTaskTest {

    /** Block sizes the server received, the make-file body, and whether the next block answer is bad. */
    private final List<Integer> blocks = Collections.synchronizedList(new ArrayList<Integer>());
    private final AtomicReference<String> mkfileBody = new AtomicReference<>();
    private volatile int badAnswers;

    /**
     * Every answer is HTTP 200 with a JSON body, so the failures under test come only from the
     * JSON content.
     */
    private Response answer(Request request, String json) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /** Stands in for the upload server: each block gets a context and the MD5 of what arrived. */
    private OkHttpClient fakeServer() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            byte[] body = buffer.readByteArray();
            String path = request.url().encodedPath();
            if (path.contains("mkblk")) {
                // While badAnswers is positive a block gets an empty object and is not recorded,
                // so blocks holds only accepted sizes and the ctx numbering stays c0, c1, c2.
                if (badAnswers > 0) {
                    badAnswers--;
                    return answer(request, "{}");
                }
                blocks.add(body.length);
                // The ctx index comes from the recorded count, so the third accepted block gets c2
                // no matter how many answers were bad; the md5 is of the bytes that actually
                // arrived.
                return answer(request, "{\"ctx\":\"c" + (blocks.size() - 1) + "\",\"md5\":\""
                        + ByteHelper.md5Hex(body) + "\",\"serverIp\":\"10.0.0.1\"}");
            }
            // Any path without mkblk is treated as make-file, and its raw body is kept for the
            // ctxList assertion.
            mkfileBody.set(new String(body));
            return answer(request, "{\"ret\":0,\"fileUrl\":\"https://files.example/a.mp3\"}");
        }).build();
    }

    private UploadResult upload(int badBlockAnswers) throws Exception {
        return upload(badBlockAnswers, "{\"ret\":0,\"token\":\"tk\"}");
    }

    private UploadResult upload(int badBlockAnswers, String tokenAnswer) throws Exception {
        // Initialized before the shared upload config is read and changed below.
        UploadManager.getInstance(RuntimeEnvironment.getApplication());
        badAnswers = badBlockAnswers;
        File file = File.createTempFile("upload", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0123456789".getBytes());
        }
        UploadConfig config = new UploadConfig.Builder().build();
        // With 10 bytes and a blockSize of 4 the file splits as 4 + 4 + 2, the sizes the tests
        // assert.
        config.blockSize = 4;
        // the token comes from the configured provider instead of the token server
        UploadManager.getUploadConfig().listener =
                item -> new Gson().fromJson(tokenAnswer, TokenResponse.class);

        // run() is called directly on this thread, but the result arrives through the callback, so
        // the latch waits up to 20 s and the reference carries the result back.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<UploadResult> result = new AtomicReference<>();
        new ChunkUploadTask(new UploadClient(fakeServer()), config,
                new UploadItem(file.getAbsolutePath(), "audio", "k"),
                (key, uploadResult, json) -> {
                    result.set(uploadResult);
                    done.countDown();
                }, (key, current, total) -> { }, null, "record-" + file.getName(), null).run();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void aFileIsSentInBlocksAndMadeFromTheirContextsInOrder() throws Exception {
        UploadResult result = upload(0);

        assertTrue(result.isSuccess());
        assertEquals(java.util.Arrays.asList(4, 4, 2), blocks);
        assertEquals("ctxList=c0,c1,c2", mkfileBody.get());
        assertEquals("https://files.example/a.mp3", result.getMkFileResponse().getFileUrl());
    }

    @Test
    public void aTokenTheProviderRefusesEndsTheUploadAsAFailure() throws Exception {
        // A nonzero ret with an empty token ends the task before any block request, so the server
        // records nothing.
        UploadResult result = upload(0, "{\"ret\":50001,\"token\":\"\"}");

        assertFalse(result.isSuccess());
        assertTrue(blocks.isEmpty());
    }

    @Test
    public void aBlockWithoutAValidAnswerIsSentAgain() throws Exception {
        // The first two block answers are empty JSON; after the task sends them again, the
        // recorded sizes and contexts match a clean run.
        UploadResult result = upload(2);

        assertTrue(result.isSuccess());
        assertEquals(java.util.Arrays.asList(4, 4, 2), blocks);
        assertEquals("ctxList=c0,c1,c2", mkfileBody.get());
    }
}

/*
 * Sends upload requests through an OkHttp client derived from the caller's, with fixed timeouts
 * and an interceptor that records elapsed time and remote address in a per-request RequestTag.
 * uploadBytes and uploadMultipart build a POST body, optionally wrapped in ProgressRequestBody,
 * and pass it to executeUpload. executeUpload applies headers and the configured signer, runs the
 * call on the calling thread and turns the response or exception into an UploadResult.
 * enqueueUpload does the same asynchronously and delivers to an UploadCallback on the main thread;
 * postStat uses it without a callback.
 */
package com.ximalaya.ting.android.upload.b;

import com.ximalaya.ting.android.upload.IUpCancellationSignal;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.common.UploadUrls;
import com.ximalaya.ting.android.upload.e.ByteHelper;
import com.ximalaya.ting.android.upload.e.HeaderMap;
import com.ximalaya.ting.android.upload.e.ThreadUtil;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class UploadClient {

    /**
     * Signer hook read from the upload config; it may add headers to the builder, and any
     * exception it throws ends the upload with status -1 before a request is sent.
     */
    public interface HeaderInjector {

        Request.Builder addHeader(Request.Builder builder) throws Exception;
    }

    private int connectTimeoutSec = 10;

    private int ioTimeoutSec = 60;

    private OkHttpClient client;

    /**
     * newBuilder keeps the given client's shared resources, such as the connection pool and
     * dispatcher, while the timeouts set below replace whatever the given client used.
     */
    public UploadClient(OkHttpClient okHttpClient) {
        OkHttpClient.Builder newBuilder = okHttpClient.newBuilder();

        // Times the whole chain.proceed call and stores the elapsed milliseconds and remote
        // address in the request's RequestTag; if proceed throws, nothing is stored and the tag
        // keeps elapsedMs -1 and an empty serverIp.
        Interceptor ipInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long ts = System.currentTimeMillis();
                Response response = chain.proceed(request);
                long elapsed = System.currentTimeMillis() - ts;
                RequestTag tag = (RequestTag) request.tag();
                String serverIp = "";
                try {
                    Connection connection = chain.connection();
                    // The raw address string is trimmed later by UploadResultBuilder.setServerIp;
                    // a missing connection or any failure leaves it empty instead of failing the
                    // request.
                    serverIp = connection != null ? connection.socket().getRemoteSocketAddress().toString() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tag.serverIp = serverIp;
                tag.elapsedMs = elapsed;
                return response;
            }
        };
        if (!newBuilder.interceptors().contains(ipInterceptor)) {
            newBuilder.addInterceptor(ipInterceptor);
        }

        newBuilder.connectTimeout(connectTimeoutSec, TimeUnit.SECONDS);
        newBuilder.readTimeout(ioTimeoutSec, TimeUnit.SECONDS);
        newBuilder.writeTimeout(ioTimeoutSec, TimeUnit.SECONDS);

        this.client = newBuilder.build();
    }

    /**
     * Reads the body as text and derives the error fields from JSON keys, with later checks
     * overriding earlier ones. A nonzero ret sets retCode and msg, ret 50001 replaces the message
     * with data, and a code other than "000000" replaces it with message. For
     * {"ret":50001,"msg":"a","data":"b"} this gives retCode 50001 and errorMessage b.
     */
    private static UploadResult parseResult(Response response, String serverIp, long duration, String uploadId, long fileSize) {
        int statusCode = response.code();
        String errorMessage = null;
        int retCode = 0;
        String code = "";
        JSONObject json = new JSONObject();

        try {
            // string() consumes the body and closes it, so the body cannot be read again
            // afterwards.
            String bodyString = response.body().string();

            try {
                json = new JSONObject(bodyString);

                if (json.has("ret") && json.optInt("ret") != 0) {
                    retCode = json.optInt("ret");
                    errorMessage = json.optString("msg");
                }

                if (json.has("ret") && retCode == 50001) {
                    errorMessage = json.optString("data");
                }

                if (json.has("code")) {
                    code = json.optString("code");
                    if (!"000000".equals(code)) {//确保不成功时返回错误msg
                        errorMessage = json.optString("message");
                    }
                }
            } catch (Exception e) {
                // A body that is not JSON keeps the empty object, a null message and retCode 0, so
                // a 200 response with such a body passes isSuccess.
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Only a failure to read the body lands here; the JSON keeps its empty default, and
            // the non-empty message makes isSuccess false.
            errorMessage = "数据解析错误";
        }

        HttpUrl url = response.request().url();

        return new UploadResult.UploadResultBuilder()
                .setJson(json)
                .setStatusCode(statusCode)
                .setCode(code)
                .setRetCode(retCode)
                .setPath(url.encodedPath())
                .setServerIp(serverIp)
                .setDuration(duration)
                .setSent(getBodySize(response))
                .setErrorMessage(errorMessage)
                .setUploadId(uploadId)
                .setFileSize(fileSize)
                .build();
    }

    /**
     * This is the size of the request body, not the response: 0 when there is no body, and -1 when
     * contentLength throws or, by OkHttp's convention, when the length is unknown.
     */
    private static long getBodySize(Response response) {
        try {
            RequestBody body = response.request().body();
            return body == null ? 0 : body.contentLength();
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Parsing runs on the OkHttp callback thread and only the callback is posted to the main
     * thread, so the body is read off the main thread.
     */
    private static void notifyResult(Response response, String serverIp, long duration, String uploadId,
            long fileSize, final UploadCallback callback) {
        if (callback == null) {
            // With no callback the body is never read, so closing the response here releases its
            // resources.
            response.close();
            return;
        }
        final UploadResult result = parseResult(response, serverIp, duration, uploadId, fileSize);

        final UploadResult finalResult = result;

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.complete(finalResult, finalResult.json);
            }
        });
    }

    /**
     * Asynchronous counterpart of executeUpload: it runs the same header and signer steps, then
     * enqueues the call and returns at once, and the result reaches callback on the main thread.
     */
    public void enqueueUpload(Request.Builder builder, HeaderMap headerMap, final String uploadId, final long fileSize, final UploadCallback callback) {
        if (headerMap != null) {
            headerMap.forEach(new HeaderMap.HeaderVisitor() {
                @Override
                public void accept(String key, Object val) {
                    builder.header(key, val.toString());
                }
            });
        }
        // The signer runs after the header map so it sees the final headers; a throwing signer
        // stops the upload before any request is made.
        if (UploadManager.getUploadConfig() != null && UploadManager.getUploadConfig().signer != null) {
            try {
                UploadManager.getUploadConfig().signer.addHeader(builder);
            } catch (Exception ie) {
                ie.printStackTrace();
                if (callback != null) {
                    // This early failure calls back synchronously on the caller's thread with a
                    // null JSON, unlike the main-thread delivery used below.
                    callback.complete(
                            new UploadResult.UploadResultBuilder()
                                    .setStatusCode(-1)
                                    .setErrorMessage(ie.getMessage())
                                    .setUploadId(uploadId)
                                    .setFileSize(fileSize)
                                    .build(),
                            null);
                }
                return;
            }
        }
        RequestTag requestTag = new RequestTag();
        final Request request = builder.tag(requestTag).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                int status = -1;
                String msg = e.getMessage();
                // The exception itself is classified here, while executeUpload checks both the
                // exception and its cause.
                if (e instanceof IUpCancellationSignal.CancellationException) {
                    status = -2;
                } else if (e instanceof UnknownHostException) {
                    status = -1003;
                } else if (msg != null && msg.indexOf("Broken pipe") == 0) {
                    status = -1005;
                } else if (e instanceof SocketTimeoutException) {
                    status = -1001;
                } else if (e instanceof ConnectException) {
                    status = -1004;
                }

                HttpUrl url = call.request().url();

                // On failure the interceptor has usually stored nothing, so duration is the tag's
                // -1 default; the path comes from the request URL.
                UploadResult result = new UploadResult.UploadResultBuilder()
                        .setStatusCode(status)
                        .setErrorMessage(e.getMessage())
                        .setPath(url.encodedPath())
                        .setDuration(requestTag.elapsedMs)
                        .setUploadId(uploadId)
                        .setFileSize(fileSize)
                        .build();
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.complete(result, null);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                RequestTag tag = (RequestTag) response.request().tag();
                notifyResult(response, tag.serverIp, tag.elapsedMs, uploadId, fileSize, callback);
            }
        });
    }

    /**
     * Posts size bytes of data starting at offset as one body and waits for the result through
     * executeUpload; headers set the media type and are also applied to the request.
     */
    public UploadResult uploadBytes(
            String url, byte[] data, int offset, int size, HeaderMap headers,
            String uploadId,
            long fileSize,
            ProgressListener progressListener,
            IUpCancellationSignal iUpCancellationSignal
    ) {
        MediaType contentType = MediaType.parse("application/octet-stream");
        if (headers != null) {
            Object cp = headers.get("Content-Type");
            if (cp != null) {
                contentType = MediaType.parse(cp.toString());
            }
        }

        RequestBody body = null;

        if (data != null && data.length > 0) {
            body = RequestBody.create(contentType, data, offset, size);
        } else {
            // A null or empty array sends an empty body with no media type, and offset and size
            // are ignored.
            body = RequestBody.create(null, new byte[0]);
        }

        // The body is wrapped only when progress or cancellation is needed; the listener's total
        // is fileSize, not size.
        if (progressListener != null || iUpCancellationSignal != null) {
            body = new ProgressRequestBody(body, progressListener, fileSize, iUpCancellationSignal);
        }

        Logger2.error("cf_test", "上传之前:_" + ByteHelper.toHex(data));

        Request.Builder builder = new Request.Builder().url(url).post(body);

        return executeUpload(builder, headers, uploadId, fileSize);
    }

    /**
     * Posts a prepared body, optionally as the form part named file with filename blk, and waits
     * for the result. headers must be non-null, and each entry is appended with addHeader, so
     * repeated names are kept rather than replaced.
     */
    public UploadResult uploadMultipart(String url, RequestBody requestBody,
            Map<String, String> headers,
            String uploadId,
            long fileSize,
            ProgressListener progressListener,
            IUpCancellationSignal iUpCancellationSignal,
            boolean buildMultipartForm) {

        // Progress wrapping happens before the multipart wrap, so the listener counts only the
        // part's own bytes, not the boundaries or part headers.
        if (progressListener != null || iUpCancellationSignal != null) {
            requestBody = new ProgressRequestBody(requestBody, progressListener, fileSize, iUpCancellationSignal);
        }

        if (buildMultipartForm) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "blk", requestBody)
                    .build();
        }

        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return executeUpload(builder, null, uploadId, fileSize);
    }

    /**
     * 执行上传
     */
    public UploadResult executeUpload(Request.Builder builder, HeaderMap headerMap, String uploadId,
            long fileSize) {
        // Runs the request on the calling thread and blocks until a response or an exception
        // arrives; exceptions from building or running the call are caught and returned as a
        // result.
        if (headerMap != null) {
            headerMap.forEach(new HeaderMap.HeaderVisitor() {
                @Override
                public void accept(String key, Object val) {
                    builder.header(key, val.toString());
                }
            });
        }
        if (UploadManager.getUploadConfig() != null && UploadManager.getUploadConfig().signer != null) {
            try {
                UploadManager.getUploadConfig().signer.addHeader(builder);
            } catch (Exception ie) {
                ie.printStackTrace();
                return new UploadResult.UploadResultBuilder()
                        .setStatusCode(-1)
                        .setErrorMessage(ie.getMessage())
                        .setUploadId(uploadId)
                        .setFileSize(fileSize)
                        .build();
            }
        }

        RequestTag tag = new RequestTag();

        Request request = null;

        try {
            request = builder.tag(tag).build();

            Call call = client.newCall(request);

            Response response = call.execute();

            // parseResult reads and closes the body; serverIp and elapsedMs are already filled
            // because the interceptor returns before execute does.
            return parseResult(response, tag.serverIp, tag.elapsedMs, uploadId, fileSize);

        } catch (Exception e) {
            e.printStackTrace();
            int status = -1;
            String msg = e.getMessage();
            // Each check also looks at getCause, since the cancellation thrown in ProgressSink or
            // a network error may arrive wrapped in another exception; unmatched exceptions stay
            // -1.
            if (e instanceof IUpCancellationSignal.CancellationException
                    || e.getCause() instanceof IUpCancellationSignal.CancellationException) {
                status = -2;
            } else if (e instanceof UnknownHostException || e.getCause() instanceof UnknownHostException) {
                status = -1003;
            } else if (msg != null && msg.indexOf("Broken pipe") == 0) {
                status = -1005;
            } else if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                status = -1001;
            } else if (e instanceof ConnectException || e.getCause() instanceof ConnectException) {
                status = -1004;
            }

            // request stays null when build throws, for example for a builder without a URL, so
            // the path falls back to empty.
            HttpUrl url = request != null ? request.url() : null;

            return new UploadResult.UploadResultBuilder()
                    .setStatusCode(status)
                    .setPath(url != null ? url.encodedPath() : "")
                    .setErrorMessage(e.getMessage())
                    .setDuration(tag.elapsedMs)
                    .setUploadId(uploadId)
                    .setFileSize(fileSize)
                    .build();
        }
    }

    /**
     * Sends statistics fire-and-forget: with a null callback the response is closed unread and
     * failures are dropped, while uploadId and fileSize go in as null and 0.
     */
    public void postStat(String json, boolean isFile) {
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        final RequestBody stat = RequestBody.create(mediaType, json.getBytes());
        Request.Builder builder = new Request.Builder().url(isFile ? UploadUrls.getFileStatUrl() : UploadUrls.getBlockStatUrl()).post(stat);
        HeaderMap headerMap = new HeaderMap();
        headerMap.put("Content-Type", "application/octet-stream");
        enqueueUpload(builder, headerMap, null, 0, null);
    }

    /**
     * Mutable per-request holder, written by the interceptor and read when the result is built;
     * the defaults "" and -1 remain when the interceptor never finishes.
     */
    private static class RequestTag {

        public String serverIp = "";

        public long elapsedMs = -1;
    }
}

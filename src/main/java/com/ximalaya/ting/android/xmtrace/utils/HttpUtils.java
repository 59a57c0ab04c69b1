/*
 * Sends the trace module's HTTP traffic through OkHttp: a JSON POST whose answer is ignored, a GET
 * that downloads bytes, and a POST that returns the reply as text. Each call asks the optional
 * TraceClient for a client keyed by URL, and the GET and text POST also take its extra headers.
 * That client is copied with per-call timeouts, or a fresh client is built when none is given. The
 * download and text calls make at most two attempts and retry only when the status is not 200. A
 * 304 on the download ends the call with NoMoreLastConfigFileException. readAll drains a response
 * body into memory for both.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import com.ximalaya.ting.android.xmtrace.TraceClient;
import com.ximalaya.ting.android.xmtrace.traceexception.NoMoreLastConfigFileException;
import com.ximalaya.ting.android.xmtrace.traceexception.ServiceUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * The response is closed in finally on every path. I/O errors are swallowed and other
     * exceptions only logged, so the caller never learns whether the POST reached the server.
     */
    public static void postJson (String url, String json, TraceClient client) throws IOException {
        Response response = null;
        try {
            OkHttpClient httpClient = null;
            if (client != null) {
                httpClient = client.getHttpClient(url);
            }
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                // newBuilder gives a copy, so the 15-second timeouts set here do not change the
                // client the TraceClient handed out.
                httpClient = httpClient.newBuilder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);
            response = call.execute();
        } catch (IOException e) {
            // network failures are ignored
        } catch (Exception e) {
            TraceUtils.logError(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return;
    }


    /**
     * Returns the body bytes of the first attempt that gets a 200. Returns null when both attempts
     * got some other status.
     */
    public static byte[] fetchWithRetry(String url, TraceClient client)
            throws IOException, ServiceUnavailableException, NoMoreLastConfigFileException {
        InputStream inputStream = null;
        // 请求最大重试次数
        int retryTimes = 2;
        // Set once a body has been read; it stops the loop before a second attempt.
        boolean flag = false;
        byte[] bytes = null;
        int index = 0;
        Response response = null;
        // Makes two passes at most. A non-200 answer throws EOFException, which the first catch
        // swallows, so the loop runs again.
        for (; index < retryTimes && !flag; index++) {
            try {
                OkHttpClient httpClient = null;
                Map<String, String> headerMap = null;
                if (client != null) {
                    httpClient = client.getHttpClient(url);
                    headerMap = client.getHeaders();
                }
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .build();
                } else {
                    // Uses 30-second timeouts, twice those of postJson, on a copy of the supplied
                    // client.
                    httpClient = httpClient.newBuilder()
                            .connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .build();
                }
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .get();
                // Headers from the TraceClient are added to every attempt. A null or empty map
                // adds none.
                if (!(headerMap == null || headerMap.size() <= 0)) {
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Call call = httpClient.newCall(builder.build());
                response = call.execute();
                // The 304 test comes before the 200 test, so "no newer config" surfaces as its own
                // exception instead of being retried as a failure.
                if (response.code() == 304) {
                    throw new NoMoreLastConfigFileException("服务器没有更新的配置文件，不需要下载");
                }
                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }
                // The body is read fully before closing. The stream and response are then nulled
                // so that finally does not close them a second time.
                inputStream = response.body().byteStream();
                bytes = readAll(inputStream);
                inputStream.close();
                inputStream = null;
                response.close();
                response = null;
                flag = true;
            } catch (EOFException e) {
                TraceLogger.logDebug("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
                if (index == retryTimes) {
                    throw new IOException(response != null ? "request fail, response code : " + response.code() : "request fail");
                }
            } catch (IOException e) {
                // Any other I/O failure, such as a timeout or a broken read, ends the whole call
                // at once, with no second attempt.
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    throw new ServiceUnavailableException("Service Unavailable", response.header("Retry-After"));
                }
                throw e;
            } finally {
                // Releases the stream and response on every path. After a success both are already
                // null and nothing happens here.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TraceUtils.logError(e);
                    }
                }
                if (response != null) {
                    response.close();
                    response = null;
                }
            }
        }
        if (index >= retryTimes) {
            TraceLogger.logVerbose("NetUtil", "连接服务器失败，请求重试次数： " + index);
        }
        return bytes;
    }

    /**
     * POST 提交数据, 返回请求返回的报文
     *
     * @return 返回读取的数据
     */
    public static String postForString(String url, String requestBodyJson, TraceClient client)
            throws IOException, ServiceUnavailableException, NoMoreLastConfigFileException{
        Response response = null;
        InputStream inputStream = null;
        int id = 0;
        boolean flag = false;
        // Runs the same two-attempt loop as fetchWithRetry, with 20-second timeouts, but has no
        // 304 case: a 304 counts as a failed attempt and is retried.
        for (; id < 2 && !flag; id++) {
            try {
                OkHttpClient httpClient = null;
                Map<String, String> headerMap = null;
                if (client != null) {
                    httpClient = client.getHttpClient(url);
                    headerMap = client.getHeaders();
                }
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                } else {
                    httpClient = httpClient.newBuilder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }

                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("application/json"), requestBodyJson));
                if (!(headerMap == null || headerMap.size() <= 0)) {
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Call call = httpClient.newCall(builder.build());
                response = call.execute();
                // A non-200 answer throws EOFException here; the catch below turns it into a
                // retry.
                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }
                inputStream = response.body().byteStream();
                byte[] bytes = readAll(inputStream);
                inputStream.close();
                inputStream = null;
                flag = true;
                response.close();
                response = null;
                // On success the method returns from inside the loop. finally still runs but finds
                // both references already null.
                return new String(bytes, "utf-8");
            } catch (EOFException e) {
                TraceLogger.logDebug("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
                if (id == 2) {
                    throw new IOException(response != null ? "request fail, response code : " + response.code() : "request fail");
                }
            } catch (IOException e) {
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    throw new ServiceUnavailableException("Service Unavailable", response.header("Retry-After"));
                }
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TraceUtils.logError(e);
                    }
                }
                if (response != null) {
                    response.close();
                }
            }
        }
        if (id >= 2) {
            TraceLogger.logVerbose("NetUtil", "连接服务器失败，请求重试次数： " + id);
        }
        // Reached only when both attempts got a non-200 status.
        return null;
    }

    /**
     * Reads in 8 KB chunks until read returns -1, so the whole body is held in memory. The stream
     * is not closed here; the callers close it.
     */
    private static byte[] readAll(final InputStream input) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final int bufSize = 8192;
        int numRead = 0;
        final byte buf[] = new byte[bufSize];
        while ((numRead = input.read(buf, 0, bufSize)) != -1) {
            baos.write(buf, 0, numRead);
        }
        baos.flush();
        return baos.toByteArray();
    }

}

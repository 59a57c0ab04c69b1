/*
 * Wraps each OkHttp call to record its outcome and to build a JSON capture of it. intercept puts
 * request fields into an ordered map, plus headers and a text body at the higher levels, and then
 * proceeds down the chain. It then files the result with CdnErrorManager per host or with
 * NetworkErrorDataManager per API path, depending on NetworkUtil.isNotMonitored. Response fields
 * and the host's resolved addresses go into the same map, which Gson serializes for the static
 * Logger and NetworkCaptureReporter. The static level, set through setLevel and read once per
 * call, controls how much is captured; at NONE the call passes straight through.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.apmbase.ApmBaseConfig;
import com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorManager;
import com.ximalaya.ting.android.xmnetmonitor.networkcapture.NetworkCaptureReporter;
import com.ximalaya.ting.android.xmnetmonitor.networkerror.NetworkErrorDataManager;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class NetworkMonitorInterceptor implements Interceptor {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Static and shared by every call; formats the request-time value as year, month, day, an
     * underscore, then hour, minute and second.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

    /**
     * Levels are cumulative: BASIC records the outcome and summary fields, HEADERS adds request
     * and response headers, BODY also adds printable bodies, and NONE records nothing.
     */
    public enum Level { NONE, BASIC, HEADERS, BODY }

    /**
     * Static and volatile, so one setting applies to all instances and a change made on another
     * thread is seen by the next call.
     */
    private static volatile Level level = Level.NONE;
    private static Logger logger = Logger.NO_OP;

    /**
     * Null is rejected with a NullPointerException; capture is switched off with Level.NONE
     * instead.
     */
    public static void setLevel(Level level) {
        Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
        NetworkMonitorInterceptor.level = level;
    }

    /**
     * Replaces the sink for every instance; it starts as Logger.NO_OP, which discards each
     * message.
     */
    public static void setLogger(Logger logger) {
        NetworkMonitorInterceptor.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // LinkedHashMap keeps insertion order, so the JSON lists request fields, then the
        // start-request marker, then response fields; a later put with an existing key replaces
        // the value but keeps the key's first position.
        Map<String, String> map = new LinkedHashMap<>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        map.put("request-time", dateFormat.format(new Date()));

        // Read once into a local so the whole call uses one level even if setLevel runs meanwhile.
        Level level = NetworkMonitorInterceptor.level;

        Request request = chain.request();
        // At NONE the request goes on unchanged, so the ipType and http_dns_address headers are
        // not stripped and no result is recorded.
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Call call = chain.call();
        // Host, scheme and urlStr come from the call's request, so they are taken before the
        // marker headers are removed; urlStr drives the choice between per-host and per-path
        // recording below.
        String host = call.request().url().host();
        String scheme = call.request().url().scheme();
        HttpUrl httpUrl = call.request().url();
        String urlStr = httpUrl.toString();
        // A Host header, when present, is reported in place of the url host wherever a result or
        // address lookup uses a host.
        String hostTemp = request.header("Host");
        String method = request.method();
        map.put("method", method);
        map.put("url", request.url().toString());

        int ipType;
        String ipTypeStr = request.header("ipType");
        if(!TextUtils.isEmpty(ipTypeStr)) {
            // 移除ipType头部
            request = request.newBuilder().removeHeader("ipType").build();
        }
        // Only the exact value "1" forces ipType 1; any other value, such as "0" or "2", falls
        // back to getIpType on the url host, which gives 1 when the host contains a colon and 0
        // otherwise.
        if(!TextUtils.isEmpty(ipTypeStr) && ipTypeStr.equals("1")){
            ipType = 1;
        } else {
            ipType = NetworkUtil.getIpType(request.url().host());
        }

        String ip = request.header("http_dns_address");
        if(!TextUtils.isEmpty(ip)) {
            // 移除如下头部
            request = request.newBuilder().removeHeader("http_dns_address").build();
            // The header's value is kept in the capture even though the header itself no longer
            // goes out with the request.
            map.put("http_dns_address", ip);
        }

        if (logHeaders) {
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    map.put("content-type", requestBody.contentType() + "");
                }
                if (requestBody.contentLength() != -1) {
                    map.put("content-length", requestBody.contentLength() + "");
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    map.put(headers.name(i), headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                map.put("request-body", "no body");
            } else if (isEncodedBody(request.headers())|| isBinaryBody(request.headers(), requestBody.contentType())) {
                map.put("request-body", "encoded body omitted");
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a local buffer only to read it for the log; the request
                // object itself is what proceeds.
                requestBody.writeTo(buffer);

                Charset charset = UTF8_CHARSET;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8_CHARSET);
                }
                // Gzip is detected from the request's Content-Encoding header; the compressed
                // bytes are read from a clone, the buffer is replaced by the inflated bytes, and
                // the finally block closes the GzipSource even if inflating fails.
                if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                    GzipSource gzippedResponseBody = null;
                    try {
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } finally {
                        if (gzippedResponseBody != null) {
                            gzippedResponseBody.close();
                        }
                    }
                }

                if (!isPrintableBody(buffer)) {
                    map.put("request-body", "binary body");
                } else {
                    // A declared length of 0 adds no request-body key at all, while an unknown
                    // length of -1 still logs the text.
                    if(requestBody.contentLength() != 0) {
                        map.put("request-body", buffer.clone().readString(charset));
                    }
                }
            }
        }

        long startNs = System.nanoTime();

        Response response;
        try {
            // Marks, in the ordered JSON, where request fields end and the outcome begins.
            map.put("start-request", "*****");
            response = chain.proceed(request);
            if(NetworkUtil.isNotMonitored(urlStr)) {
                // Under env 8888 every not-monitored url is recorded, with vendor "tx" or "net"
                // for the two listed hosts and "" for the rest; if a url contains both, the later
                // check wins and vendor is "net".
                if(ApmBaseConfig.env == 8888) {
                    String vendor = "";
                    if(urlStr.contains("picsh.myqcloud.com")) {
                        vendor = "tx";
                    }
                    if(urlStr.contains("m.qijizuopin.com")) {
                        vendor = "net";
                    }
                    if(TextUtils.isEmpty(hostTemp)) {
                        CdnErrorManager.getInstance().recordResult(host, response.isSuccessful(), response.code() + "", scheme, ipType, vendor);
                    } else {
                        // 使用ip访问
                        CdnErrorManager.getInstance().recordResult(hostTemp, response.isSuccessful(), response.code() + "", scheme, ipType, vendor);
                    }
                } else {
                    // Otherwise only hosts containing "xmcdn" are recorded, so a not-monitored url
                    // on another host, such as a .png elsewhere, is skipped; the vendor is "tx"
                    // for ".tx.", "ali" for ".ali." and "net" for any other host.
                    if(host.contains("xmcdn")) {
                        String vendor = NetworkUtil.getCdnVendor(host);
                        if(TextUtils.isEmpty(hostTemp)) {
                            CdnErrorManager.getInstance().recordResult(host, response.isSuccessful(), response.code() + "", scheme, ipType, vendor);
                        } else {
                            // 使用ip访问
                            CdnErrorManager.getInstance().recordResult(hostTemp, response.isSuccessful(), response.code() + "", scheme, ipType, vendor);
                        }
                    }
                }
            } else {
                // An empty path, returned when the host does not directly follow the scheme or no
                // usable segment remains, means nothing is recorded.
                String path = NetworkUtil.extractPath(urlStr, host);
                if(!TextUtils.isEmpty(path)){
                    // The reported scheme becomes "http2" when the response used HTTP/2; the
                    // exception branch keeps the url scheme because it has no response.
                    if(response.protocol() == Protocol.HTTP_2) {
                        scheme = "http2";
                    }

                    if(TextUtils.isEmpty(hostTemp)) {
                        NetworkErrorDataManager.getInstance().recordResult(host, path, response.isSuccessful(), response.code() + "", scheme, ipType);
                    } else {
                        // 使用ip访问
                        NetworkErrorDataManager.getInstance().recordResult(hostTemp, path, response.isSuccessful(), response.code() + "", scheme, ipType);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are recorded with success false and the exception's simple class name, such
            // as SocketTimeoutException, in place of an HTTP status code.
            if(NetworkStatusManager.getInstance().isConnected()){
                // 只有在连接上网络的时候才需要上报自己捕获的异常
                if(NetworkUtil.isNotMonitored(urlStr)) {
                    if(ApmBaseConfig.env == 8888) {
                        String vendor = "";
                        if(urlStr.contains("picsh.myqcloud.com")) {
                            vendor = "tx";
                        }
                        if(urlStr.contains("m.qijizuopin.com")) {
                            vendor = "net";
                        }
                        if(TextUtils.isEmpty(hostTemp)) {
                            CdnErrorManager.getInstance().recordResult(host,  false, "" + e.getClass().getSimpleName(), scheme, ipType, vendor);
                        } else {
                            // 使用ip访问
                            CdnErrorManager.getInstance().recordResult(hostTemp,  false, "" + e.getClass().getSimpleName(), scheme, ipType, vendor);
                        }
                    } else {
                        if(host.contains("xmcdn")) {
                            String vendor = NetworkUtil.getCdnVendor(host);
                            if(TextUtils.isEmpty(hostTemp)) {
                                CdnErrorManager.getInstance().recordResult(host,  false, e.getClass().getSimpleName(), scheme, ipType, vendor);
                            } else {
                                // 使用ip访问
                                CdnErrorManager.getInstance().recordResult(hostTemp,  false, e.getClass().getSimpleName(), scheme, ipType, vendor);
                            }
                        }
                    }
                } else {
                    String path = NetworkUtil.extractPath(urlStr, host);
                    if(!TextUtils.isEmpty(path)) {
                        if(TextUtils.isEmpty(hostTemp)) {
                            NetworkErrorDataManager.getInstance().recordResult(host, path, false, "" + e.getClass().getSimpleName(), scheme, ipType);
                        } else {
                            // 使用ip访问
                            NetworkErrorDataManager.getInstance().recordResult(hostTemp, path, false, "" + e.getClass().getSimpleName(), scheme, ipType);
                        }
                    }
                }

            }

            // Cost here is the time until the failure surfaced.
            map.put("cost", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs) + "ms");
            map.put("exception", e.getMessage());

            // Resolves the reported host again to list its addresses as ip0, ip1 and so on; a
            // lookup failure is only printed, so the original exception is still what gets
            // rethrown.
            try {
                InetAddress[] addressList;
                if(TextUtils.isEmpty(hostTemp)) {
                    addressList = InetAddress.getAllByName(host);
                } else {
                    addressList = InetAddress.getAllByName(hostTemp);
                }

                if (addressList != null && addressList.length > 0) {
                    for (int i = 0; i < addressList.length; i++) {
                        InetAddress inetAddress = addressList[i];
                        if (inetAddress != null) {
                            map.put("ip" + i, inetAddress.getHostAddress());
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The capture is written even though the call failed; errors while serializing or
            // saving are printed and swallowed so they cannot replace e.
            try {
                String jsonStr = gson.toJson(map);
                logger.log(jsonStr);
                NetworkCaptureReporter.getInstance().saveNetworkCapture(jsonStr);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Rethrows the original exception so the caller sees the same failure as without this
            // interceptor.
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // contentLength is -1 when unknown; for example 1024 becomes "1024-byte" and -1 becomes
        // "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

        map.put("code", response.code() + "");
        if(!TextUtils.isEmpty(response.message())) {
            map.put("response-message", response.message());
        }
        map.put("cost", tookMs + "ms");
        map.put("body-size", bodySize);
        // Taken from the response's own request rather than from the url logged before the call.
        map.put("response-url", response.request().url().toString());

        // Response headers share the map with request headers, so a name already used by the
        // request keeps its first position but takes the response value.
        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                map.put(headers.name(i), headers.value(i));
            }

            boolean audioHtmlTextBody = false;
            try {
                // For .mp3 or .m4a urls answered with an HTML or text content type, up to 5120
                // bytes are peeked without consuming the body, decoded as UTF-8 regardless of the
                // declared charset, and logged instead of the normal response body.
                if (request.url().toString().contains(".mp3") || request.url().toString().contains(".m4a")) {
                    String contentType = response.header("Content-Type");
                    if(!TextUtils.isEmpty(contentType)) {
                        if(contentType.toLowerCase().contains("html") || contentType.toLowerCase().contains("text")) {
                            ResponseBody body = response.peekBody(5 * 1024L);
                            byte[] bytes = body.bytes();
                            String html = new String(bytes, UTF8_CHARSET);
                            map.put("audio_response_html_text_body", html);
                            audioHtmlTextBody = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!audioHtmlTextBody) {
                // hasBody is false for responses that carry no body under HTTP rules, such as HEAD
                // responses and 204 or 304 statuses.
                if (!logBody || !HttpHeaders.hasBody(response)) {
                    map.put("response-body", "no body");
                } else if (isEncodedBody(response.headers()) || isMediaUrl(request.url().toString())|| isBinaryBody(response.headers(), responseBody.contentType())) {
                    map.put("response-body", "encoded body omitted");
                } else {
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    // This is the source's own buffer, so the gzip step and the final read work on
                    // clones and the full body stays available to whoever consumes the response.
                    Buffer buffer = source.buffer();

                    // Here headers holds the response headers; gzip handling mirrors the request
                    // side.
                    if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        GzipSource gzippedResponseBody = null;
                        try {
                            gzippedResponseBody = new GzipSource(buffer.clone());
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        } finally {
                            if (gzippedResponseBody != null) {
                                gzippedResponseBody.close();
                            }
                        }
                    }

                    Charset charset = UTF8_CHARSET;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8_CHARSET);
                    }

                    // Binary bodies end the call early: addresses and the capture are written here
                    // with response-body "binary body", and the response returns without reaching
                    // the shared tail.
                    if (!isPrintableBody(buffer)) {
                        map.put("response-body", "binary body");
                        try {
                            InetAddress[] addressList;
                            if(TextUtils.isEmpty(hostTemp)) {
                                addressList = InetAddress.getAllByName(host);
                            } else {
                                addressList = InetAddress.getAllByName(hostTemp);
                            }

                            if (addressList != null && addressList.length > 0) {
                                for (int i = 0; i < addressList.length; i++) {
                                    InetAddress inetAddress = addressList[i];
                                    if (inetAddress != null) {
                                        map.put("ip" + i, inetAddress.getHostAddress());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String jsonStr = gson.toJson(map);
                            logger.log(jsonStr);
                            NetworkCaptureReporter.getInstance().saveNetworkCapture(jsonStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return response;
                    }

                    // A declared length of 0 logs no response-body key, while -1 still logs the
                    // decoded text.
                    if(contentLength != 0) {
                        map.put("response-body", buffer.clone().readString(charset));
                    }
                }
            }
        }

        // A separate DNS lookup of the reported host, made after the call, adds its addresses as
        // ip0, ip1 and so on; a failure is printed and ignored.
        try {
            InetAddress[] addressList;
            if(TextUtils.isEmpty(hostTemp)) {
                addressList = InetAddress.getAllByName(host);
            } else {
                addressList = InetAddress.getAllByName(hostTemp);
            }

            if (addressList != null && addressList.length > 0) {
                for (int i = 0; i < addressList.length; i++) {
                    InetAddress inetAddress = addressList[i];
                    if (inetAddress != null) {
                        map.put("ip" + i, inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ordered map is serialized once and the same JSON string goes to the logger and to
        // NetworkCaptureReporter; failures here never affect the returned response.
        try {
            String jsonStr = gson.toJson(map);
            logger.log(jsonStr);
            NetworkCaptureReporter.getInstance().saveNetworkCapture(jsonStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 code points from the copy, so the
     * caller's buffer is not consumed. A control character other than whitespace, such as NUL,
     * marks the body binary, while tab or newline is allowed. An empty buffer counts as printable,
     * and bytes ending partway through a multi-byte sequence throw EOFException and count as
     * binary.
     */
    private boolean isPrintableBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    private boolean isMediaUrl(String url) {
        if (url.contains(".m4a")
                || url.contains(".mp3")
                || url.contains(".aac")
                || url.contains(".mp4")
                || url.contains(".flv")
                || url.contains(".jpg")
                || url.contains(".jpeg")
                || url.contains(".png")
                || url.contains(".webp")
                || url.contains(".gif")
                || url.contains(".tif")
                || url.contains(".svg")
                || url.contains(".bmp")) {
            return true;
        }

        return false;
    }

    /**
     * Gzip and identity are not treated as encoded because gzip is inflated before printing; any
     * other value, such as "br", hides the body, and a missing header means not encoded.
     */
    private boolean isEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * The parsed media type is preferred over the raw header, and an empty type counts as binary.
     * Only types containing application/json, text/plain or text/html are text, so
     * "application/json; charset=utf-8" is text and "application/xml" is binary.
     */
    private boolean isBinaryBody(Headers headers, MediaType mediaType) {
        String contentType = (mediaType != null) ? mediaType.toString() : headers.get("Content-Type");
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }
        if (contentType.contains("application/json") || contentType.contains("text/plain") || contentType.contains("text/html")) {
            return false;
        }
        return true;
    }

    /**
     * Receives each finished capture as one JSON string.
     */
    public interface Logger {
        Logger NO_OP = new Logger() {
            @Override public void log(String message) {

            }
        };

        void log(String message);
    }
}

/*
 * Drives a real OkHttpClient whose chain is the monitor interceptor followed by a fake terminal
 * interceptor. The fake records the request it receives and answers 200 with a small JSON body, so
 * no network is used. The level and logger of NetworkMonitorInterceptor are static, so tearDown
 * puts both back to NONE and NO_OP after each test. At BODY level a call yields one JSON log line;
 * at NONE it yields none and the request passes through unchanged.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The monitor interceptor as NetMonitorUtil switches it: what it records of a request, and what goes on the wire. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorInterceptorTest {

    /**
     * logged holds each string given to the Logger. sent holds each request as it reached the
     * terminal interceptor, that is, what would go on the wire after the monitor ran.
     */
    private final List<String> logged = new ArrayList<>();
    private final List<Request> sent = new ArrayList<>();

    /**
     * Order matters here: the monitor comes first, so the fake interceptor sees the request as the
     * monitor passed it on. A new client is built for each call.
     */
    private OkHttpClient client() {
        return new OkHttpClient.Builder()
                .addInterceptor(new NetworkMonitorInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{\"ret\":0}"))
                            .build();
                })
                .build();
    }

    /**
     * ipType and http_dns_address are set as request headers. These are the headers the BODY test
     * expects to see removed before sending.
     */
    private Request request() {
        return new Request.Builder().url("https://api.service.test/user/info?id=7")
                .header("ipType", "1")
                .header("http_dns_address", "10.0.0.8")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"uid\":7}"))
                .build();
    }

    @After
    public void tearDown() {
        // Without this reset, a level or logger set in one test would still apply in the next,
        // because both are static.
        NetworkMonitorInterceptor.setLevel(NetworkMonitorInterceptor.Level.NONE);
        NetworkMonitorInterceptor.setLogger(NetworkMonitorInterceptor.Logger.NO_OP);
    }

    @Test
    public void bodyLevelRecordsRequestAndResponseAndKeepsInternalHeadersOffTheWire() throws Exception {
        NetworkMonitorInterceptor.setLevel(NetworkMonitorInterceptor.Level.BODY);
        NetworkMonitorInterceptor.setLogger(logged::add);

        // The body must still read back in full after the monitor has logged it.
        try (Response response = client().newCall(request()).execute()) {
            assertEquals("{\"ret\":0}", response.body().string());
        }

        // At BODY level both headers are removed from the sent request, yet the DNS address still
        // appears in the log record.
        assertNull(sent.get(0).header("ipType"));
        assertNull(sent.get(0).header("http_dns_address"));
        assertEquals(1, logged.size());
        JsonObject record = JsonParser.parseString(logged.get(0)).getAsJsonObject();
        assertEquals("POST", record.get("method").getAsString());
        assertEquals("https://api.service.test/user/info?id=7", record.get("url").getAsString());
        assertEquals("10.0.0.8", record.get("http_dns_address").getAsString());
        assertEquals("{\"uid\":7}", record.get("request-body").getAsString());
        // The status code is logged as the string "200", not as a number.
        assertEquals("200", record.get("code").getAsString());
        // The response body is stored inside the JSON record as an escaped string, so the raw log
        // line shows its quotes as \".
        assertTrue(logged.get(0).contains("{\\\"ret\\\":0}"));
    }

    @Test
    public void levelNoneRecordsNothingAndSendsTheRequestUnchanged() throws Exception {
        // The level is never set here, so it stays NONE. The logger is installed only to show that
        // it is never called.
        NetworkMonitorInterceptor.setLogger(logged::add);

        client().newCall(request()).execute().close();

        assertTrue(logged.isEmpty());
        // At NONE the request goes out with its internal headers still present.
        assertEquals("1", sent.get(0).header("ipType"));
    }
}

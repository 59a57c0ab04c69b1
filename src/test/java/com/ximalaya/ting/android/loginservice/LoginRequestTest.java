/*
 * Tests LoginRequest against a Requester that returns a fixed passport answer or throws a fixed
 * LoginException, recording the method, URL and params of the last request. Results come through
 * Result, whose await drains the main looper until a callback arrives, since the callback may come
 * after the LoginRequest call returns. One test covers the third-party login post and account
 * parsing. The other covers fetching a nonce and how server refusals, listener-only codes,
 * non-JSON answers and request failures reach onError.
 */
package com.ximalaya.ting.android.loginservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.base.LoginRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRequestTest {

    /** Passport answers are given per test; the request seen last is kept. */
    private static class Requester implements LoginRequester {
        final String answer;
        /**
         * When set, every request throws it after recording, and answer is not used.
         */
        final LoginException failure;
        String method;
        String url;
        Map<String, String> params;

        Requester(String answer, LoginException failure) {
            this.answer = answer;
            this.failure = failure;
        }

        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }

        @Override public String requestGet(String url, Map<String, String> params) throws LoginException {
            return answer("get", url, params);
        }

        @Override public String requestPost(String url, Map<String, String> params) throws LoginException {
            return answer("post", url, params);
        }

        /**
         * Recording happens before the failure check, so a failing request still shows its method,
         * URL and params.
         */
        private String answer(String method, String url, Map<String, String> params) throws LoginException {
            this.method = method;
            this.url = url;
            this.params = params;
            if (failure != null) throw failure;
            return answer;
        }
    }

    private static class Result<T> implements LoginCallbackBase<T> {
        /**
         * volatile because done may be set on a thread other than the one polling in await.
         */
        volatile boolean done;
        T value;
        int code;
        String message;

        @Override public void onSuccess(T t) { value = t; done = true; }

        @Override public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            // Up to 500 rounds of 10 ms, about five seconds, draining the main looper each time so
            // callbacks posted there run; the assertion fails the test if neither callback came.
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(done);
            return this;
        }
    }

    @Test
    public void thirdPartyLoginPostsTheParamsAndParsesTheAccount() throws Exception {
        Requester requester = new Requester(
                "{\"ret\":0,\"msg\":\"ok\",\"uid\":42,\"token\":\"t-1\",\"mobileMask\":\"138****0000\"}", null);
        Map<String, String> params = new HashMap<>();
        params.put("code", "wx-code");
        Result<LoginInfoModelNew> result = new Result<>();

        LoginRequest.requestLoginInfo(requester, params, result);

        result.await();
        assertEquals("post", requester.method);
        // The third-party login is a POST to the URL LoginUrls holds for it, and it carries the
        // caller's code param.
        assertEquals(LoginUrls.getInstance().getThirdPartyLoginUrl(), requester.url);
        assertEquals("wx-code", requester.params.get("code"));
        // uid 42 from the JSON is read as a long, while token and mobileMask are compared as the
        // exact strings sent.
        assertEquals(42L, result.value.getUid());
        assertEquals("t-1", result.value.getToken());
        assertEquals("138****0000", result.value.getMobileMask());
    }

    @Test
    public void nonceIsReadFromItsAnswerAndBadAnswersBecomeErrors() throws Exception {
        Result<String> nonce = new Result<>();
        Requester ok = new Requester("{\"ret\":0,\"nonce\":\"n-7\"}", null);
        LoginRequest.fetchNonce(ok, nonce);
        assertEquals("n-7", nonce.await().value);
        // The nonce is fetched with a GET.
        assertEquals("get", ok.method);

        // a ret outside the handled codes reaches the callback with the server's message
        Result<String> refused = new Result<>();
        LoginRequest.fetchNonce(new Requester("{\"ret\":1001,\"msg\":\"too often\"}", null), refused);
        refused.await();
        assertEquals(1001, refused.code);
        assertEquals("too often", refused.message);
        assertNull(refused.value);

        // a listener-only code with no listener set is an error too
        Result<String> unheard = new Result<>();
        LoginRequest.fetchNonce(new Requester("{\"ret\":20004,\"msg\":\"bound\"}", null), unheard);
        assertEquals(20004, unheard.await().code);

        // an answer that is no JSON gives the default code
        Result<String> garbled = new Result<>();
        LoginRequest.fetchNonce(new Requester("<html>", null), garbled);
        assertEquals(LoginRequest.defaultRetCode, garbled.await().code);

        // a failed request keeps its own code and message
        Result<String> failed = new Result<>();
        // The null answer is never used, because the failure is thrown first.
        LoginRequest.fetchNonce(new Requester(null, new LoginException(504, "timeout")), failed);
        failed.await();
        assertEquals(504, failed.code);
        assertEquals("timeout", failed.message);
    }
}

/*
 * Subclasses BaseDataSource.ResponseHandler, which parses an OkHttp response body into a wrapper
 * and calls convert on success. handle either returns the converted data or throws the exception
 * that matches the body's ret and the HTTP status. A 200 with ret 0 returns data. ret 50 gives
 * LoginRequired at any status. ret 1 with 401 gives PermissionDenied. Other failures give
 * ServerError.
 */
package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.data.web.internal.wrapper.AgeGroupsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.domain.exception.PermissionDenied;
import com.ximalaya.ting.kid.domain.exception.account.LoginRequired;
import com.ximalaya.ting.kid.domain.exception.common.ServerError;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    /**
     * The request url is fixed; only the status code and body change from case to case.
     */
    private static Response response(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/mobile/ageGroups").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }

    /**
     * The only work this handler adds is converting ageGroupList to domain AgeGroups with
     * BaseWrapper.bulkConvert.
     */
    private static class AgeGroupsHandler extends BaseDataSource.ResponseHandler<List<AgeGroup>, AgeGroupsWrapper> {
        AgeGroupsHandler(Response response) {
            super(response);
        }

        @Override
        protected List<AgeGroup> convert(AgeGroupsWrapper wrapper) {
            return BaseWrapper.bulkConvert(wrapper.data.ageGroupList);
        }
    }

    @Test
    public void anAnswerIsParsedIntoTheDomainModel() throws Throwable {
        // ret 0 with one group yields a single AgeGroup built from id 3, name "3-6" and display
        // name "3-6 yrs".
        List<AgeGroup> groups = new AgeGroupsHandler(response(200,
                "{\"ret\":0,\"data\":{\"ageGroupList\":[{\"ageGroupId\":3,\"name\":\"3-6\",\"displayName\":\"3-6 yrs\"}]}}"))
                .handle();
        assertEquals(1, groups.size());
        assertEquals(new AgeGroup(3, "3-6", "3-6 yrs"), groups.get(0));
    }

    @Test
    public void errorCodesBecomeTheirExceptions() throws Throwable {
        assertThrows(LoginRequired.class, response(200, "{\"ret\":50,\"msg\":\"expired\"}"));
        // an expired login wins over the HTTP status
        assertThrows(LoginRequired.class, response(403, "{\"ret\":50}"));
        // ret 1 together with HTTP 401 maps to PermissionDenied.
        assertThrows(PermissionDenied.class, response(401, "{\"ret\":1}"));
        // ServerError carries the body's msg as its message and the HTTP status, 500, as its code,
        // not the ret value 3.
        Throwable error = assertThrows(ServerError.class, response(500, "{\"ret\":3,\"msg\":\"busy\"}"));
        assertEquals("busy", error.getMessage());
        assertEquals(500, ((ServerError) error).getCode());
        // a body that is not JSON still gives a server error, with an empty message
        error = assertThrows(ServerError.class, response(502, "<html>"));
        assertEquals("", error.getMessage());
    }

    /**
     * The assertion message is the class name of whatever was thrown, so a wrong type shows up in
     * the failure. fail throws, so the final return exists only to satisfy the compiler.
     */
    private static Throwable assertThrows(Class<? extends Throwable> type, Response response) {
        try {
            new AgeGroupsHandler(response).handle();
        } catch (Throwable t) {
            assertTrue(t.getClass().getName(), type.isInstance(t));
            return t;
        }
        fail("expected " + type.getSimpleName());
        return null;
    }
}

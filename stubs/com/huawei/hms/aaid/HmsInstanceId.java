// Stand-in for Huawei HMS Core (not served): no HMS Core on the device, so a token request fails as "API invalid".
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final int ERROR_CLIENT_API_INVALID = 907135003;

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(ERROR_CLIENT_API_INVALID, "HMS Core is not available");
    }
}

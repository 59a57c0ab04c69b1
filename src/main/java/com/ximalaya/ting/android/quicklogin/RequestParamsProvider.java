/*
 * Supplies key-value request parameters; oneKeyLogin hands the parsed OneKeyResponse to onPrepared
 * as one.
 */
package com.ximalaya.ting.android.quicklogin;

import java.util.Map;

public interface RequestParamsProvider {
    Map<String, String> getRequestParams();
}

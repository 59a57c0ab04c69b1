/*
 * Delivers an upload response to the caller as a string-keyed map.
 */
package com.ximalaya.ting.android.upload.callback;

import java.util.Map;

public interface ResultCallback {
    public void onResult(Map<String, Object> response);
}

/*
 * Defines how a hybrid view asks Android for runtime permissions, with a listener reporting either
 * a grant or a rejection carrying a result map.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Map;

public interface IHybridSystemPermissionRequest {
    /**
     * The request code must be zero or greater, per its annotation.
     */
    void requestPermissions(@NonNull Activity activity,
                            @NonNull String[] permissions,
                            @IntRange(from = 0) int requestCode,
                            IPermissionListener listener);

    interface IPermissionListener {
        void havedPermissionOrUseAgree();

        void userReject(Map<String, Integer> permissionResultMap);
    }
}

/*
 * Checks a named permission synchronously, or asks for the Sd permission and answers through the
 * callback.
 */
package com.ximalaya.ting.android.hybridview;

public interface ICheckPermissionListener {
    boolean hasPermission(String permission);

    void applySdPermission(ICheckPermissionCallback callback);
}

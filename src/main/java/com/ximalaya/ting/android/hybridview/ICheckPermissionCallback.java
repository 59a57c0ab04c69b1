/*
 * Answer to an asynchronous permission request: true when the permission was granted.
 */
package com.ximalaya.ting.android.hybridview;

public interface ICheckPermissionCallback {
    void onResult(boolean granted);
}

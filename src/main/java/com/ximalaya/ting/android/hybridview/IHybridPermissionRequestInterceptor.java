/*
 * Receives the permissions and request code together with the WebView's geolocation callback,
 * which the implementation answers to grant or deny the page.
 */
package com.ximalaya.ting.android.hybridview;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/**
 * Lets the app ask for the location permission a page wants, in its own way.
 */
public interface IHybridPermissionRequestInterceptor {
    void requestPermissions(String[] permissions, int requestCode, GeolocationPermissionsCallback callback);
}

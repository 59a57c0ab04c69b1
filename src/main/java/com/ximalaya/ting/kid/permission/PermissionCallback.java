/*
 * A single callback that receives the overall flag together with the asked permissions split into
 * a granted list and a denied list.
 */
package com.ximalaya.ting.kid.permission;

import java.util.List;

/**
 * Result of a permission request: granted is true only when every asked permission was granted.
 */
public interface PermissionCallback {

    void onRequest(boolean granted, List<String> grantedList, List<String> deniedList);
}

package com.ximalaya.ting.android.hybridview;

/**
 * Marker for classes whose fields are read by name when they are turned into JSON.
 */
public interface KeepAttr {
}

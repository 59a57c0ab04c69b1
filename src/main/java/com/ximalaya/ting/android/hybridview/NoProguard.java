package com.ximalaya.ting.android.hybridview;

/**
 * Marker for classes whose names and members must survive shrinking, because pages and
 * reflection reach them by name.
 */
public interface NoProguard {
}

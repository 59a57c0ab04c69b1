package com.ximalaya.ting.android.opensdk.jspay;

/** Handed to a web page's host by a pay page that follows its lifecycle. */
public interface LifecycleCallback {
}

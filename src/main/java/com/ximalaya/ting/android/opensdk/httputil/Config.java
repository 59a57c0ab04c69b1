package com.ximalaya.ting.android.opensdk.httputil;

/** The proxy settings the player process's requests go through. */
public class Config {
}

package com.ximalaya.ting.android.upload.a;

/**
 * Which upload interface a configuration uses.
 */
public final class ApiType {
}

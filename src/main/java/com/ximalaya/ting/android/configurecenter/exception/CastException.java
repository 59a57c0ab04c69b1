package com.ximalaya.ting.android.configurecenter.exception;

/**
 * The item's metaType does not match the type asked for.
 */
public class CastException extends Exception {
}

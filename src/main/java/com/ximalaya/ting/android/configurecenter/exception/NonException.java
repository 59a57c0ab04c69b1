package com.ximalaya.ting.android.configurecenter.exception;

/**
 * The value asked for is missing or does not have the asked type.
 */
public class NonException extends Exception {
}

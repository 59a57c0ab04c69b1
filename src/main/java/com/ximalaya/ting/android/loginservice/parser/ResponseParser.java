package com.ximalaya.ting.android.loginservice.parser;

/**
 * Turns a raw response string into a typed result and may throw any Exception.
 */
public interface ResponseParser<T> {
    T parse(String response) throws Exception;
}

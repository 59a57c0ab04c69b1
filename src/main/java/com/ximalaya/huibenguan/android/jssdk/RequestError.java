/*
 * Holds the server ret value that returnToJs reports to JS as status 401.
 */
package com.ximalaya.huibenguan.android.jssdk;

/**
 * 接口返回的ret错误码
 */
public class RequestError {
    public static final int CODE_GOTO_LOGIN = 50;
}

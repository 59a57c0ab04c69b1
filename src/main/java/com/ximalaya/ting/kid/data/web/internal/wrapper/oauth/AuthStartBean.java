/*
 * A plain holder of an error number and message, with public fields and no logic.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

public class AuthStartBean {
    public int errno;
    public String msg;
}

/*
 * Plain holder for a return code and a token string.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

public class NonceWrapper {
    public int ret;
    public String token;
}

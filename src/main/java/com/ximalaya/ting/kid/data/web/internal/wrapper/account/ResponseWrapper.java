/*
 * Plain holder for a success flag, return code, message and check fields.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

public class ResponseWrapper {
    public boolean success;
    public int ret;
    public String msg;
    public String checkUUID;
    public String checkCodeUrl;
}

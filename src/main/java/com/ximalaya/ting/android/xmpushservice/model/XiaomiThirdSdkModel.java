/*
 * Plain holder pairing a push channel's brand with its token; both fields stay null until set.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * The phone maker's push channel that MiPush registered through, with its token.
 */
public class XiaomiThirdSdkModel {

    public String brand;

    public String token;
}

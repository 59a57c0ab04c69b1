/*
 * Plain holder whose public fields are set and read directly, with no logic or checks.
 */
package com.ximalaya.ting.android.opensdk.model;

/** Why fetching a track's base info failed: an error code, the track and a message. */
public class BaseInfoOnErrorModel {
    public int code;
    public long trackId;
    public String message;
}

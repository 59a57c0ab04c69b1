/*
 * Plain holder for one push message's id, url, recommendation data and type.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * 推送消息格式
 */

public class XmPushModel {
    public String msgId;
    public String url;
    public String recSrc;
    public String recTrack;
    public int messageType;
}

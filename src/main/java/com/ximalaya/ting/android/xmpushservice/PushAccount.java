/*
 * Plain mutable holder of push account and registration settings; in this code only alias is read,
 * by the receiver when a registration result arrives.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * 类描述：推送帐号信息类
 *
 */
public class PushAccount {
    public String userName;
    public String accountToken;
    public boolean enabled = false;
    public String sessionKey;
    public String alias;
    public boolean registered;
    public String appId;
    public String appKey;
    public String secret;
    public String region;
    public String channel;
    public long lastSyncTime;
    public long registerTime;
    public int retryCount;
    public long arnHuaWei;
    public String scheduleId;
}

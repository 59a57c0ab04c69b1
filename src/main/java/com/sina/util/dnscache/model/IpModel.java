/*
 * Every figure starts as "0"; SpeedCacheImpl parses rtt as an int and ranks text it cannot parse
 * last.
 */
package com.sina.util.dnscache.model;

/**
 * One resolved address of a domain and its speed-test figures (kept as strings).
 */
public class IpModel {
    public String ip;
    public String rtt = "0";
    public String success_num = "0";
    public String err_num = "0";
    public String finally_success_time = "0";
    public String finally_fail_time = "0";
}

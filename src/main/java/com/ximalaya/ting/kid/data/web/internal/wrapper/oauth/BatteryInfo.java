/*
 * Holds a battery status and charge level as strings and exposes them as ints. Either getter
 * returns BATTERY_NOT_USING (-1) when the value is unset or is not a whole number.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

public class BatteryInfo {
    public static final int BATTERY_NOT_USING = -1;

    /**
     * 未连接到电源
     */
    public static final int STATUS_NOT_CHARGING = 0;

    /**
     * 正在充电
     */
    public static final int STATUS_CHARGING = 1;

    /**
     * 充电完成
     */
    public static final int STATUS_FINISH_CHARGING = 2;

    /**
     * 连接中断开
     */
    public static final int STATUS_OFFLINE = -1;

    /**
     * Kept as text, so a value that arrives as a string or as a number goes through the same
     * parsing in the getters.
     */
    private String battery_status;
    private String battery_capacity;

    /**
     * Parses the stored text. For example, "1" gives STATUS_CHARGING, while null or "abc" gives
     * -1. -1 is also STATUS_OFFLINE, so callers cannot tell an offline status from a missing or
     * bad one.
     */
    public int getBattery_status() {
        if (battery_status != null) {
            try {
                return Integer.parseInt(battery_status);
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        return BATTERY_NOT_USING;
    }

    public void setBattery_status(int battery_status) {
        this.battery_status = String.valueOf(battery_status);
    }

    /**
     * Works the same way as getBattery_status: "85" gives 85, while null or non-numeric text gives
     * -1.
     */
    public int getBattery_capacity() {
        if (battery_capacity != null) {
            try {
                return Integer.parseInt(battery_capacity);
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        return BATTERY_NOT_USING;
    }

    public void setBattery_capacity(int battery_capacity) {
        this.battery_capacity = String.valueOf(battery_capacity);
    }
}

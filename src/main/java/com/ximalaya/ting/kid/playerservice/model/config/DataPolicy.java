/*
 * Two network-use policies with int codes 1 and 2, and of() maps 2 to UNLIMITED and every other
 * code, such as 0, to WIFI_ONLY.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

public enum DataPolicy {

    WIFI_ONLY(1),
    UNLIMITED(2);

    private int value;

    DataPolicy(int value) {
        this.value = value;
    }

    public static DataPolicy of(int value) {
        switch (value) {
            case 2:
                return UNLIMITED;
            case 1:
            default:
                return WIFI_ONLY;
        }
    }

    public int value() {
        return value;
    }
}

/*
 * Splits into abstract getters that an implementation must answer and default getters that forward
 * to them under other names. Because each default only delegates, overriding getVersion also
 * changes getAppVersion, unless getAppVersion is overridden itself.
 */
package com.ximalaya.ting.kid.data.web.config;

/**
 * What the requests tell the server about the device and the app. The defaults give the names the
 * cookie and web code read to the values an implementation supplies.
 */
public interface DeviceInfo {

    String getUuid();

    String getVersion();

    String getChannel();

    String getPackageName();

    String getDeviceId();

    String getEncryptedDeviceId();

    String getCarrierName();

    String getNetworkType();

    String getManufacturer();

    String getOaid();

    int getSdkVersion();

    int getScreenWidth();

    int getScreenHeight();

    String getModel();

    String getOsVersion();

    String getDeviceModel();

    String getDeviceType();

    String getIp();

    default String getAppVersion() {
        return getVersion();
    }

    default String getSoftwareVersion() {
        return getOsVersion();
    }

    default String getOperator() {
        return getCarrierName();
    }

    default String getNetMode() {
        return getNetworkType();
    }

    default String getImpl() {
        return getPackageName();
    }

    default String getDevice() {
        return getDeviceType();
    }

    default String getDeviceToken() {
        return getEncryptedDeviceId();
    }

    default String getImei() {
        // So getImei and getDeviceId give the same value unless one of them is overridden.
        return getDeviceId();
    }

    /** No such id unless an implementation has one. */
    default String getXum() {
        // Callers get null here by default, so every use of getXum, getXd or getXim must allow for
        // null.
        return null;
    }

    /** No such id unless an implementation has one. */
    default String getXd() {
        return null;
    }

    /** No such id unless an implementation has one. */
    default String getXim() {
        return null;
    }
}

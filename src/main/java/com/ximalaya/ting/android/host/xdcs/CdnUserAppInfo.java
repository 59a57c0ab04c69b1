/*
 * Mutable holder for the outter_ app name, package name and version strings plus a battery level
 * and a charging flag, reachable both as public fields and through matching getters and setters.
 */
package com.ximalaya.ting.android.host.xdcs;

public class CdnUserAppInfo {
    public String outter_app_name;
    public String outter_package_name;
    public String outter_app_version;
    /**
     * Left unset, this defaults to 0 and batteryCharge defaults to false, so an unfilled object
     * cannot be told apart from a drained battery that is not charging.
     */
    public int batteryVol;            //电池容量
    public boolean batteryCharge;

    public int getBatteryVol() {
        return batteryVol;
    }

    public void setBatteryVol(int batteryVol) {
        this.batteryVol = batteryVol;
    }

    public boolean isBatteryCharge() {
        return batteryCharge;
    }

    public void setBatteryCharge(boolean batteryCharge) {
        this.batteryCharge = batteryCharge;
    }

    public String getOutter_app_name() {
        return outter_app_name;
    }

    public void setOutter_app_name(String outter_app_name) {
        this.outter_app_name = outter_app_name;
    }

    public String getOutter_package_name() {
        return outter_package_name;
    }

    public void setOutter_package_name(String outter_package_name) {
        this.outter_package_name = outter_package_name;
    }

    public String getOutter_app_version() {
        return outter_app_version;
    }

    public void setOutter_app_version(String outter_app_version) {
        this.outter_app_version = outter_app_version;
    }

    @Override
    public String toString() {
        // The battery entries are joined with full-width commas and a space instead of "=", so
        // only the first three entries follow the key=value form.
        return "CdnUserAppInfo [outter_app_name=" + outter_app_name + ", outter_package_name=" + outter_package_name + ", outter_app_version=" + outter_app_version + "，batteryVol "+batteryVol+"，batteryCharge "+batteryCharge+"]";
    }

}

/*
 * Describes a connected speaker. It can be built in two ways: from account-side data (ids,
 * versions, owner uid, timestamps) or from device-side data (device id, model, IMEI, OS version,
 * update ids). It can also be filled by Gson, which accepts either camelCase or snake_case keys
 * for the annotated fields. Each constructor sets only its own group of fields, so whichever group
 * was not passed stays null or 0. attr is filled only by setAttr or by deserialization.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpeakerInfo implements Serializable {
    /**
     * Both update ids start as "" rather than null. The first constructor keeps that value, and
     * the second overwrites it with its arguments, which may be null.
     */
    public String updateClientId = "";
    public String updateChannelId = "";
    /**
     * Gson writes the key osClientId and reads either osClientId or client_id. The same pattern
     * applies to each annotated field below.
     */
    @SerializedName(alternate = "client_id", value = "osClientId")
    public String osClientId;
    @SerializedName(alternate = "product_id", value = "productId")
    public String productId;
    public int uid;
    public String appVersion;
    public String sysVersion;
    @SerializedName(alternate = "speaker_id", value = "speakerId")
    public String speakerId;
    @SerializedName(alternate = "speaker_version", value = "speakerVersion")
    public String speakerVersion;
    @SerializedName(alternate = "rom_version", value = "romVersion")
    public String romVersion;
    public String name;
    public String mac;
    public String sn;
    public String ssid;
    @SerializedName(alternate = "product_name", value = "productName")
    public String productName;
    public AttrBean attr;
    public int status;
    /**
     * Both timestamps are ints and default to 0 when the second constructor is used.
     */
    public int createdAt;
    public int updatedAt;
    public String speakerDeviceId;
    public String version;
    public String model;
    public String imei;
    public String osVersion;

    /**
     * Used for account-side data. It leaves the device-side fields (speakerDeviceId, version,
     * model, imei, osVersion) and attr null.
     */
    public SpeakerInfo(String osClientId, String productId, int uid, String appVersion, String sysVersion, String speakerId, String speakerVersion, String romVersion, String name, String mac, String sn, String ssid, int status, int createdAt, int updatedAt) {
        this.osClientId = osClientId;
        this.productId = productId;
        this.uid = uid;
        this.appVersion = appVersion;
        this.sysVersion = sysVersion;
        this.speakerId = speakerId;
        this.speakerVersion = speakerVersion;
        this.romVersion = romVersion;
        this.name = name;
        this.mac = mac;
        this.sn = sn;
        this.ssid = ssid;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Used for device-side data. It leaves osClientId, productId, the versions, mac and
     * productName null, leaves uid, status and both timestamps at 0, and leaves attr null.
     */
    public SpeakerInfo(String speakerId, String name, String sn, String ssid, String speakerDeviceId, String version, String model, String imei, String osVersion, String updateClientId, String updateChannelId) {
        this.speakerId = speakerId;
        this.name = name;
        this.sn = sn;
        this.ssid = ssid;
        this.speakerDeviceId = speakerDeviceId;
        this.version = version;
        this.model = model;
        this.imei = imei;
        this.osVersion = osVersion;
        this.updateClientId = updateClientId;
        this.updateChannelId = updateChannelId;
    }

    public AttrBean getAttr() {
        return attr;
    }

    public void setAttr(AttrBean attr) {
        this.attr = attr;
    }

    /**
     * Holds image links for showing the speaker; each one stays null when absent.
     */
    public static class AttrBean implements Serializable {
        private String avatar;
        private String icon;
        private String selected_icon;
        private String alarm_bg;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getSelected_icon() {
            return selected_icon;
        }

        public void setSelected_icon(String selected_icon) {
            this.selected_icon = selected_icon;
        }

        public String getAlarm_bg() {
            return alarm_bg;
        }

        public void setAlarm_bg(String alarm_bg) {
            this.alarm_bg = alarm_bg;
        }
    }
}

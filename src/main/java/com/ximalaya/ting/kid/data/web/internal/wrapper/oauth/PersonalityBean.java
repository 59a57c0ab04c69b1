/*
 * Describes one selectable character. It holds an id and a type number, display text, image links,
 * speech settings, greeting content and a minimum device version. It is serializable and has no
 * logic of its own: all tuning values are kept as strings and are not parsed or compared here.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import java.io.Serializable;

public class PersonalityBean implements Serializable {

    /**
     * Defaults to 0 when absent.
     */
    private int id;
    private int character_type;
    private String name;
    private String desc;
    private String avatar_1;
    private String avatar_2;
    private String status;
    private String prop_img;
    /**
     * The three speech settings are kept as text; any parsing is left to the code that consumes
     * them.
     */
    private String tts_per;
    private String tts_speed;
    private String tts_pit;
    private String app_hi_audio;
    private String app_hi_txt;
    private String app_hi_txt2;
    /**
     * Held as a plain string; this class never compares versions.
     */
    private String device_min_ver;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Most accessors drop the underscore, so avatar_1 is exposed as Avatar1. Tools that map by
     * field see the underscored name, while tools that map by bean property see the camelCase one.
     */
    public String getAvatar1() {
        return avatar_1;
    }

    public void setAvatar1(String avatar_1) {
        this.avatar_1 = avatar_1;
    }

    public String getAvatar2() {
        return avatar_2;
    }

    public void setAvatar2(String avatar_2) {
        this.avatar_2 = avatar_2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPropImg() {
        return prop_img;
    }

    public void setPropImg(String prop_img) {
        this.prop_img = prop_img;
    }

    public String getTtsPer() {
        return tts_per;
    }

    public void setTtsPer(String tts_per) {
        this.tts_per = tts_per;
    }

    public String getTtsSpeed() {
        return tts_speed;
    }

    public void setTtsSpeed(String tts_speed) {
        this.tts_speed = tts_speed;
    }

    public String getTtsPit() {
        return tts_pit;
    }

    public void setTtsPit(String tts_pit) {
        this.tts_pit = tts_pit;
    }

    public String getAppHiAudio() {
        return app_hi_audio;
    }

    public void setAppHiAudio(String app_hi_audio) {
        this.app_hi_audio = app_hi_audio;
    }

    public String getAppHiTxt() {
        return app_hi_txt;
    }

    public void setAppHiTxt(String app_hi_txt) {
        this.app_hi_txt = app_hi_txt;
    }

    public String getAppHiTxt2() {
        return app_hi_txt2;
    }

    public void setAppHiTxt2(String app_hi_txt2) {
        this.app_hi_txt2 = app_hi_txt2;
    }

    public String getDeviceMinVer() {
        return device_min_ver;
    }

    public void setDeviceMinVer(String device_min_ver) {
        this.device_min_ver = device_min_ver;
    }

    /**
     * Unlike the other accessors, this one keeps the underscore from its field name.
     */
    public int getCharacter_type() {
        return character_type;
    }

    public void setCharacter_type(int character_type) {
        this.character_type = character_type;
    }
}

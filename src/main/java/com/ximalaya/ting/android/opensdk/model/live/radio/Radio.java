/*
 * Extends PlayableModel with four stream urls, one for each bit rate and container pair, each
 * independent and possibly null. The constructor sets kind to radio, so equality and hashing keep
 * a radio apart from a track with the same id.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/** A live radio station, with its stream urls in two bit rates and two formats. */
public class Radio extends PlayableModel {
    public static final String KIND_RADIO = "radio";

    private String rate24TsUrl;
    private String rate64TsUrl;
    private String rate24AacUrl;
    private String rate64AacUrl;

    /**
     * setKind can still change kind later, and doing so changes which models this radio equals.
     */
    public Radio() {
        kind = KIND_RADIO;
    }

    public String getRate24TsUrl() {
        return rate24TsUrl;
    }

    public void setRate24TsUrl(String rate24TsUrl) {
        this.rate24TsUrl = rate24TsUrl;
    }

    public String getRate64TsUrl() {
        return rate64TsUrl;
    }

    public void setRate64TsUrl(String rate64TsUrl) {
        this.rate64TsUrl = rate64TsUrl;
    }

    public String getRate24AacUrl() {
        return rate24AacUrl;
    }

    public void setRate24AacUrl(String rate24AacUrl) {
        this.rate24AacUrl = rate24AacUrl;
    }

    public String getRate64AacUrl() {
        return rate64AacUrl;
    }

    public void setRate64AacUrl(String rate64AacUrl) {
        this.rate64AacUrl = rate64AacUrl;
    }
}

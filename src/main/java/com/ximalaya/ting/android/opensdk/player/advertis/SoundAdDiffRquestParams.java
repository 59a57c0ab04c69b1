/*
 * Holds the playback context for a sound ad request and turns it into a map of string request
 * parameters.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

import java.util.HashMap;
import java.util.Map;

public class SoundAdDiffRquestParams {

    //播放模式
    public int mode;
    //单条播放的节目id
    public long trackId;
    public long radioId;//电台id
    public long scheduleId;
    //是否暂停
    public boolean isPauseAd;
    //播放方式
    public int playMethod;
    // 播放过程中(从暂停点继续）
    public boolean duringPlay;
    //是否是预加载广告
    public boolean isPreload;

    //小于0时不传递
    public int pageMode = -1;

    public Map<String, String> createRequestParmas() {

        Map<String, String> params = new HashMap<>();
        // A positive trackId takes precedence: with trackId=5 and radioId=7, only trackId=5 is
        // sent. radioId and scheduleId are sent only when trackId is zero or negative, and neither
        // is sent when both are.
        if (trackId > 0) {
            params.put("trackId", trackId + "");
        } else if (radioId > 0) {
            params.put("radioId", radioId + "");
            params.put("scheduleId", scheduleId + "");
        }

        params.put("mode", mode + "");

        params.put("paused", isPauseAd + "");

        params.put("playMethod", playMethod + "");

        // A paused ad always reports duringPlay=false, and the field itself is reset, so later
        // calls see false as well.
        if (isPauseAd) {
            duringPlay = false;
            params.put("duringPlay", false + "");
        } else {
            params.put("duringPlay", duringPlay + "");
        }

        if (pageMode >= 0) {
            params.put("pageMode", pageMode + "");
        }


        return params;
    }

}

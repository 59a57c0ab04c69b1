/*
 * Holds the popup schedule fetched from the server (plans and locations with their global limits)
 * together with the local counters that throttle how often popups appear. parseData accepts the
 * JSON only when a signature, rebuilt from the raw plans and locations text through
 * FireworkConfig.buildUrl, equals the signature field; parseEventFireworkData skips that check. At
 * run time inLimit and inTimeLimit gate each popup on the minimum gap since lastPopupTime and on a
 * per-day count. initDayShowCount restores that count from the saved dayCount string. The setters
 * raise this class's own static changed flag so callers can detect updates.
 */
package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.firework.popup.FireworkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireworkData extends Model {

    /**
     * One hour, and also the fallback whenever intervalMilliseconds is zero or negative.
     */
    public static final long GLOBAL_INTERVAL = 3600000L;
    /**
     * 90 days: 7,776,000,000 ms is 90 × 86,400,000.
     */
    private static final long MAX_KEEP_SHOW_INFO_TIME = 7776000000L;
    public static final long ONE_DAY = 86400000L;

    public String msg;
    public int ret;
    public String signature;

    public long intervalMilliseconds = GLOBAL_INTERVAL;
    public long resourceIntervals = (long) MAX_KEEP_SHOW_INFO_TIME;
    public List<Plan> plans;
    public List<Location> locations;
    public int limitCount;

    /**
     * Stored as "<day origin>:<count>" so that a restored count can be tied to the day it was
     * counted on.
     */
    private String dayCount;
    private long lastPopupTime = 0;

    private static boolean changed = false;
    /**
     * 每天凌晨12点
     */
    private static long date = todayOriginTime;

    /**
     * Minimum gap between two shows of the same native dialog or play-page item; parseData updates
     * it, and it is static, so all callers see one value.
     */
    private static long resAndDestPageIntervals = MAX_KEEP_SHOW_INFO_TIME;

    public static FireworkData parseData(String data, FireworkConfig fireworkConfig) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        Gson gson = new Gson();
        FireworkData fireworkData = gson.fromJson(data, FireworkData.class);
        if (fireworkData == null) return null;

        // 拿出json原文参与签名计算
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        if (jsonObject == null) return null;

        // Both arrays are required. getAsJsonArray throws an IllegalStateException, rather than
        // returning null, if either key holds a non-array value.
        if (!jsonObject.has("plans") || !jsonObject.has("locations")) return null;
        String plansStr = jsonObject.get("plans").getAsJsonArray().toString();
        String locationsStr = jsonObject.get("locations").getAsJsonArray().toString();

        Map<String,String> map = new HashMap<>();
        // limitCount and intervalMilliseconds are signed in their parsed form, so an absent
        // intervalMilliseconds is signed as 3600000.
        map.put("limitCount",fireworkData.limitCount + "");
        map.put("intervalMilliseconds",fireworkData.intervalMilliseconds + "");
        map.put("plans",plansStr);
        map.put("locations",locationsStr);

        // resourceIntervals joins the signed map only when its key is present, so a payload
        // without it is verified without it.
        if (jsonObject.has("resourceIntervals")) {
            map.put("resourceIntervals", "" + fireworkData.resourceIntervals);
        }
        // Values under 30 minutes (1,800,000 ms) fall back to 90 days; for example, 600000 yields
        // 7776000000. This static update runs before the signature check, so it takes effect even
        // when parsing then returns null.
        if (fireworkData.resourceIntervals >= 1000 * 60 * 30) {
            resAndDestPageIntervals = fireworkData.resourceIntervals;
        } else {
            resAndDestPageIntervals = MAX_KEEP_SHOW_INFO_TIME;
        }

        // 计算签名
        String content = fireworkConfig.buildUrl(map);
        // A null signature also fails here, since equals(null) is false.
        if (!content.equals(fireworkData.signature)) {
            return null;
        }

        return fireworkData;
    }

    /**
     * The same Gson parse, but without requiring plans or locations and without any signature
     * check.
     */
    public static FireworkData parseEventFireworkData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(data, FireworkData.class);
    }

    public int getShowCount() {
        return showCount;
    }

    public long getLastPopupTime() {
        return lastPopupTime;
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean mChanged) {
        changed = mChanged;
    }

    /**
     * Takes only the server settings. lastPopupTime, showCount and dayCount stay as they are, and
     * signature and resourceIntervals are not copied.
     */
    public void copy(FireworkData fireworkData) {
        plans = fireworkData.plans;
        locations = fireworkData.locations;
        limitCount = fireworkData.limitCount;
        intervalMilliseconds = fireworkData.intervalMilliseconds;
    }

    private int showCount;

    public void setLastPopupTime(long lastPopupTime) {
        changed = true;
        this.lastPopupTime = lastPopupTime;
    }

    public long getIntervalMilliseconds() {
        return intervalMilliseconds;
    }

    public void setIntervalMilliseconds(long intervalMilliseconds) {
        this.intervalMilliseconds = intervalMilliseconds;
    }

    /**
     * Rewrites dayCount with the current static date so initDayShowCount can later tell whether
     * the count belongs to today; for example, date D and count 2 give "D:2".
     */
    public void setShowCount(int mShowCount) {
        changed = true;
        showCount = mShowCount;
        dayCount = date + ":" + showCount;
    }

    /**
     * Restores showCount from dayCount. "D:3" while date equals D yields 3; a different day, an
     * empty string, a part count other than two, or unparsable numbers yield 0. dayCount is then
     * rewritten for the current date, and changed is not raised.
     */
    public void initDayShowCount() {
        if (TextUtils.isEmpty(dayCount)) {
            showCount = 0;
        } else {
            String[] split = dayCount.split(":");
            if (split.length != 2) {
                this.showCount = 0;
            } else {
                try {
                    long recordDateTime = Long.valueOf(split[0]);
                    if (recordDateTime != date) {
                        this.showCount = 0;
                    } else {
                        this.showCount = Integer.valueOf(split[1]);
                    }
                } catch (Exception e) {
                    this.showCount = 0;
                }
            }
        }
        dayCount = date + ":" + showCount;
    }

    /**
     * Checks only the gap. With lastPopupTime T and the default one hour, time T+3599999 gives
     * false and T+3600000 gives true. A non-positive interval is replaced in the field itself, not
     * just for this call.
     */
    public boolean inTimeLimit(long currentTime) {
        if (intervalMilliseconds <= 0) {
            intervalMilliseconds = GLOBAL_INTERVAL;
        }
        if (lastPopupTime + intervalMilliseconds > currentTime) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the gap first, then the daily cap; a limitCount of 0 or less means no cap.
     */
    @Override
    public boolean inLimit(long currentTime) {
        if (intervalMilliseconds <= 0) {
            intervalMilliseconds = GLOBAL_INTERVAL;
        }
        if (lastPopupTime + intervalMilliseconds > currentTime) {
            return false;
        }
        if (limitCount <= 0) {
            return true;
        }
        // A time past the current day window moves date to the new day's origin and resets the
        // count to 0, raising changed, before allowing the show.
        if (currentTime > date + ONE_DAY) {
            date = Model.getOneDayOriginTime();
            setShowCount(0);
            return true;
        } else {
            // Within the day window, a show is allowed while showCount < limitCount; a limit of 3
            // allows counts 0, 1 and 2. A time earlier than date returns false.
            return currentTime >= date && (currentTime <= date + ONE_DAY && showCount < limitCount);
        }
    }

    public static long getResAndDestPageIntervals() {
        return resAndDestPageIntervals;
    }

    /**
     * 判断原生弹窗和播放页
     *
     * @param currentTime  当前时间
     * @param adShowInfo 时间和ID
     * @return true 表示符合限制
     */
    public static boolean inResAndDestPageLimit(long currentTime, AdShowInfo adShowInfo) {
        // A missing show record means it was never shown, so it may be shown.
        if (adShowInfo == null) return true;

        // Example: with a 30-minute setting and showTime S, a current time of S+1799999 is refused
        // and S+1800000 is allowed.
        return currentTime - adShowInfo.showTime >= resAndDestPageIntervals;
    }

    public static class WrapNativeDialog {
        public String signature;
        public List<NativeDialog> natives;

        /**
         * Uses the same signature scheme as parseData, but over the natives array only.
         */
        public static WrapNativeDialog parse(String data, FireworkConfig fireworkConfig) {
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            Gson gson = new Gson();
            WrapNativeDialog nativeDialog = gson.fromJson(data, WrapNativeDialog.class);
            if (nativeDialog == null) return null;

            // 拿出json原文参与签名计算
            JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
            if (jsonObject == null) return null;

            // When Gson found no natives, the raw key is not read and the map holds null under
            // natives, which is passed to buildUrl as it is.
            String nativesStr = nativeDialog.natives != null ? jsonObject.get("natives").getAsJsonArray().toString() : null;

            Map<String, String> map = new HashMap<>();
            map.put("natives", nativesStr);

            String content = fireworkConfig.buildUrl(map);
            if (!content.equals(nativeDialog.signature)) {
                return null;
            }

            return nativeDialog;
        }
    }
}

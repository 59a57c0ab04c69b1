/*
 * Holds timestamps, computed durations and extra key-value info for one page load, and builds an
 * adjusted copy for upload. Timestamps are recorded on the instance. createUploadData copies the
 * model through a Gson round trip, derives businessTime and pixelCheckTime from checkOverReason,
 * and adds native_* entries to the copy's extralInfo. The putExtraInfo overloads handle duplicates
 * differently: the string and key-value forms keep the first value, and the map form overwrites.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PageLoadModel implements Cloneable {

    public int pageType;

    public int businessTime;

    public int pixelCheckTime;

    /**
     * -1 matches neither 1 nor 4, so createUploadData measures against the current time.
     */
    public int checkOverReason = -1;

    public String tag;

    @Expose
    long loadStartTime;
    @Expose
    long pageCreateTime;
    @Expose
    long viewCreateTime;
    @Expose
    long pageFinishedTime;
    @Expose
    long pixelCheckEndTime;
    @Expose
    long pageErrorTime;


    /**
     * Created lazily by the first putExtraInfo call that has something to add.
     */
    public Map<String, String> extralInfo;

    /**
     * The JSON names match KEY_NATIVE_ERROR_CODE and KEY_NATIVE_ERROR_MSG.
     */
    @SerializedName("native_errorCode")
    public int errorCode = 0;
    @SerializedName("native_errorMsg")
    public String errorMsg = "";

    private static final String KEY_NATIVE_REQUEST_START = "native_requestStart";
    private static final String KEY_NATIVE_WEBVIEW_INIT_COST = "native_webViewInitTime";
    private static final String KEY_NATIVE_ERROR_CODE = "native_errorCode";
    private static final String KEY_NATIVE_ERROR_MSG = "native_errorMsg";

    /**
     * Parses "a=1&b=2" into entries. A pair is skipped unless it splits into exactly two non-empty
     * parts, so "a=" and "a=b=c" are dropped. A key already present keeps its first value.
     */
    public void putExtraInfo(String args) {
        if (TextUtils.isEmpty(args)){
            return;
        }
        if (extralInfo == null) {
            extralInfo = new HashMap<>();
        }
        String[] pairs = args.split("&");
        if (pairs != null && pairs.length > 0) {
            for (int i = 0; i < pairs.length; i++) {
                String item = pairs[i];
                if (!TextUtils.isEmpty(item)) {
                    String[] param = item.split("=");
                    if (param != null && param.length == 2) {
                        if (!TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1])) {
                            if (!extralInfo.containsKey(param[0])) {
                                extralInfo.put(param[0], param[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for an empty key or value, or when the key already exists. Existing entries
     * are never replaced.
     */
    public boolean putExtraInfo(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        if (extralInfo == null) {
            extralInfo = new HashMap<>();
        }
        if (!extralInfo.containsKey(key)) {
            extralInfo.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Unlike the other overloads, putAll overwrites existing keys.
     */
    public boolean putExtraInfo(Map<String, String> valueMap) {
        if (valueMap != null && !valueMap.isEmpty()) {
            if (extralInfo == null) {
                extralInfo = new HashMap<>();
            }
            extralInfo.putAll(valueMap);
            return true;
        }
        return false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // A plain Gson instance ignores @Expose and serializes all non-static, non-transient
        // fields. The copy therefore carries the timestamps and gets its own extralInfo map.
        Gson gson = new Gson();
        String s = gson.toJson(this);
        return gson.fromJson(s, PageLoadModel.class);
    }

    /**
     * native端数据调整
     */
    public PageLoadModel createUploadData() {
        PageLoadModel data;
        try {
            data = (PageLoadModel) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Falling back to this means the adjustments below then modify the original.
            data = this;
        }
        // Time from page creation to view creation, clamped at 0. For example, pageCreateTime 1000
        // and viewCreateTime 1150 give 150.
        int vcTime = Math.max(0, (int) (viewCreateTime - pageCreateTime));

        if (checkOverReason == 1) {
            // Continuing the example, loadStartTime 1200, pixelCheckEndTime 2000 and
            // pageFinishedTime 1800 give pixelCheckTime 150 + 800 = 950 and businessTime 800.
            data.pixelCheckTime = vcTime + Math.max(0, (int) (pixelCheckEndTime - loadStartTime));
            data.businessTime = Math.max(0, (int) (pageFinishedTime - pageCreateTime));
        } else if (checkOverReason == 4) {
            // In the error case both durations run to pageErrorTime instead.
            data.pixelCheckTime = data.businessTime = vcTime + Math.max(0, (int) (pageErrorTime - loadStartTime));
        } else {
            // No clamp here, so this relies on loadStartTime not being later than the current
            // time.
            data.pixelCheckTime = (int) (System.currentTimeMillis() - loadStartTime) + vcTime;

            if (pageFinishedTime != 0) {
                data.businessTime = Math.max(0, (int) (pageFinishedTime - pageCreateTime));
            } else {
                // 没有加载完，业务耗时用当前系统时间
                data.businessTime = (int) (System.currentTimeMillis() - pageCreateTime);
            }
        }

        // These go through the key-value putExtraInfo, so an entry already present under the same
        // key is kept.
        data.putExtraInfo(KEY_NATIVE_REQUEST_START, String.valueOf(Math.max(0, loadStartTime - pageCreateTime)));
        data.putExtraInfo(KEY_NATIVE_WEBVIEW_INIT_COST, String.valueOf(vcTime));

        if (errorCode != 0) {
            data.putExtraInfo(KEY_NATIVE_ERROR_CODE, String.valueOf(errorCode));
            // An empty errorMsg is rejected by putExtraInfo, so only the code is stored.
            data.putExtraInfo(KEY_NATIVE_ERROR_MSG, errorMsg);
        }
        return data;
    }

    @Override
    public String toString() {
        return "PageLoadModel{" +
                "pageType=" + pageType +
                ", businessTime=" + businessTime +
                ", pixelCheckTime=" + pixelCheckTime +
                ", checkOverReason=" + checkOverReason +
                ", tag='" + tag + '\'' +
                ", extralInfo=" + extralInfo +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", loadStartTime=" + loadStartTime +
                ", pageCreateTime=" + pageCreateTime +
                ", viewCreateTime=" + viewCreateTime +
                ", pageFinishedTime=" + pageFinishedTime +
                ", pixelCheckEndTime=" + pixelCheckEndTime +
                ", pageErrorTime=" + pageErrorTime +
                '}';
    }
}

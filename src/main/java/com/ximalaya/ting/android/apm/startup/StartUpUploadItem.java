/*
 * Holds the timings of one app start and optionally a list of per-method timings. toJsonString
 * writes them as a flat JSON object, and serialize hands the same string to the reporter. fromJson
 * rebuilds an item from such a string. Each field's JSON key matches the field name, except the
 * method list, which goes under "methodMonitorItem".
 */
package com.ximalaya.ting.android.apm.startup;

import com.ximalaya.ting.android.apmbase.data.SerializableData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartUpUploadItem extends SerializableData {

    /**
     * Codes stored in startUpType. A new item defaults to NORMAL_START_UP, but fromJson gives 0
     * when the key is missing.
     */
    public static final int NORMAL_START_UP = 1;
    public static final int FIRST_INSTALL_START_UP = 2;
    public static final int NEW_VERSION_START_UP = 3;

    private int startUpType = NORMAL_START_UP;
    private long startTime = 0L;
    private long applicationStartCost = 0;
    /**
     * This public field has no accessor. toJsonString writes it, but fromJson does not set it, so
     * a parsed item always holds 0 here.
     */
    public long hotPatchLoadTime = 0L;
    private long firstActivityStartCost = 0;
    private long secondActivityStartCost = 0;
    private long totalStartCost  = 0;
    private long totalTime = 0;
    private long adLoadTime = 0;
    private long adResLoadTime = 0;
    private long adSdkLoadTime = 0;
    private long adShowTime = 0;

    /**
     * Stays null until it is set or parsed. fromJson only creates it for a non-empty array.
     */
    private List<MethodMonitorItem> mMethodMonitorItems;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getAdLoadTime() {
        return adLoadTime;
    }

    public void setAdLoadTime(long adLoadTime) {
        this.adLoadTime = adLoadTime;
    }

    public long getAdResLoadTime() {
        return adResLoadTime;
    }

    public void setAdResLoadTime(long adResLoadTime) {
        this.adResLoadTime = adResLoadTime;
    }

    public long getAdSdkLoadTime() {
        return adSdkLoadTime;
    }

    public void setAdSdkLoadTime(long adSdkLoadTime) {
        this.adSdkLoadTime = adSdkLoadTime;
    }

    public long getAdShowTime() {
        return adShowTime;
    }

    public void setAdShowTime(long adShowTime) {
        this.adShowTime = adShowTime;
    }

    public long getFirstActivityStartCost() {
        return firstActivityStartCost;
    }

    public void setFirstActivityStartCost(long firstActivityStartCost) {
        this.firstActivityStartCost = firstActivityStartCost;
    }

    public long getSecondActivityStartCost() {
        return secondActivityStartCost;
    }

    public void setSecondActivityStartCost(long secondActivityStartCost) {
        this.secondActivityStartCost = secondActivityStartCost;
    }

    public long getTotalStartCost() {
        return totalStartCost;
    }

    public void setTotalStartCost(long totalStartCost) {
        this.totalStartCost = totalStartCost;
    }

    public long getApplicationStartCost() {
        return applicationStartCost;
    }

    public void setApplicationStartCost(long applicationStartCost) {
        this.applicationStartCost = applicationStartCost;
    }

    public List<MethodMonitorItem> getMethodMonitorItems() {
        return mMethodMonitorItems;
    }

    public void setMethodMonitorItems(List<MethodMonitorItem> methodMonitorItems) {
        this.mMethodMonitorItems = methodMonitorItems;
    }

    public int getStartUpType() {
        return startUpType;
    }

    public void setStartUpType(int startUpType) {
        this.startUpType = startUpType;
    }

    /**
     * All twelve scalar fields are always written. Any exception is caught and printed, and the
     * JSON built up to that point is still returned, so the result is never null.
     */
    public String toJsonString() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("adShowTime", adShowTime);
            jo.put("adLoadTime", adLoadTime);
            jo.put("adResLoadTime", adResLoadTime);
            jo.put("adSdkLoadTime", adSdkLoadTime);
            jo.put("totalTime", totalTime);
            jo.put("startTime", startTime);
            jo.put("startUpType", startUpType);
            jo.put("hotPatchLoadTime", hotPatchLoadTime);
            jo.put("applicationStartCost", applicationStartCost);
            jo.put("firstActivityStartCost", firstActivityStartCost);
            jo.put("secondActivityStartCost", secondActivityStartCost);
            jo.put("totalStartCost", totalStartCost);
            // A null or empty list adds no "methodMonitorItem" key at all. For a list [a, null,
            // b], the array holds two objects, because null entries are dropped.
            if (mMethodMonitorItems != null && mMethodMonitorItems.size() > 0) {
                JSONArray methodMonitorItemJsonArray = new JSONArray();
                for (MethodMonitorItem exceptionItem : mMethodMonitorItems) {
                    if (exceptionItem != null) {
                        JSONObject exceptionJsonItem = new JSONObject();
                        exceptionJsonItem.put("methodName", exceptionItem.getMethodName());
                        exceptionJsonItem.put("methodStartTime", exceptionItem.getMethodStartTime());
                        exceptionJsonItem.put("methodCostTime", exceptionItem.getMethodCostTime());
                        methodMonitorItemJsonArray.put(exceptionJsonItem);
                    }
                }
                jo.put("methodMonitorItem", methodMonitorItemJsonArray);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns null only when the string cannot be parsed, because the item is created after the
     * JSONObject. Keys that are missing read as 0; for example, {"totalTime":5} gives totalTime 5
     * and startUpType 0.
     */
    public static StartUpUploadItem fromJson(String json) {
        StartUpUploadItem item = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            item = new StartUpUploadItem();
            item.startTime = jsonObject.optLong("startTime");
            item.startUpType = jsonObject.optInt("startUpType");
            item.applicationStartCost = jsonObject.optLong("applicationStartCost");
            item.firstActivityStartCost = jsonObject.optLong("firstActivityStartCost");
            item.secondActivityStartCost = jsonObject.optLong("secondActivityStartCost");
            item.totalStartCost = jsonObject.optLong("totalStartCost");
            item.totalTime = jsonObject.optLong("totalTime");
            item.adLoadTime = jsonObject.optLong("adLoadTime");
            item.adResLoadTime = jsonObject.optLong("adResLoadTime");
            item.adSdkLoadTime = jsonObject.optLong("adSdkLoadTime");
            item.adShowTime = jsonObject.optLong("adShowTime");
            // An empty array leaves the list null, the same state toJsonString treats as having
            // nothing to write.
            if (jsonObject.has("methodMonitorItem")) {
                JSONArray methodMonitorItemJsonArray = jsonObject.optJSONArray("methodMonitorItem");
                if (methodMonitorItemJsonArray != null && methodMonitorItemJsonArray.length() > 0) {
                    item.mMethodMonitorItems = new ArrayList<>();
                    for (int i = 0; i < methodMonitorItemJsonArray.length(); ++i) {
                        // If an array entry is not an object, this throws and the exception is
                        // caught. The item is still returned with its scalar fields and the
                        // methods read before that entry.
                        JSONObject obj = methodMonitorItemJsonArray.getJSONObject(i);
                        String methodName = obj.optString("methodName");
                        long methodStartTime = obj.optLong("methodStartTime");
                        long methodCostTime = obj.optLong("methodCostTime");

                        MethodMonitorItem methodMonitorItem = new MethodMonitorItem(methodName, methodStartTime, methodCostTime);
                        item.mMethodMonitorItems.add(methodMonitorItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Delegates to toJsonString, so what is reported and what fromJson reads share one format.
     */
    @Override
    public String serialize() {
        return toJsonString();
    }

    /**
     * Returns true for every instance, whatever its contents.
     */
    @Override
    public boolean fullSampling() {
        return true;
    }
}

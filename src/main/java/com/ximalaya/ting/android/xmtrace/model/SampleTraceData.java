/*
 * Decides whether a session falls into a sampling experiment. The absolute value of the session
 * id, taken modulo base, is compared against inclusive "low,high" ranges read from JSON, and the
 * first hit sets inSamplingRange.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleTraceData {
    public int base;
    public ArrayList<String> range;
    public boolean inSamplingRange;//命中采样的实验
    public String jsonStr;

    public SampleTraceData(JSONObject data,int sessionId){
        if(data == null){
            inSamplingRange = false;
            return;
        }
        inSamplingRange = false;
        base = data.optInt("base");
        if(base == 0){
            return;
        }
        int key = sessionId;
        key = Math.abs(key);
        // base 0 (missing or zero in JSON) returned above, leaving the session unsampled.
        // Integer.MIN_VALUE stays negative after abs.
        key = key % base;
        JSONArray jsonArray = data.optJSONArray("range");
        if(jsonArray == null){
            return;
        }
        if(range == null){
            range = new ArrayList<>(jsonArray.length());
        }
        // Every range string is stored in range, even after a hit. An entry that fails to parse is
        // logged and skipped.
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                String str = jsonArray.optString(i);
                range.add(str);
                String rangeItem[] = str.split(",");
                if(!inSamplingRange){
                    if(key >= Integer.valueOf(rangeItem[0]) && key <= Integer.valueOf(rangeItem[1])){
                        inSamplingRange = true;
                    }
                }
            } catch (Exception e) {
                TraceUtils.logError(e);
            }
        }
    }
}

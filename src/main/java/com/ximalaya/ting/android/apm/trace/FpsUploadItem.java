/*
 * Holds one FPS reporting window and turns it into a JSON string for upload. serialize delegates
 * to toJsonString. That method always writes startTime and endTime, and adds a nested fpsDetailMap
 * object only when the detail map is non-null and has entries.
 */
package com.ximalaya.ting.android.apm.trace;

import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FpsUploadItem extends SerializableData
{
    /**
     * Marked transient and never read by toJsonString, so it does not reach the serialized output.
     */
    private transient Map<String, Integer> fpsCountMap;

    private long startTime;

    private long endTime;

    private Map<String, String> fpsDetailMap;

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setDroppedFrameDetail(Map<String, String> map)
    {
        // Keeps the caller's map reference, so entries added to it later still appear in the next
        // toJsonString call.
        fpsDetailMap = map;
    }

    public String toJsonString()
    {
        AppMethodBeat.i(24186);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            // With a null or empty detail map the output is just the two timestamps, for example
            // {"startTime":1000,"endTime":2000}.
            if (fpsDetailMap != null && fpsDetailMap.size() > 0)
            {
                JSONObject snapshotInfo = new JSONObject();
                for (String frameType : fpsDetailMap.keySet())
                {
                    snapshotInfo.put(frameType, fpsDetailMap.get(frameType));
                }
                jsonObject.put("fpsDetailMap", snapshotInfo);

            }

        } catch (JSONException e)
        {
            // A JSONException only logs, so any keys already put are still returned as a partial
            // object.
            e.printStackTrace();
        }
        String strJson = jsonObject.toString();
        AppMethodBeat.o(24186);
        return strJson;
    }

    @Override
    public String serialize()
    {
        AppMethodBeat.i(24187);
        String serialize = toJsonString();
        AppMethodBeat.o(24187);
        return serialize;
    }
}

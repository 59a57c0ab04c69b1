/*
 * Wraps one CPU report for upload: the process name, a CPUInfo sample, a map of app states and
 * start and end timestamps. serialize hands the object to a default Gson, which skips the static
 * TAG and writes the instance fields. toString builds a readable multi-line dump of the same data.
 */
package com.ximalaya.ting.android.cpumonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class Upload extends SerializableData
{
    private static final String TAG = "CPUMonitor.Upload";

    private String proName;
    private CPUInfo cpuInfo;
    private Map<String, Object> appStates;
    private long st;
    private long et;

    /**
     * Stores the appStates map by reference, so later changes to it show up in toString and
     * serialize.
     */
    public Upload(String proName, CPUInfo cpuInfo, Map<String, Object> appStates, long st, long et)
    {
        this.proName = proName;
        this.cpuInfo = cpuInfo;
        this.appStates = appStates;
        this.et = et;
        this.st = st;
    }

    @Override
    public String toString()
    {
        AppMethodBeat.i(24259);
        // Dereferences cpuInfo here and appStates in the loop, so both must be non-null for
        // toString to succeed.
        String basicInfo = "proName=" + proName + "st=" + st + "et=" + et + "\n" + cpuInfo.toString() + "\n";
        StringBuilder stateStr = new StringBuilder();
        for (Map.Entry<String, Object> entry : appStates.entrySet())
        {
            stateStr.append(entry.getKey());
            stateStr.append("=");
            stateStr.append(entry.getValue());
            stateStr.append("\n");
        }

        String appStatesInfo = "state=" + stateStr.toString();
        // Each state is written as key=value on its own line, after a single "state=" prefix.
        basicInfo += appStatesInfo;
        AppMethodBeat.o(24259);
        return basicInfo;
    }

    @Override
    public  boolean fullSampling()
    {
        return true;
    }

    @Override
    public String serialize()
    {
        AppMethodBeat.i(24260);
        // Unlike BusyThread, this is a default Gson without special floating-point values enabled.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        AppMethodBeat.o(24260);
        return json;
    }
}

/*
 * Groups the LeakPath entries of one analysis with its start and end times and process name,
 * serialized by Gson. Among the classes in this package, only this one overrides fullSampling, and
 * it always returns true.
 */
package com.ximalaya.ting.android.mm.leak;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public class LeakPathInfo extends SerializableData {
    public List<LeakPath> pathList;
    public long analysisStartTime;
    public long analysisEndTime;
    public String processName;

    @Override
    public String serialize() {
        AppMethodBeat.i(23767);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23767);
        return result;
    }

    @Override
    public boolean fullSampling() {
        return true;
    }
}

/*
 * Carries one leaked Activity or Fragment reference, its '#'-separated leakPath text, the package
 * name and a four-part version; serialize outputs these as Gson JSON.
 */
package com.ximalaya.ting.android.mm.leak;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LeakModel extends SerializableData {
    public String leakComponent;
    public String leakPath;
    public String processName;
    public String version;

    @Override
    public String serialize() {
        AppMethodBeat.i(23955);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23955);
        return result;
    }
}

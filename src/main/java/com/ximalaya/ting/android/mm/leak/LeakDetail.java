/*
 * Wraps a whole heap report's JSON in one field so it can be reported as a memoryLeakDetail event;
 * serialize turns it into Gson JSON.
 */
package com.ximalaya.ting.android.mm.leak;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LeakDetail extends SerializableData {
    public String detail;

    @Override
    public String serialize() {
        AppMethodBeat.i(23920);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23920);
        return result;
    }
}

/*
 * Carries a list of busy-thread entries for upload, which Gson serializes to JSON in full-sampling
 * mode. Each BusyThreadItem holds a name, a busy count, a max ratio and a pool flag. Its equality
 * and hash use only name and isPool, so two items for the same name and kind compare equal
 * whatever their counts or ratios.
 */
package com.ximalaya.ting.android.cpumonitor.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class BusyThread extends SerializableData
{
    public List<BusyThreadItem> list;

    public BusyThread()
    {
        AppMethodBeat.i(24235);
        // Starts non-null and empty, so callers can add items directly, and an empty batch
        // serializes as an empty JSON array.
        list = new ArrayList<>();
        AppMethodBeat.o(24235);
    }

    @Override
    public String serialize()
    {
        AppMethodBeat.i(24236);
        // Lets a maxRatio of NaN or Infinity serialize without Gson throwing, at the cost of
        // emitting non-standard JSON tokens.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        String json = gson.toJson(this);
        AppMethodBeat.o(24236);
        return json;
    }

    @Override
    public boolean fullSampling()
    {
        return true;
    }

    public static class BusyThreadItem
    {
        public String name;
        public int busyCount;
        public double maxRatio;
        public boolean isPool;

        @Override
        public boolean equals(Object o)
        {
            AppMethodBeat.i(24280);
            if (this == o)
            {
                AppMethodBeat.o(24280);
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                AppMethodBeat.o(24280);
                return false;
            }
            BusyThreadItem that = (BusyThreadItem) o;
            // TextUtils.equals treats two null names as equal, matching the hashCode below, which
            // maps a null name to 0.
            boolean result = isPool == that.isPool && TextUtils.equals(name, that.name);
            AppMethodBeat.o(24280);
            return result;
        }

        @Override
        public int hashCode()
        {
            AppMethodBeat.i(24281);
            // Uses the same two fields as equals. For example, name null with isPool false gives
            // 0*31+1 = 1, and the same null name with isPool true gives 0.
            int hashCode =  (name == null ? 0 : name.hashCode()) * 31 + (isPool ? 0 : 1);
            AppMethodBeat.o(24281);
            return hashCode;

        }
    }
}

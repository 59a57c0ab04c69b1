/*
 * Holds one memory sample for the current process. The snapshot constructor copies the Dalvik
 * heap, native heap and PSS figures from a MemData and stamps the time window, and serialize turns
 * the whole object into JSON with Gson.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.mm.internal.ProcessUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class MemInfo extends SerializableData
{
    public String processName;


    public long timeStart;
    public long timeEnd;
    public long duration;
    public long maxHeap;
    public long usedHeap;
    public long offHeap;
    public long totalPss;




    public MemInfo()
    {

    }

    @Override
    public String serialize()
    {
        AppMethodBeat.i(23735);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23735);
        return result;
    }


    /**
     * The caller supplies start, while timeEnd is read when this object is built. duration is
     * copied from memData and is not derived from those two timestamps.
     */
    public MemInfo(MemData memData, long start)
    {
        AppMethodBeat.i(23736);
        this.processName = ProcessUtil.getProcessName();
        this.duration = memData.getDuration();
        this.timeStart = start;
        this.timeEnd = System.currentTimeMillis();


        this.maxHeap = memData.getDvmHeapMax();
        this.usedHeap = memData.getDvmHeapUsed();
        this.offHeap = memData.getNativeHeapSize();
        this.totalPss = memData.getTotalPss();


        AppMethodBeat.o(23736);
    }


}

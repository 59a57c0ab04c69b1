/*
 * Holds facts about one suspected leaked component: creation, destruction and confirmation times,
 * process name and heap size. serialize writes every public field to JSON through Gson.
 */
package com.ximalaya.ting.android.mm.leak;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LeakInfo extends SerializableData {
    //疑似泄露的Activity类名
    public String leakComponent;
    //创建Activity的时间
    public long componentCreateTime;
    //销毁Activity的时间
    public long componentDestroyTime;
    //确认泄露的时间
    public long leakConfirmTime;
    //进程名称
    public String processName;
    //堆使用大小
    public long heapSize;

    @Override
    public String serialize() {
        AppMethodBeat.i(23925);
        String result = new Gson().toJson(this);
        AppMethodBeat.o(23925);
        return result;
    }
}

/*
 * Carries one slow-method event to the reporter: toString gives the readable dump that the module
 * logs, and serialize turns the public fields into JSON through Gson.
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.data.SerializableData;

public class EvilMethodModel extends SerializableData{
    public String processName;
    public int stackKey;
    /**
     * Holds the decimal text of the numeric extra value that comes with the callback.
     */
    public String extral;
    public String stack;
    public long duration;
    /**
     * Holds the 32-character hex MD5 of the stack text.
     */
    public String signature;

    @Override
    public String toString() {
        return "EvilMethodModel{" +
                "processName='" + processName + '\'' +
                ", stackKey=" + stackKey +
                ", extral='" + extral + '\'' +
                ", stack='" + stack + '\'' +
                ", duration=" + duration +
                ", signature='" + signature + '\'' +
                '}';
    }

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }
}

/*
 * Singleton that passes stat events to one listener set through setStatListener; while no listener
 * is set, stat calls do nothing.
 */
package com.ximalaya.ting.android.hybridview.service;

import java.util.Map;

public class StatService {
    public static final String KEY_ACTION_ID = "actionId";

    private StatListener mStatListener;

    public static StatService getInstance(){
        return SingleTonHolder.INSTANCE;
    }

    private static class SingleTonHolder {
        private static final StatService INSTANCE = new StatService();
    }

    private StatService(){

    }

    public void setStatListener(StatListener listener){
        // Replaces any earlier listener; null turns stat forwarding off.
        this.mStatListener = listener;
    }

    public void stat(String ret, Map<String, Object> properties){
        if(mStatListener !=null){
            mStatListener.toStat(ret, properties);
        }
    }

    public void stat(Map<String, Object> properties){
        if(mStatListener !=null){
            // The action id is taken out of the map and passed as the event name, or "other" when
            // absent, so it never reaches the listener inside properties; the caller's map is
            // changed by this.
            Object obj = properties.remove(KEY_ACTION_ID);
            mStatListener.toStat(obj != null?obj.toString():"other", properties);
        }
    }

    public interface StatListener {
        void toStat(String ret, Map<String, Object> properties);
    }
}

/*
 * Holds one statistics event. type and ts sit behind accessors, while props is a public map
 * assigned directly that may be null; toString prints it through the map's own string form.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.Map;

/** One event for the statistics server: its type, time and properties. */
public class XdcsEvent {
    public Map<String, String> props;
    private String type;
    private long ts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "XdcsEvent{type=" + type + ", ts=" + ts + ", props=" + props + "}";
    }
}

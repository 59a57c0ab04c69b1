/*
 * Batches events. createXdcsRecord copies the given list into a new ArrayList, so later changes to
 * the caller's list do not reach the batch, and null gives an empty batch.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.ArrayList;
import java.util.List;

/** A batch of events sent to the statistics server together. */
public class XdcsRecord {
    public List<XdcsEvent> events;

    public static XdcsRecord createXdcsRecord(List<XdcsEvent> events) {
        XdcsRecord record = new XdcsRecord();
        record.events = events == null ? new ArrayList<XdcsEvent>() : new ArrayList<>(events);
        return record;
    }
}

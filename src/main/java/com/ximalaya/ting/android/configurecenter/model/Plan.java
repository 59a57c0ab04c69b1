/*
 * Model of one AB test plan. MAX_ID is static, so a single value is shared by all plans. update
 * copies a newer plan's fields into this object in place, so code that already holds this object
 * sees the new state.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * An AB test plan: the bucket this device is in and the action whose payload holds the values.
 */
public class Plan {

    /**
     * Highest plan id the client holds, sent as clientId when asking for a diff.
     */
    public static long MAX_ID = 0;

    public int id;

    public String name;

    public int bucketId;

    public boolean on;

    /**
     * Reads of this plan's values are reported through onLog.
     */
    public boolean report;

    /**
     * The plan's bucket id is left out of the bucket ids header.
     */
    public boolean ignoreCookie;

    public Action action;

    public boolean isOn() {
        return on;
    }

    public boolean ignoreCookie() {
        return ignoreCookie;
    }

    /**
     * Takes the state of a newer copy of the same plan.
     */
    public void update(Plan plan) {
        // Every field except name is copied, so this object keeps its old name after update.
        this.id = plan.id;
        this.bucketId = plan.bucketId;
        this.on = plan.on;
        this.report = plan.report;
        this.ignoreCookie = plan.ignoreCookie;
        this.action = plan.action;
    }
}

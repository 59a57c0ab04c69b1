/*
 * Base class for records that can be synced: each instance stamps occurTime when it is
 * constructed, and syncState starts at 0, which matches neither state constant.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

/**
 * 可同步的record
 */
public abstract class SyncRecord {

    public static final int STATE_SYNC = 1;
    public static final int STATE_OUT_OF_SYNC = 2;

    /**
     * 发生时间
     */
    public final long  occurTime   = System.currentTimeMillis();

    public int syncState; //同步状态

}

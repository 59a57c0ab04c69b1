/*
 * Wraps one integer sync outcome code; SUC_ALREADY_EXIST and SUC count as success, and every other
 * code counts as failure.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import java.io.Serializable;

/**
 * Comp sync result
 */

public class SyncResult implements Serializable {

    public static final int SUC_ALREADY_EXIST = 0;
    public static final int SUC = 1;
    public static final int FAIL = 2;
    public static final int FAIL_AND_RETRY = 3;
    public static final int FAIL_ASSEMBLE = 4;
    public static final int FAIL_PERSISTENCE = 5;
    public static final int FAIL_NOT_FOUND = 6;
    public static final int FAIL_SERVER_ERR = 7;

    /**
     * Marker with no members or retention; the constructor still stores any int it is given.
     */
    public @interface SyncState {}

    private int syncState;

    /**
     * Package-private, so only classes in this sync package create results.
     */
    SyncResult(@SyncState int state) {
        syncState = state;
    }

    public boolean isSucceed() {
        return SUC == syncState || syncState == SUC_ALREADY_EXIST;
    }

    @SyncState
    public int getSyncState() {
        return syncState;
    }
}

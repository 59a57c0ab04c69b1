/*
 * sync without an id works on all components and sync with an id on one; isSyncing answers for the
 * same two scopes. Listener calls carry the component id, so one listener can follow several
 * components.
 */
package com.ximalaya.ting.android.hybridview.compmanager;

import com.ximalaya.ting.android.hybridview.compmanager.sync.SyncResult;

/**
 * Brings local components up to date from a source, all of them or one by id.
 */
public interface CompSynchronizer {
    void sync(SyncListener listener);

    void sync(String compId, SyncListener listener);

    void regSyncListener(String compId, SyncListener listener);

    boolean isSyncing();

    boolean isSyncing(String compId);

    interface SyncListener {
        void onSyncProgressChanged(String compId, int progressPercent, long bytePerSecond, long totalBytes);

        void onSyncComplete(String compId, boolean succeed, SyncResult result);
    }
}

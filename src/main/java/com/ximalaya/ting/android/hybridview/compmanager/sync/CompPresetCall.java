/*
 * Installs one preset component into local storage on the sync executor's worker thread and
 * reports the outcome to the listener. call() tries three paths in order. It skips when a valid
 * local copy is at least as new. It saves directly when nothing is stored locally and the preset
 * already validates. Otherwise it unpacks the preset with Assembler and then saves it. Every path
 * calls onSyncComplete once before returning its result.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import java.io.File;

public class CompPresetCall extends CompBaseCall<PresetComponent> {

    public CompPresetCall(PresetComponent component, CompSynchronizer.SyncListener listener, int priority) {
        super(component, listener, priority);
    }

    @Override
    public Boolean call() throws Exception {
        String compID = component.getID();
        Component localComp = CompManager.getInstance().queryComp(compID);

        // A local copy that fails validate() never ends the call here, even when it is newer, so
        // it falls through to reassembly.
        if (localComp != null &&
                localComp.validate() &&
                (localComp.isNewerThan(component) || component.equals(localComp))) {
            if (syncListener != null) {
                syncListener.onSyncComplete(compID, true, new SyncResult(SyncResult.SUC_ALREADY_EXIST));
            }
            return true;
        }

        // Applies only when nothing is stored locally; a present but older or invalid copy goes to
        // the assembler instead.
        if (localComp == null && component.validate()) {
            boolean suc = CompManager.getInstance().saveCompToLocal(component);
            if (syncListener != null) {
                syncListener.onSyncComplete(compID, suc, new SyncResult(SyncResult.SUC_ALREADY_EXIST));
            }
            return suc;
        }

        Assembler assembler = new Assembler(
                HybridEnv.getAppContext(),
                CompManager.getInstance());
        File compFile = assembler.assemblePresetComponent(component);
        // A null file or one missing on disk means assembly failed, which is reported below as
        // FAIL_ASSEMBLE with a false result.
        if (compFile != null && compFile.exists()) {
            boolean suc = CompManager.getInstance().saveCompToLocal(component);
            if (syncListener != null) {
                syncListener.onSyncComplete(compID,
                        suc,
                        new SyncResult(suc ? SyncResult.SUC : SyncResult.FAIL));
            }
            return suc;
        }

        if (syncListener != null) {
            syncListener.onSyncComplete(compID,
                    false,
                    new SyncResult(SyncResult.FAIL_ASSEMBLE));
        }
        return false;
    }
}

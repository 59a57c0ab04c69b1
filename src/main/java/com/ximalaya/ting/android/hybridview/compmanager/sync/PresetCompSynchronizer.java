/*
 * Brings each component in the preset repository into local storage. sync() hands every preset to
 * CompSyncExecutor with the same listener. The requested ID is queued with preemption and all
 * others at normal priority. PresetTask holds an inline AsyncTask path with the same comparison
 * and install steps. It is serialized through serialLock and checks against a one-time snapshot of
 * the local repository.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PresetCompSynchronizer implements CompSynchronizer {
    private Context context;
    private CompRepo presetRepo;
    private CompRepo localRepo;
    private Assembler assembler;
    
    private Object serialLock = new Object();
    
    private PresetTask presetTask;
    
    
    public PresetCompSynchronizer(Context ctx, CompRepo presetRepo, CompRepo localRepo, CompManager compManager) {
        this.context = ctx;
        this.presetRepo = presetRepo;
        this.localRepo = localRepo;
        assembler = new Assembler(ctx, compManager);
    }

    @Override
    synchronized public void regSyncListener(String compId, SyncListener listener) {
    }
    
    @Override
    public void sync(SyncListener listener) {
        sync(null, listener);
    }
    
    @Override
    public void sync(String compId, SyncListener listener) {
        // A null compId skips this step, and every preset below is queued without preemption.
        if (compId != null) {
            // If the repository yields null here, preset() returns without queuing anything.
            PresetComponent presetCompId = (PresetComponent) presetRepo.getCompSafe(compId);
            CompSyncExecutor.getInstance().preset(presetCompId, listener, true);
        }
        List<Component> presetComps = presetRepo.getAllCompsSafe();
        if (presetComps != null) {
            for (Component comp : presetComps) {
                // Skips the ID already queued with preemption above so it is not submitted twice.
                if (comp == null || comp.getID().equals(compId)) {
                    continue;
                }
                CompSyncExecutor.getInstance().preset((PresetComponent) comp, listener, false);
            }
        }
    }

    @Override
    public boolean isSyncing() {
        // Only presetTask is consulted; a null task counts as not syncing.
        if (presetTask == null) {
            return false;
        }
        return presetTask.isRunning();
    }

    @Override
    public boolean isSyncing(String compId) {
        return false;
    }
    
    private class PresetTask extends AsyncTask<String, Integer, Boolean> {
        private HashMap<String, Component> localCompsMap;
        /**
         * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so
         * isRunning() spans the whole run including the listener callback.
         */
        private AtomicBoolean running = new AtomicBoolean();
        private SyncListener listener;
        private String compId;
        
        PresetTask(String compId, SyncListener listener) {
            this.listener = listener;
            this.compId = compId;
        }
        
        @Override
        protected void onPreExecute() {
            running.set(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Holding serialLock keeps two PresetTask instances from presetting at once, even on a
            // parallel AsyncTask executor.
            synchronized (serialLock) {
                if (TextUtils.isEmpty(compId)) {
                    List<Component> presetComps = presetRepo.getAllCompsSafe();
                    if (presetComps == null || presetComps.isEmpty()) {
                        return true;
                    }
                    
                    for (Component presetComp : presetComps) {
                        doPreset(presetComp);
                    }
                } else {
                    Component presetComp = presetRepo.getCompSafe(compId);
                    doPreset(presetComp);
                }
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null) {
                // Passes a null SyncResult, unlike the executor's calls; result is always true
                // because doInBackground never returns false.
                listener.onSyncComplete(compId, result, null);
            }
            running.set(false);
        }
        
        public boolean isRunning() {
            return running.get();
        }
        
        private boolean doPreset(Component presetComp) {
            if (!PresetComponent.class.isInstance(presetComp)) {
                return false;
            }
            
            // Built on this task's first doPreset and updated after each save, so later presets in
            // the same run see what was just stored.
            if (localCompsMap == null) {
                localCompsMap = new HashMap<String, Component>();
                List<Component> localComps = localRepo.getAllCompsSafe();
                if (localComps != null) {
                    for (Component localComp : localComps) {
                        localCompsMap.put(localComp.getID(), localComp);
                    }
                }
            }
            Component localComp = localCompsMap.get(presetComp.getID());
            // A newer local copy wins whether or not it validates; false means nothing was
            // installed.
            if (localComp != null && localComp.isNewerThan(presetComp)) {
                return false;
            }
            // equals() is called on the preset because localComp may be null; validate() only runs
            // once the two are equal, so localComp is non-null there.
            if (presetComp.equals(localComp) && localComp.validate()) {
                return true;
            }
            // A preset that already validates is saved as-is without unpacking.
            if (presetComp.validate()) {
                boolean suc = localRepo.saveCompSafe(presetComp);
                localCompsMap.put(presetComp.getID(), presetComp);
                return suc;
            }
            
            File compFile = assembler.assemblePresetComponent((PresetComponent) presetComp);
            if (compFile == null || !compFile.exists()) {
                return true;
            }
            
            boolean suc = localRepo.saveCompSafe(presetComp);
            localCompsMap.put(presetComp.getID(), presetComp);
            return suc;
        }
    }
}

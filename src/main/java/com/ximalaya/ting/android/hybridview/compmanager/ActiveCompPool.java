/*
 * Tracks which components are currently active, in a lazily created map keyed by component ID, and
 * which HybridView instances are alive, in a set of weak references. The two halves are linked by
 * the view bookkeeping: whenever the set of live views becomes empty, the component map is
 * cleared. Both structures start as null, so every accessor checks for null before use.
 */
package com.ximalaya.ting.android.hybridview.compmanager;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

class ActiveCompPool {

    /**
     * Created on first put; a put with an existing ID replaces the earlier component.
     */
    private Map<String, Component> activiedComps;

    public boolean exist(String compId) {
        if (this.activiedComps == null) {
            return false;
        } else {
            return this.activiedComps.containsKey(compId);
        }
    }

    public void put(Component comp) {
        // Components with a null or empty ID are never stored, so get and remove can return null
        // for an empty ID without a lookup.
        if (comp == null || TextUtils.isEmpty(comp.getID())) {
            return;
        }
        if (activiedComps == null) {
            activiedComps = new HashMap<>();
        }
        activiedComps.put(comp.getID(), comp);
    }

    public Component get(String compId) {
        if (TextUtils.isEmpty(compId)) {
            return null;
        }
        if (activiedComps != null) {
            return activiedComps.get(compId);
        }
        return null;
    }

    public Component remove(String compId) {
        if (TextUtils.isEmpty(compId)) {
            return null;
        }
        if (activiedComps != null) {
            return activiedComps.remove(compId);
        }
        return null;
    }

    public void removeAll() {
        if (activiedComps != null) {
            activiedComps.clear();
        }
    }

    /**
     * Weak references keep the views collectable; WeakReference uses identity equality, so finding
     * a view means scanning the set.
     */
    private HashSet<WeakReference<HybridView>> hybridViewRecord;

    public void onHybridViewCreated(HybridView hybridView) {
        if (hybridView == null) {
            return;
        }
        if (hybridViewRecord == null) {
            hybridViewRecord = new HashSet<>();
        }
        // Clears any earlier record of this view before adding it. Because the scan empties the
        // component map whenever the set ends up empty, creating a view while no other live view
        // is recorded clears every active component.
        removeHybridView(hybridView);
        WeakReference<HybridView> curWeak = new WeakReference<>(hybridView);
        hybridViewRecord.add(curWeak);
    }

    public void onHybridViewDestroyed(HybridView hybridView) {
        if (hybridView == null) {
            return;
        }
        if (hybridViewRecord == null) {
            return;
        }
        removeHybridView(hybridView);
    }

    private void removeHybridView(HybridView hybridView) {
        Iterator<WeakReference<HybridView>> iterator = hybridViewRecord.iterator();
        while (iterator.hasNext()) {
            WeakReference<HybridView> next = iterator.next();
            HybridView value = next.get();
            // Prunes both the target view and any reference whose view has already been
            // garbage-collected.
            if (value == null || value == hybridView) {
                iterator.remove();
            }
        }
        if (hybridViewRecord.size() == 0) {
            removeAll();
        }
    }
}

/*
 * Read-only repository for debug components: lookups build a DebugComponent from the ID alone and
 * return it only when validate() accepts it. Every listing, save and removal method is a no-op
 * that returns null or false.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import com.ximalaya.ting.android.hybridview.compmanager.CompRepo;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;

import java.util.List;

public class DebugCompRepo implements CompRepo {

    @Override
    public Component getComp(String compId) throws CompConvertException {
        // No URL is given, so validate() alone decides whether an installed debug copy is usable;
        // failure returns null.
        DebugComponent debugComponent = new DebugComponent(compId, null);
        if (debugComponent.validate()) {
            return debugComponent;
        }
        return null;
    }

    @Override
    public Component getCompSafe(String compId) {
        try {
            return getComp(compId);
        } catch (Exception e) {
            // Any exception is printed and turned into a null result.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Component> getAllComps() throws CompConvertException {
        // Debug components cannot be listed, so both list methods return null.
        return null;
    }

    @Override
    public List<Component> getAllCompsSafe() {
        return null;
    }

    @Override
    public boolean removeAllComps() {
        // Nothing can be removed, saved or replaced here; callers always get false.
        return false;
    }

    @Override
    public boolean removeComp(String compId) {
        return false;
    }

    @Override
    public boolean saveComp(Component comp) throws CompPersistenceException {
        return false;
    }

    @Override
    public boolean saveCompSafe(Component comp) {
        return false;
    }

    @Override
    public boolean setComps(List<Component> comps) {
        return false;
    }
}

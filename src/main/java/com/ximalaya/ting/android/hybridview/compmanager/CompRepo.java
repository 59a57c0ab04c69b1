/*
 * Reads fail with CompConvertException when a stored record cannot become a component, and saves
 * fail with CompPersistenceException. Each has a *Safe twin that does not throw. The remove and
 * set methods report success only as a boolean.
 */
package com.ximalaya.ting.android.hybridview.compmanager;

import com.ximalaya.ting.android.hybridview.compmanager.repository.CompConvertException;
import com.ximalaya.ting.android.hybridview.compmanager.repository.CompPersistenceException;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * A store of components by id. The *Safe methods answer null or false instead of throwing.
 */
public interface CompRepo {
    Component getComp(String compId) throws CompConvertException;

    Component getCompSafe(String compId);

    List<Component> getAllComps() throws CompConvertException;

    List<Component> getAllCompsSafe();

    boolean removeAllComps();

    boolean removeComp(String compId);

    boolean saveComp(Component comp) throws CompPersistenceException;

    boolean saveCompSafe(Component comp);

    boolean setComps(List<Component> comps);
}

/*
 * Keeps an in-memory list of components supplied through setComps, with no persistence, and looks
 * components up by scanning it. Until setComps is called with a list, getAllComps and getComp
 * return null. Write and delete methods return false.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.compmanager.CompRepo;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * 提供从服务器上来的组件的信息
 * <p>
 * 该种方式获得的组件不会被持久化
 */
public class ServerCompRepo implements CompRepo {
    /**
     * Holds the caller's list reference as given, so later changes the caller makes to that list
     * are visible here.
     */
    private List<Component> componentList;

    @Override
    public Component getComp(String compID) throws CompConvertException {
        if (TextUtils.isEmpty(compID)) {
            return null;
        }

        List<Component> components = this.getAllComps();
        if (components == null) {
            return null;
        }

        Component target = null;
        for (Component c : components) {
            // Calling equals on compID rather than on getID() means a component with a null id
            // simply does not match.
            if (compID.equals(c.getID())) {
                target = c;
                break;
            }
        }

        return target;
    }

    @Override
    public Component getCompSafe(String compID) {
        Component component = null;
        try {
            component = this.getComp(compID);
        } catch (Exception e) {
            //ignore
        }

        return component;
    }

    @Override
    public List<Component> getAllComps() throws CompConvertException {
        return componentList;
    }

    @Override
    public List<Component> getAllCompsSafe() {
        List<Component> result = null;

        try {
            result = this.getAllComps();
        } catch (Exception e) {
            //ignore
        }

        return result;
    }

    @Override
    public boolean setComps(List<Component> components) {
        this.componentList = components;
        // Always reports success, and passing null resets the repository to its empty state.
        return true;
    }

    @Override
    public boolean removeAllComps() {
        return false;
    }

    @Override
    public boolean removeComp(String compID) {
        return false;
    }

    @Override
    public boolean saveComp(Component component) {
        return false;
    }

    @Override
    public boolean saveCompSafe(Component component) {
        return false;
    }
}

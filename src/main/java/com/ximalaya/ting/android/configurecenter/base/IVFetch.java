/*
 * Typed reads of one configuration item: update takes an Item, and the getters return that item's
 * value in the asked type. The overloads with a default take a fallback value, and every method is
 * declared to throw Exception.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

/**
 * Typed reads of one configuration value.
 */
public interface IVFetch {

    void update(Item item) throws Exception;

    boolean getBool(boolean defaultValue) throws Exception;

    int getInt(int defaultValue) throws Exception;

    float getFloat(float defaultValue) throws Exception;

    String getString(String defaultValue) throws Exception;

    List getList() throws Exception;

    Map getMap() throws Exception;

    String getJson() throws Exception;

    boolean getBool() throws Exception;

    int getInt() throws Exception;

    float getFloat() throws Exception;

    String getString() throws Exception;

    Enum getEnum() throws Exception;
}

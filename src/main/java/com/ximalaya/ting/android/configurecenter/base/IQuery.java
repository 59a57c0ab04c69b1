/*
 * Two kinds of typed read by group name and key. The overloads with defaultV take a fallback
 * value, while the ones without it declare NonException instead. Besides primitives and strings,
 * it offers list, map and JSON views, the whole Item, and asynchronous JSON reads that answer
 * through an AsyncConfigCallback rather than a return value. Through IRequest it also reports when
 * the configuration was last fetched.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Read access to the configuration: a value is looked up by group name and key.
 */
public interface IQuery extends IRequest {

    boolean getBool(String groupName, String key, boolean defaultV);

    int getInt(String groupName, String key, int defaultV);

    float getFloat(String groupName, String key, float defaultV);

    String getString(String groupName, String key, String defaultV);

    boolean getBool(String groupName, String key) throws NonException;

    int getInt(String groupName, String key) throws NonException;

    float getFloat(String groupName, String key) throws NonException;

    String getString(String groupName, String key) throws NonException;

    @Deprecated
    Enum getEnum(String groupName, String key);

    List getList(String groupName, String key);

    Map getMap(String groupName, String key);

    JSONObject getJson(String groupName, String key);

    String getJsonString(String groupName, String key, String defaultV);

    Item getItemSetting(String groupName, String key);

    void getJsonByAsync(String groupName, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getJsonStringByAsync(String groupName, String key, IConfigureCenter.AsyncConfigCallback callback);
}

/*
 * Wraps one named MMKVUtil store in typed save and get methods, so callers can keep ints,
 * booleans, strings, floats, doubles, longs, string lists and maps under string keys. The
 * constructor calls MMKVUtil.initialize with a context and then fetches the instance for the store
 * name. Each other method forwards straight to that instance, so the constructor must finish
 * before any of them is used. Most types have one getter that takes a caller-supplied fallback and
 * one that leaves the fallback to MMKVUtil.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 *@desc     MMKV
 * </pre>
 */
public class BaseMmkvUtil {
    /**
     * Holds the application context, or the context that was passed in when getApplicationContext
     * returns null; it is protected so subclasses can reach it.
     */
    protected Context mAppContext;
    private MMKVUtil mmkvUtil;

    /**
     * A null context throws IllegalArgumentException, and a null or empty name becomes
     * "ting_data_mmkv", so passing null and passing "" both bind to that same store name.
     */
    public BaseMmkvUtil(Context context, String name) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!!");
        }
        if (TextUtils.isEmpty(name)) {
            name = "ting_data_mmkv";
        }
        mAppContext = context.getApplicationContext();
        if(mAppContext==null){
            mAppContext = context;
        }
        // Runs on every construction, always before the named instance is requested.
        MMKVUtil.initialize(mAppContext);
        mmkvUtil = MMKVUtil.getInstance(name);
    }

    public void saveInt(String key, int value) {
        mmkvUtil.putInt(key,value);
    }

    /**
     * The second argument is handed to getIntWithDefault, while the one-argument overload below
     * leaves the fallback to MMKVUtil.
     */
    public int getInt(String key, int notFoundValue) {
        return mmkvUtil.getIntWithDefault(key, notFoundValue);
    }

    public int getInt(String key) {
        return mmkvUtil.getInt(key);
    }

    public void saveBoolean(String key, boolean value) {
        mmkvUtil.putBoolean(key,value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkvUtil.getBooleanWithDefault(key,defaultValue);
    }

    public boolean getBoolean(String key) {
        return mmkvUtil.getBoolean(key);
    }

    public void saveString(String key, String value) {
        mmkvUtil.putString(key,value);
    }

    public String getString(String key, String notFoundValue) {
        return mmkvUtil.getStringWithDefault(key,notFoundValue);
    }

    public String getString(String key) {
        return mmkvUtil.getString(key);
    }

    public void saveFloat(String key, float value) {
        mmkvUtil.putFloat(key,value);
    }

    public float getFloat(String key, float defaultValue) {
        return mmkvUtil.getFloatWithDefault(key,defaultValue);
    }

    public float getFloat(String key) {
        return mmkvUtil.getFloat(key);
    }

    public void saveDouble(String key, double value) {
        mmkvUtil.putDouble(key,value);
    }

    public double getDouble(String key, double defaultValue) {
        return mmkvUtil.getDoubleWithDefault(key,defaultValue);
    }

    public double getDouble(String key) {
        return mmkvUtil.getDouble(key);
    }

    public void saveLong(String key, long value) {
        mmkvUtil.putLong(key,value);
    }

    public long getLong(String key, long defaultValue) {
        return mmkvUtil.getLongWithDefault(key,defaultValue);
    }

    public long getLong(String key) {
        return mmkvUtil.getLong(key);
    }

    public void saveArrayList(String key, ArrayList<String> dataList) {
        mmkvUtil.putArrayList(key,dataList);
    }

    public ArrayList<String> getArrayList(String key) {
        return mmkvUtil.getArrayList(key);
    }

    public void saveCopyOnWriteList(String key, CopyOnWriteArrayList<String> dataList) {
        mmkvUtil.putCopyOnWriteList(key,dataList);
    }

    public CopyOnWriteArrayList<String> getCopyOnWriteList(String key) {
        return mmkvUtil.getCopyOnWriteList(key);
    }

    public void saveHashMap(String key, Map<String, String> dataMap) {
        mmkvUtil.putMap(key,dataMap);
    }

    /**
     * Returns a raw Map, so callers must cast the entries themselves.
     */
    public Map getHashMap(String key) {
        return mmkvUtil.getMap(key);
    }

    /**
     * Takes and returns a raw ConcurrentHashMap, so unlike saveHashMap the key and value types are
     * not checked here.
     */
    public void saveConcurrentHashMap(String key, ConcurrentHashMap dataMap) {
        mmkvUtil.putConcurrentHashMap(key,dataMap);
    }

    public ConcurrentHashMap getConcurrentHashMap(String key) {
        return mmkvUtil.getConcurrentHashMap(key);
    }

    public boolean containsKey(String key) {
        return mmkvUtil.contains(key);
    }

    public void removeKey(String key) {
        mmkvUtil.remove(key);
    }

    /**
     * Forwards to clear on the store this object was bound to in the constructor.
     */
    public void clear() {
        mmkvUtil.clear();
    }
}

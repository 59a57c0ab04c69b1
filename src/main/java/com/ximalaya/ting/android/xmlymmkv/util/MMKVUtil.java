/*
 * Wraps MMKV stores behind typed getters and setters, with one cached wrapper per id. initialize
 * must run before the first getInstance, because MMKV cannot open a store until it is set up.
 * Numbers go through putString and come back by parsing, so a value written with putInt reads fine
 * with getLong. putObject turns collections into Java-serialized, Base64 strings, and getObject
 * restores them, giving null on any decoding failure.
 */
package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;
import android.util.Base64;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One named MMKV store per id. Numbers are kept as their text, lists and maps as their
 * serialized form; a key that is missing or holds something else reads as the default.
 */
public class MMKVUtil {

    /**
     * Caches wrappers by store id; the concurrent map lets getInstance read without locking.
     */
    private static final Map<String, MMKVUtil> sInstances = new ConcurrentHashMap<>();

    private final MMKV mMmkv;

    private MMKVUtil(MMKV mmkv) {
        mMmkv = mmkv;
    }

    public static void initialize(Context context) {
        MMKV.initialize(context);
    }

    public static MMKVUtil getInstance(String id) {
        MMKVUtil util = sInstances.get(id);
        if (util == null) {
            // Double-checked: the second lookup under the lock stops two threads that both missed
            // from opening the same id twice.
            synchronized (sInstances) {
                util = sInstances.get(id);
                if (util == null) {
                    util = new MMKVUtil(MMKV.mmkvWithID(id, 1));
                    sInstances.put(id, util);
                }
            }
        }
        return util;
    }

    public void putString(String key, String value) {
        mMmkv.encode(key, value);
    }

    public String getString(String key) {
        return mMmkv.decodeString(key);
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return mMmkv.decodeString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mMmkv.encode(key, value);
    }

    /**
     * Booleans use MMKV's own bool encoding, not text like the numbers.
     */
    public boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return mMmkv.decodeBool(key, defaultValue);
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public int getInt(String key) {
        return getIntWithDefault(key, 0);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing key and text such
     * as "3.5" both return the default.
     */
    public int getIntWithDefault(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public long getLong(String key) {
        return getLongWithDefault(key, 0L);
    }

    public long getLongWithDefault(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putFloat(String key, float value) {
        putString(key, String.valueOf(value));
    }

    public float getFloat(String key) {
        return getFloatWithDefault(key, 0f);
    }

    /**
     * Unlike the integer parsers, Float.parseFloat throws NullPointerException for a missing key,
     * hence the extra catch.
     */
    public float getFloatWithDefault(String key, float defaultValue) {
        try {
            return Float.parseFloat(getString(key));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        putString(key, String.valueOf(value));
    }

    public double getDouble(String key) {
        return getDoubleWithDefault(key, 0d);
    }

    public double getDoubleWithDefault(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public void putArrayList(String key, ArrayList dataList) {
        putObject(key, dataList);
    }

    /**
     * Only an exact type match is returned; a stored CopyOnWriteArrayList is not an ArrayList, so
     * it reads as null here.
     */
    public ArrayList getArrayList(String key) {
        Object value = getObject(key);
        return value instanceof ArrayList ? (ArrayList) value : null;
    }

    public void putCopyOnWriteList(String key, CopyOnWriteArrayList dataList) {
        putObject(key, dataList);
    }

    public CopyOnWriteArrayList getCopyOnWriteList(String key) {
        Object value = getObject(key);
        return value instanceof CopyOnWriteArrayList ? (CopyOnWriteArrayList) value : null;
    }

    public void putMap(String key, Map dataMap) {
        putObject(key, dataMap);
    }

    /**
     * Accepts any stored Map, so a ConcurrentHashMap written with putConcurrentHashMap is also
     * returned here.
     */
    public Map getMap(String key) {
        Object value = getObject(key);
        return value instanceof Map ? (Map) value : null;
    }

    public void putConcurrentHashMap(String key, ConcurrentHashMap dataMap) {
        putObject(key, dataMap);
    }

    public ConcurrentHashMap getConcurrentHashMap(String key) {
        Object value = getObject(key);
        return value instanceof ConcurrentHashMap ? (ConcurrentHashMap) value : null;
    }

    public boolean contains(String key) {
        // Searches the full key list, so the cost grows with the number of keys in the store.
        return Arrays.asList(mMmkv.allKeys()).contains(key);
    }

    public void remove(String key) {
        mMmkv.removeValueForKey(key);
    }

    public void clear() {
        // Removes the keys one at a time, from the key list taken at the start.
        for (String key : mMmkv.allKeys()) {
            mMmkv.removeValueForKey(key);
        }
    }

    private void putObject(String key, Object value) {
        // A value that is not Serializable, null included, deletes the key, so later reads give
        // null.
        if (!(value instanceof Serializable)) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // NO_WRAP keeps the text on one line; getObject decodes with the same flag.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A serialization failure, such as an element that is not Serializable, leaves the
            // earlier stored value in place.
            e.printStackTrace();
        }
    }

    private Object getObject(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Bad Base64, text that is not a serialized stream, or a class that cannot be loaded
            // all read as missing.
            return null;
        }
    }
}

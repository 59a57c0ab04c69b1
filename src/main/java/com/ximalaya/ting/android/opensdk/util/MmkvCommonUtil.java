/*
 * Wraps an MMKV-backed key-value store, inherited from BaseMmkvUtil, with read methods that fall
 * back to SharedPreferences and copy what they find there into MMKV, so data moves across lazily,
 * one key at a time. A single shared instance is built on the first getInstance call, bound to the
 * store id "ting_data_mmkv", and keeps the SharedPreferencesUtil used as the fallback. Each typed
 * Compat getter checks MMKV first, then SharedPreferences, and writes a found value into MMKV
 * before returning it; strings and collections are copied only when non-empty. removeCompat clears
 * a key from both stores, and two methods save and read strings through EncryptUtil.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 整理了app 中大量使用到sp 的工具方法，加入mmkv兼容， 统一管理sp到mmkv的升级
 */
public class MmkvCommonUtil extends BaseMmkvUtil{

    /**
     * volatile makes the double-checked locking in getInstance work, so another thread never sees
     * a partly constructed instance.
     */
    private static volatile MmkvCommonUtil INSTANCE;
    private SharedPreferencesUtil mSharedPreferencesUtil;

    protected MmkvCommonUtil(Context context, String mmapID){
        super(context, mmapID);
        // This runs after the super constructor, so mAppContext is already set when the
        // SharedPreferences helper is created.
        mSharedPreferencesUtil = createSharedPreferenceUtil(mAppContext);

    }

    protected SharedPreferencesUtil createSharedPreferenceUtil(Context ammAppContext) {
        return SharedPreferencesUtil.getInstance(mAppContext);
    }

    /**
     * The context is used only by the call that creates the instance; later calls return that
     * instance whatever context they pass.
     */
    public static MmkvCommonUtil getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MmkvCommonUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MmkvCommonUtil(context, "ting_data_mmkv");
                }
            }
        }
        return INSTANCE;
    }

    public boolean containsKeyCompat(String key){
        // True if the key is in either store; a null SharedPreferences helper counts as not
        // containing it.
        if ((!containsKey(key)) && (mSharedPreferencesUtil == null ||(!mSharedPreferencesUtil.contains(key)))) {
            return false;
        }
        return true;
    }

    public String getStringCompat(String key){
        // The null default tells a missing key apart from a stored empty string, which is returned
        // as is.
        String cacheStr = getString(key, null);
        if(cacheStr != null){
            return cacheStr;
        }
        if(mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)){
            cacheStr = mSharedPreferencesUtil.getString(key);
            // An empty string from SharedPreferences is returned but not copied, so later calls
            // keep reading it from SharedPreferences.
            if(!TextUtils.isEmpty(cacheStr)){
                //sp 里的数据加载到mmkv中
                saveString(key, cacheStr);
            }
        }
        return cacheStr;
    }


    public boolean getBooleanCompat(String key) {
        return getBooleanCompat(key, false);
    }

    /**
     * Example: a key held only in SharedPreferences as true is saved to MMKV as true and returned;
     * the next call then answers from MMKV.
     */
    public boolean getBooleanCompat(String key, boolean defaultValue) {
        if (containsKey(key)) {
            return getBoolean(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            defaultValue = mSharedPreferencesUtil.getBoolean(key);
            saveBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public float getFloatCompat(String key) {
        if (containsKey(key)) {
            return getFloat(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            float value = mSharedPreferencesUtil.getFloat(key);
            saveFloat(key, value);
            return value;
        }
        // -1 is returned when neither store has the key, so it cannot be told apart from a stored
        // -1 without containsKeyCompat.
        return -1;
    }

    public int getIntCompat(String key) {
        if (containsKey(key)) {
            return getInt(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            // The -1 default matches the value returned when the key is absent from both stores.
            int value = mSharedPreferencesUtil.getInt(key, -1);
            saveInt(key, value);
            return value;
        }
        return -1;
    }

    public double getDoubleCompat(String key) {
        if (containsKey(key)) {
            return getDouble(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            double value = mSharedPreferencesUtil.getDouble(key);
            saveDouble(key, value);
            return value;
        }
        return -1;
    }

    public long getLongCompat(String key) {
        if (containsKey(key)) {
            return getLong(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            long value = mSharedPreferencesUtil.getLong(key);
            saveLong(key, value);
            return value;
        }
        return -1;
    }

    public Map getMapCompat(String key) {
        if (containsKey(key)) {
            return getHashMap(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            Map myMap = mSharedPreferencesUtil.getHashMapByKey(key);
            // A null or empty map is returned without being copied, so the key is read from
            // SharedPreferences again next time.
            if(myMap != null && myMap.size() > 0) {
                saveHashMap(key, myMap);
            }
            return myMap;
        }
        return null;
    }

    public ConcurrentHashMap getConcurrentHashMapCompat(String key) {
        if (containsKey(key)) {
            return getConcurrentHashMap(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            ConcurrentHashMap<String, String> myMap = mSharedPreferencesUtil.getConcurrentHashMapByKey(key);
            if(myMap != null && myMap.size() > 0) {
                saveConcurrentHashMap(key, myMap);
            }
            return myMap;
        }
        return null;
    }

    public ArrayList<String> getArrayListCompat(String key) {
        if (containsKey(key)) {
            return getArrayList(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            ArrayList<String> myList = mSharedPreferencesUtil.getArrayList(key);
            if(myList != null && myList.size() > 0) {
                saveArrayList(key, myList);
            }
            return myList;
        }
        return null;
    }

    public CopyOnWriteArrayList<String> getCopyOnWriteArrayListCompat(String key) {
        if (containsKey(key)) {
            return getCopyOnWriteList(key);
        }
        if (mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)) {
            CopyOnWriteArrayList<String> myList = mSharedPreferencesUtil.getCopyOnWriteList(key);
            if(myList != null && myList.size() > 0) {
                saveCopyOnWriteList(key, myList);
            }
            return myList;
        }
        return null;
    }

    public void removeCompat(String key){
        // Both stores are cleared, so a migrated key is not copied back from SharedPreferences
        // by the next Compat read.
        if (containsKey(key)) {
            removeKey(key);
        }
        if(mSharedPreferencesUtil != null && mSharedPreferencesUtil.contains(key)){
            mSharedPreferencesUtil.removeByKey(key);
        }
    }

    /**
     * Reads only MMKV, with no SharedPreferences fallback; if decoding throws, the stored text is
     * returned unchanged.
     */
    public String getStringFromEncryptStr(String key){
        String cacheStr = getString(key);
        String encodeString = cacheStr;
        if (!TextUtils.isEmpty(encodeString)) {
            try {
                return EncryptUtil.getInstance(mAppContext).convertString(encodeString);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return cacheStr;
            }
        }
        return cacheStr;
    }

    public void saveStringUseEncrypt(String key, String encodeStr) {
        // Null or empty input is saved without encryption, matching getStringFromEncryptStr, which
        // does not decode empty values.
        if (TextUtils.isEmpty(encodeStr)) {
            saveString(key, encodeStr);
        } else {
            try {
                saveString(key, EncryptUtil.getInstance(mAppContext).encryptString(encodeStr));
            } catch (Throwable throwable) {
                // If encryption throws, nothing is written and any earlier value for the key stays
                // in place.
                throwable.printStackTrace();
            }
        }
    }
}

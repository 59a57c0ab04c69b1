/*
 * Stores captured network messages in a shared local file store that is reached by reflection on a
 * class looked up by name. A lazily created singleton keeps the class, its getInstance and
 * storeData methods, and the store instance after the first successful lookup. Each later save
 * only builds a NetworkCaptureModel and invokes storeData with fixed category keys. Empty messages
 * are ignored, and any reflection failure is printed and swallowed.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkcapture;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.model.UploadPayload;

import java.lang.reflect.Method;

/**
 * 将抓包数据存储到复用的apm的本地文件中
 */
public class NetworkCaptureReporter {


    /**
     * Store instance returned by the reflected static getInstance; it is set only in the same step
     * that first resolves getInstanceMethod.
     */
    private Object localFileManager;

    /**
     * Reflection handles are cached after the first lookup so later saves skip getDeclaredMethod.
     */
    private Method getInstanceMethod;
    private Method storeDataMethod;

    private Class localFileManagerClass;

    private static volatile NetworkCaptureReporter instance;

    public static NetworkCaptureReporter getInstance() {
        if (instance == null) {
            synchronized (NetworkCaptureReporter.class) {
                if (instance == null) {
                    instance = new NetworkCaptureReporter();
                }
            }
        }
        return instance;
    }

    private boolean disabled = false;

    /**
     * Null or empty messages return before any reflection work is done.
     */
    public void saveNetworkCapture(String message) {
        if (disabled) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            if (localFileManagerClass == null) {
                localFileManagerClass = Class.forName("com.ximalaya.ting.android.apm.stat.LocalFileManager");
            }
            // getInstance is invoked with a null receiver, so it is treated as static; the store
            // it returns is fetched once here and then reused.
            if (getInstanceMethod == null) {
                getInstanceMethod = localFileManagerClass.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                localFileManager = getInstanceMethod.invoke(null);
            }
            if (storeDataMethod == null) {
                storeDataMethod = localFileManagerClass.getDeclaredMethod("storeData", String.class, String.class, UploadPayload.class);
                storeDataMethod.setAccessible(true);
            }
            NetworkCaptureModel data = new NetworkCaptureModel(message);
            // The two leading strings are the category keys, matching the (String, String,
            // UploadPayload) signature looked up above.
            storeDataMethod.invoke(localFileManager, "apm", "network_capture",data);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

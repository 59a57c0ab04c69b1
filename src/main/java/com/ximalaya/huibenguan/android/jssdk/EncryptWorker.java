/*
 * Applies one string transform to every value of a map inside a task given to ThreadPool.execute
 * and reports a new map with the same keys through the callback. Empty or null values, and values
 * the transform turns empty, come out as "". The missing-transform error fires directly on the
 * caller's thread, while every other outcome is reported from inside the submitted task.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.utils.ThreadPool;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Map;

public class EncryptWorker implements EncryptDataManager.IEncryptWorker {
    private EncryptDataManager.IEncryptString mStringEncrypt;

    public EncryptWorker(EncryptDataManager.IEncryptString encrypt) {
        mStringEncrypt = encrypt;
    }

    @Override
    public void encryptData(final Map<String, String> encryptData,
                            final IDataCallBack<Map<String, String>> callBack) {
        if (mStringEncrypt == null) {
            callBack.onError(-1, "not find encrypt method");
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Null or empty input is checked inside the task, so this error also arrives from
                // the submitted task rather than immediately.
                if (encryptData == null || encryptData.size() == 0) {
                    callBack.onError(-1, "no encrypt data");
                    return;
                }

                Map<String, String> encryptedData = new HashMap<>(encryptData.size());
                for(Map.Entry<String, String> encryptItem : encryptData.entrySet()) {
                    String encryptKey = encryptItem.getKey();
                    String encryptValue = encryptItem.getValue();
                    if (!TextUtils.isEmpty(encryptValue)) {
                        encryptValue = mStringEncrypt.encryptString(encryptValue);
                        // Example: with md5, {"a":"x","b":""} gives a -> hex digest of "x" and b
                        // -> "", since "b" skips the transform.
                        if(TextUtils.isEmpty(encryptValue)) {
                            encryptValue = "";
                        }
                    } else {
                        encryptValue = "";
                    }
                    encryptedData.put(encryptKey, encryptValue);
                }
                callBack.onSuccess(encryptedData);
            }
        });
    }
}

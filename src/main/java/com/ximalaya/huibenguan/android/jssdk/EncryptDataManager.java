/*
 * Maps an encryption type name to a worker. Each supported name ("md5", "sha1", "rsa", matched
 * ignoring case) builds a fresh EncryptWorker around a string function, and any other name returns
 * null so callers can reject the request. The worker applies that function to every value of a
 * map. Each string function turns empty input into an empty string and otherwise returns a hex
 * digest or the output of EncryptUtil for the application instance.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.text.TextUtils;

import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.util.Map;

public class EncryptDataManager {
    /**
     * Map-level contract: takes source key/value pairs and reports the transformed map, or an
     * error, through the callback.
     */
    public interface IEncryptWorker {
        void encryptData(Map<String, String> encryptSourceData, IDataCallBack<Map<String, String>> callBack);
    }

    /**
     * Single-value transform that EncryptWorker applies to each map entry.
     */
    public interface IEncryptString {
        String encryptString(String sourceData);
    }

    public static IEncryptWorker getEncryptWorkerByType(String encryptType) {
        if ("md5".equalsIgnoreCase(encryptType)) {
            return new EncryptWorker(new IEncryptString(){

                @Override
                public String encryptString(String sourceData) {
                    String encryptData = "";
                    if (!TextUtils.isEmpty(sourceData)) {
                        encryptData = DigestUtils.md5Hex(sourceData);
                    }

                    return encryptData;
                }
            });
        } else if ("sha1".equalsIgnoreCase(encryptType)) {
            return new EncryptWorker(new IEncryptString(){

                @Override
                public String encryptString(String sourceData) {
                    String encryptData = "";
                    if (!TextUtils.isEmpty(sourceData)) {
                        encryptData = DigestUtils.sha1Hex(sourceData);
                    }
                    return encryptData;
                }
            });
        } else if ("rsa".equalsIgnoreCase(encryptType)) {
            return new EncryptWorker(new IEncryptString(){
                @Override
                public String encryptString(String sourceData) {
                    String encryptData = "";
                    if (!TextUtils.isEmpty(sourceData)) {
                        // The application singleton is passed as context to EncryptUtil, and its
                        // result is returned as given.
                        encryptData = EncryptUtil.getInstance(MainApplication.Companion.getInstance()).encryptString(sourceData);
                    }
                    return encryptData;
                }
            });
        } else {
            return null;
        }
    }
}

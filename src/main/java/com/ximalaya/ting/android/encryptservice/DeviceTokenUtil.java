/*
 * Fetches the uuid string from the EncryptUtil singleton, keeps it in the public static
 * mDeviceToken and logs it; a null context returns an empty string and leaves mDeviceToken
 * unchanged.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.Logger2;

public class DeviceTokenUtil {
    public static String mDeviceToken;
    public static String getDeviceToken(Context context){
        if(context==null){return "";}
        EncryptUtil encryptInstance = EncryptUtil.getInstance(context);
        mDeviceToken = encryptInstance.getUuid(context);
        Logger2.info("DeviceUtile","###########&&&&&&uuid====================="+mDeviceToken);
        return mDeviceToken;
    }
}

/*
 * Maps an app name to a fixed key string: "chaosAndroid" gets its own, and every other name shares
 * one.
 */
package com.ximalaya.ting.android.upload.e;

public class KeyProvider {

    public static String selectKey(String appName){
        switch (appName){
            case "chaosAndroid" :
                return "WUVJb2xSc3pu";
            default:
                return "dUNHeGRUY3Ez";
        }
    }
}

/*
 * Holds static tracing state shared by all callers: an intent-launch flag, an enabled switch,
 * global parameters, a Gson instance, per-key exposure and click state maps, and a cached
 * reflective field. markIntentLaunch sets the launch flag.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.cache.UbtSourceManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceHelper {


    private static boolean intentLaunched = false;
    private static boolean enabled = true;
    private static Map<String, Object> globalParams = new ConcurrentHashMap<>();


    private static Gson gson = new GsonBuilder().create();
    private static Map<String, Map<String, Boolean>> exposureStates = new ConcurrentHashMap<>();
    private static Map<String, Map<String, Boolean>> clickStates = new ConcurrentHashMap<>();
    private static Field pullEventField = null;

    public static void markIntentLaunch(Intent intent){
        intentLaunched = true;
    }

    /**
     * Returns silently on an empty page key or a null view. PullEventHandler calls this again
     * after a pull refresh resets, once EventDedup has cleared the page.
     */
    public static void registerView(String pageKey, View currentView){
        if(TextUtils.isEmpty(pageKey) ||  currentView == null)
            return;
        UbtSourceManager.attachResourceTrace(currentView, pageKey);
    }





}

/*
 * Carries debug log text from other processes to the main process by broadcast, and lets a
 * broadcast switch LogDebugger interception on or off. The main process registers one receiver
 * through registerMain, and any process can call sendContent. In the main process, onReceive hands
 * non-empty text to LogDebugger.dispatchLog.
 */
package com.ximalaya.ting.android.xmlog.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.ProcessUtils;

/**
 * 广播接受器，接受其他进程中 xlog http日志信息，
 * 将其带入到主进程中进行事件的分发
 */
public class DebugEventBroadcast extends BroadcastReceiver {

    public static final String EVENT_ACTION = "DEBUG_TRACE_EVENT_ACTION";
    public static final String EVENT_TOGGLE = "DEBUG_TRACE_TOGGLE_ACTION";

    /**
     * Single registered instance. It is non-null after the first registerMain, so later calls
     * return early and no second receiver is added.
     */
    private static DebugEventBroadcast receiver;

    /**
     * Timestamp of the last dispatched intent; an intent carrying the same time as the previous
     * one is skipped.
     */
    private long lastHandleDataTime = 0;

    public static void registerMain(Context context) {
        if (receiver != null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_ACTION);
        filter.addAction(EVENT_TOGGLE);
        receiver = new DebugEventBroadcast();
        context.registerReceiver(receiver, filter);
    }


    public static void sendContent(Context context, String content) {
        Intent intent = new Intent(DebugEventBroadcast.EVENT_ACTION);
        intent.putExtra("data", content);
        // The nanoTime tag lets the receiver drop a repeated delivery of the same broadcast.
        intent.putExtra("time", System.nanoTime());
        context.sendBroadcast(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without a time read as -1.
        long time = intent.getLongExtra("time", -1);
        if (DebugEventBroadcast.EVENT_ACTION.equals(action)) {
            if (ProcessUtils.isMainProcess(context)) {
                String content = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(content)) {
                    if (lastHandleDataTime != time) {
                        LogDebugger.dispatchLog(content);
                        lastHandleDataTime = time;
                    }
                }
            }
        } else if (DebugEventBroadcast.EVENT_TOGGLE.equals(action)) {
            // A toggle without an "enable" extra turns interception off, because the default is
            // false.
            LogDebugger.enabled = intent.getBooleanExtra("enable", false);
        }
    }
}

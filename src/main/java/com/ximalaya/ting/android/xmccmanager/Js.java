/*
 * Builds JavaScript calls to a native callback function and runs them in the VallefenActivity's
 * script context. call quotes each string argument, writes other arguments with toString, and
 * hands the script to eval. eval posts the script to that activity's GL thread. When no such
 * activity is live, eval sends the script in an ACTION_EVAL_JS broadcast instead.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.vallefen.lib.VallefenActivity;
import org.vallefen.lib.VallefenJavascriptJavaBridge;

public class Js {

    public static void call(Context context, String obj, Object ... params) {
        if (obj == null || obj.isEmpty()) {
            return;
        }
        // Example: call(ctx, "cb", "a'b", 3) builds js_native_cb('cb', 'a\'b', 3, undefined); the
        // trailing undefined closes the list after the last comma.
        String slice = "js_native_cb('" + escape(obj) + "', ";
        for (Object param : params) {
            if (param instanceof String) {
                slice += "'" + escape(param.toString())  + "', ";
            } else {
                slice += param.toString()  + ", ";
            }
        }

        slice += "undefined)";
        eval(context, slice);
    }

    // 转义单引号字符串中的特殊字符
    private static String escape(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private static VallefenActivity getCtx() {
        return (VallefenActivity) VallefenActivity.getContext();
    }

    public static void eval(final Context context, final String script) {
        final VallefenActivity ctx = getCtx();
        // With no live activity the script is broadcast for a receiver to run; if the context is
        // also null, the script is dropped.
        if (ctx == null) {
            Log.w("Js", "VallefenActivity context null");
            if (context == null) {
                Log.w("Js", "Param context null, unable to run js");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_EVAL_JS");
            intent.putExtra("KEY_JS_STRING", script);
            context.sendBroadcast(intent);
            return;
        }

        ctx.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Js.print(script);
                VallefenJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void print(String jsChunk) {
        Log.i("Js", jsChunk);
    }
}

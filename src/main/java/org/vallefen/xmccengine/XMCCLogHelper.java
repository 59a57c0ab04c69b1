/*
 * Builds one error log line from the name, written as "null" when it is null, followed by each
 * non-empty stack on its own line. For name "E", stack1 "" and stack2 "s", the logged text is "E",
 * a newline, then "s".
 */
package org.vallefen.xmccengine;

import android.util.Log;

/**
 * Receives the engine's script exceptions and the Cocos manager's log lines, both named to it by
 * reflection (XMCCConstant.CC_LOG_CLASS_NAME), and writes them to the log.
 */
public class XMCCLogHelper {

    private static final String TAG = "XMCCLogHelper";

    public static void handleSeExceptionCallback(String name, String stack1, String stack2) {
        StringBuilder builder = new StringBuilder(String.valueOf(name));
        if (stack1 != null && !stack1.isEmpty()) {
            builder.append('\n').append(stack1);
        }
        if (stack2 != null && !stack2.isEmpty()) {
            builder.append('\n').append(stack2);
        }
        Log.e(TAG, builder.toString());
    }
}

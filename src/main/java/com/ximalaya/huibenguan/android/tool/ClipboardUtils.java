/*
 * Copies the given text to the system clipboard as a plain-text clip with no label, replacing
 * whatever clip was there.
 */
package com.ximalaya.huibenguan.android.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public static void copyText(Context activity, String text) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData label = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(label);
    }
}

/*
 * Gives the share image a fresh file location and turns a written path into the string handed to
 * the share SDK.
 */
package com.ximalaya.huibenguan.android.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ximalaya.huibenguan.android.MainApplication;

import java.io.File;

public final class ShareFileUtils {
    public static File getShareFile(Context context) {
        // Names look like kid_share_<millis>.png under the external cache's share folder; only the
        // File is built, and the caller writes it.
        File directory = new File(context.getExternalCacheDir(), "share");
        return buildFile(directory, "kid_share", "png");
    }

    private static File buildFile(File directory, String prefix, String suffix) {
        return new File(directory, prefix + "_" + System.currentTimeMillis() + "." + suffix);
    }

    public static String toShareUri(String path) {

        // Below Android N the raw path is returned as is, even if empty; from N on, an empty path
        // or a missing file gives null, and an existing file becomes a FileProvider content URI
        // with read access granted to the package named here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return path;
        }

        if (TextUtils.isEmpty(path)) return null;

        File file = new File(path);
        if (!file.exists()) return null;

        Context context = MainApplication.Companion.getInstance();
        Uri uri = FileProvider.getUriForFile(context, "com.ximalaya.huibenguan.android.provider", file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return uri.toString();
    }
}

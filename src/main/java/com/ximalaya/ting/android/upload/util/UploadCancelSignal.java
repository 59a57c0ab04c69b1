/*
 * Derives a lower-case extension from a path and checks it against a fixed list of video
 * extensions, using static methods and no state.
 */
package com.ximalaya.ting.android.upload.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File type of an upload, from its name: the extension goes into the make-file url, and video
 * files go to the video endpoint.
 */
public final class UploadCancelSignal {

    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mov", "3gp", "avi", "mkv", "flv", "wmv", "m4v");

    /**
     * Extension without the dot, lower case; "" when the name has none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment is searched, so in "/a/b.v1/readme" the dot in "b.v1" is
        // ignored and the result is "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot also gives ""; "Clip.MP4" gives "mp4", which isVideoFile accepts, while a
        // null path gives "" and so false.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isVideoFile(String path) {
        return VIDEO_TYPES.contains(getFileType(path));
    }
}

package com.ximalaya.ting.android.exoplayer.extractor;

import android.net.Uri;

/**
 * Tells whether a download really holds the audio its URL names: m4a and mp3 files are checked
 * by their first bytes, so an error page served in their place is caught.
 */
public class UploadDispatcher {

    public static boolean needsContentCheck(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null) {
            return false;
        }
        String lowerCasePath = path.toLowerCase();
        return lowerCasePath.contains(".m4a") || lowerCasePath.contains(".mp3");
    }

    /**
     * An MP4 file starts with a box whose type, at bytes 4 to 7, is "ftyp".
     */
    public static boolean isM4aHeader(byte[] head) {
        return head != null && head.length >= 8
                && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
    }

    /**
     * An MP3 file starts with an ID3 tag or with an MPEG audio frame sync (eleven set bits).
     */
    public static boolean isMp3Header(byte[] head) {
        if (head == null || head.length < 3) {
            return false;
        }
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            return true;
        }
        return (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
    }
}

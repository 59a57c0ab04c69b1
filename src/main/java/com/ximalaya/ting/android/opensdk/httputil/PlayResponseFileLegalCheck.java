/*
 * Two checks on play responses for URLs whose path ends in .m4a or .mp3. checkAudioFileLegal
 * passes the first 4 KB of the body to a callback, but only for responses whose range starts at 0.
 * checkAudioContentTypeLegal rejects text or HTML content types on URLs that are not https. A
 * missing input, an unknown file type or an error counts as legal (true).
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Response;

public class PlayResponseFileLegalCheck {

    /**
     * 4096 bytes are read with peekBody, which leaves the response body readable for the player.
     */
    private static final int CHECK_LENGTH = 4 * 1024;
    public static final int FILE_TYPE_M4A = 0;
    public static final int FILE_TYPE_MP3 = 1;

    public static final int FILE_TYPE_ERROR = -1;
    //m4a
    private static final String M4A = ".m4a";
    //mp3
    private static final String MP3 = ".mp3";

    //content type
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_RANGE = "Content-Range";
    private static final String TEXT = "text";
    private static final String HTML = "html";
    private static final String BYTES = "bytes";
    private static final String RANGE_ZERO = "0";
    private static final String HTTPS_PROTOCOL = "https";



    public boolean checkAudioFileLegal(String audiorUrl, HttpDNSInterceptor.IPlayResponseFileLegalCheck playResponseCheckInterface,
                                       Response response) {
        if (TextUtils.isEmpty(audiorUrl)) {
            return true;
        }
        if (playResponseCheckInterface == null) {
            return true;
        }
        if (response == null) {
            return true;
        }
        int fileType = checkIfAudioFileType(audiorUrl);
        if (fileType == FILE_TYPE_ERROR) {
            return true;
        }
        try {
            //只检测range字段从0 开始的响应
            String contentRange = response.header(CONTENT_RANGE);
            if (!TextUtils.isEmpty(contentRange)) {
                // For "bytes 0-4095/10000", splitting on '-' and then on a space gives "bytes" and
                // "0", so the body is checked. "bytes 500-999/10000" returns true, and a header in
                // another format falls through to the check.
                String[] rangeParts = contentRange.split("-");
                if (rangeParts != null && rangeParts.length >= 2) {
                    String bytePart = rangeParts[0];
                    if (!TextUtils.isEmpty(bytePart)) {
                        String[] bytesParts = bytePart.split(" ");
                        if (bytesParts != null && bytesParts.length >= 2) {
                            if (BYTES.equals(bytesParts[0])) {
                                if (!RANGE_ZERO.equals(bytesParts[1])) {
                                    //Range 为非0 开头时不检测
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            //判断文件是否合法
            byte[] fileBytes = response.peekBody(CHECK_LENGTH).bytes();
            if (fileBytes != null && fileBytes.length > 0) {
                // The callback decides the result for a non-empty body; an empty body is treated
                // as legal.
                return playResponseCheckInterface.onPlayResponseFileLegalCheck(fileBytes, response, fileType);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }

    public boolean checkAudioContentTypeLegal(String audioUrl, Response response) {
        //如果是https协议直接认为安全,如果audioUrl 为空,那也不检测,直接认为安全
        if (TextUtils.isEmpty(audioUrl) || audioUrl.toLowerCase().startsWith(HTTPS_PROTOCOL)) {
            return true;
        }
        if (response == null) {
            return true;
        }
        int fileType = checkIfAudioFileType(audioUrl);
        if (fileType == FILE_TYPE_ERROR) {
            return true;
        }

        String contentType = response.header(CONTENT_TYPE);
        // For example, "text/html; charset=utf-8" returns false, while "audio/mpeg" or a missing
        // header returns true.
        if (!TextUtils.isEmpty(contentType) && (contentType.toLowerCase().contains(HTML) || contentType.toLowerCase().contains(TEXT))) {
            return false;
        }
        return true;
    }

    //return 0 m4a文件
    //return 1 mp3文件
    //否则返回-1
    private int checkIfAudioFileType(String audioUrl) {
        int fileType = FILE_TYPE_ERROR;
        if (TextUtils.isEmpty(audioUrl)) {
            return fileType;
        }
        Uri uri = Uri.parse(audioUrl);
        String fileAddress = uri.getPath();
        if (fileAddress == null) {
            return fileType;
        }
        if (fileAddress.endsWith(M4A)) {
            fileType = FILE_TYPE_M4A;
        } else if (fileAddress.endsWith(MP3)) {
            fileType = FILE_TYPE_MP3;
        }
        if (fileType < 0) {
            return FILE_TYPE_ERROR;
        }
        return fileType;
    }
}

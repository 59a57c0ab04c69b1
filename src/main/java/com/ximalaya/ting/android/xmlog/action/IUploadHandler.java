/*
 * Contract the host implements for the logger: three folder paths as strings, two yes/no switches,
 * and void upload calls that take a file list, the logger's builder, or a debug event with its
 * content and MD5.
 */
package com.ximalaya.ting.android.xmlog.action;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.List;

/**
 * Where XmLogger writes and how its logs leave the device: the log folders, the switches, and the
 * upload of finished files, of real-time (sync) logs and of debug logs.
 */
public interface IUploadHandler {
    String getCacheDir();

    String getFileDir();

    String getUploadDir();

    boolean canUpdate();

    boolean canUploadSyncLog();

    void uploadFileList(List<File> list);

    void uploadSyncLog(XmLogger.Builder builder);

    void onDebugLog(String event, String content, String md5);

    String getGlobalParams();
}

/*
 * Watches a log directory for newly created files, moves finished log files into a sibling tmp_
 * directory, and hands that directory's contents to the configured upload handler. File-creation
 * events and delayed flush requests both become messages for one background handler thread, so
 * moves and uploads run in order, off the caller's thread. A move skips the newest file, which is
 * still being written. A flush first flushes the logger and then moves every file. When uploading
 * is not allowed or sending is switched off, a creation event only triggers Xlog.checkLogDir.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogFileObserver extends FileObserver {
    private static final String TAG = "LogFileObserver";
    private String logDirPath;
    /**
     * Empty until initTmpLogDir resolves it; once set, it is cached and reused.
     */
    private String tmpLogDir = "";
    private XmLogConfig config;
    private static final int EVENT_FLUSH = 0x01; // flush 定时任务
    private static final int EVENT_MOVE = 0x02; // 文件 move定时任务
    /**
     * Static, so constructing another observer replaces it for every instance and for
     * getFileMoveHandler.
     */
    private static FileMoveHandler fileMoveHandler;

    public LogFileObserver(Context context, String logDirPath, XmLogConfig config) {
        super(logDirPath, CREATE); // 只监听文件创建的事件，新文件创建后移动之前已写完的文件
        this.config = config;
        this.logDirPath = logDirPath;
        // Each observer starts its own thread, and that thread's looper runs FileMoveHandler.
        HandlerThread thread = new HandlerThread("xlog file move thread");
        thread.start();
        fileMoveHandler = new FileMoveHandler(thread.getLooper());
    }


    @Override
    public void onEvent(int event, String path) {
        if (config.canUpload() && !XmLogger.Control.isNotSend()) {
            if (event == CREATE) {
                // 有新文件创建
                FileUtil.cleanUnFormalFile(logDirPath);
                // 发送文件移动的任务
                if (fileMoveHandler != null) {
                    // The move runs on the handler thread, not on the observer's event thread.
                    fileMoveHandler.sendMessage(fileMoveHandler.obtainMessage(EVENT_MOVE));
                }
            }
        }else {
            Xlog.checkLogDir();
        }
    }


    /**
     * 定时异步flush文件到本地
     */
    public void asyncFlush(long  delayMillSec) {
        // FileMoveHandler processes the message after the delay. This needs the handler created by
        // the constructor.
        fileMoveHandler.sendMessageDelayed(fileMoveHandler.obtainMessage(EVENT_FLUSH),delayMillSec);
    }


    /**
     * 同步flush 文件
     */
    private void flushFile() {
        // Returns without moving when uploading is disabled. An empty tmp path means the log
        // directory could not be created.
        if (!config.canUpload()) return;
        initTmpLogDir();
        if (TextUtils.isEmpty(tmpLogDir)) return;
        try {
            File tmpDir = new File(tmpLogDir);
            if (!tmpDir.exists() && !tmpDir.isDirectory()) {
                if (!tmpDir.mkdirs()) {
                    return;
                }
            }
            // Unlike the EVENT_MOVE path, every file is moved here, including the most recently
            // written one.
            moveFile(FileUtil.getAllFile(logDirPath), tmpLogDir);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param fileList 需要移动的日志文件列表
     * @param targetPath 目标文件夹
     */
    private void moveFile(List<File> fileList, String targetPath) {
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                if (file.exists() && file.isFile()) {
                    String oldName = file.getName();
                    // Keeps the name up to its last dot and appends the current time. For example,
                    // xmlog_a.xlog becomes xmlog_a_<millis>.xlog. An existing target is deleted
                    // first.
                    String newName = oldName.substring(0, oldName.lastIndexOf(46)) + "_" + System.currentTimeMillis() + ".xlog";
                    File newFile = new File(targetPath, newName);
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    file.renameTo(newFile);
                }
            }
        }
        // The upload check runs even when the list is null or empty, so files left in tmp_ earlier
        // still get passed on.
        checkAndUploadFile();
    }


    /**
     * 检测可以上传的文件，并执行上传策略
     */
    private void checkAndUploadFile() {
        initTmpLogDir();
        if (TextUtils.isEmpty(tmpLogDir)) return;

        // 将旧的tmp目录中的日志文件迁移到现有的tmp_目录下
        compatibleOld();

        File dir = new File(tmpLogDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            List<File> fileList = Arrays.asList(files);
            // Files are passed on only when a handler exists and file writing is enabled;
            // otherwise they stay in tmp_ for a later pass.
            if (config.getUploadHandler() != null && config.isWritFileEnable()) {
                config.getUploadHandler().uploadFileList(fileList);
            }
        }
    }


    /**
     * 为了兼容以前的逻辑，将相同目录下的tmp日志文件增加到现有的tmp_目录下
     */
    private void compatibleOld() {
        try {
            File logFileDir = new File(logDirPath);
            String parentDir = logFileDir.getParent();
            // The legacy directory is a plain tmp sibling of the log directory. Its files move
            // over with their names kept, replacing any files with the same name.
            String oldTmpPath = parentDir + File.separator + "tmp";
            File oldTmpDir = new File(oldTmpPath);
            if (oldTmpDir.exists() && oldTmpDir.isDirectory()) {
                // old dir tmp 文件夹存在，则进行文件迁移
                List<File> files = FileUtil.getAllFile(oldTmpDir);
                if (files != null && files.size() > 0) {
                    for (File file : files) {
                        if (file.exists() && file.isFile()) {
                            File newFile = new File(tmpLogDir, file.getName());
                            if (newFile.exists()) {
                                newFile.delete();
                            }
                            file.renameTo(newFile);
                        }
                    }
                    // File.delete removes only an empty directory, so the old tmp directory stays
                    // if any entry was not moved.
                    oldTmpDir.delete();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void initTmpLogDir() {
        if (!TextUtils.isEmpty(tmpLogDir)) return;
        File logFileDir = new File(logDirPath);
        if (logFileDir.exists() && logFileDir.isDirectory()) {
            String parentDir = logFileDir.getParent();
            // Example: log directory /x/logs gives /x/tmp_logs.
            tmpLogDir = parentDir + File.separator + "tmp_" + logFileDir.getName();
        } else {
            if (logFileDir.mkdirs()) {
                String parentDir = logFileDir.getParent();
                tmpLogDir = parentDir + File.separator + "tmp_" + logFileDir.getName();
            } else {
                // Left empty so callers skip their work and the next call tries again.
                tmpLogDir = "";
            }
        }

    }


    public static FileMoveHandler getFileMoveHandler() {
        return fileMoveHandler;
    }

    /**
     * flush 本地缓存队列并且 移动所有文件到对应的目录，触发日志文件的上传
     */
    private void flushAndMoveFile() {
        // Flushes the logger's pending queue first, so buffered entries reach the files before
        // they are moved.
        XmLogger.flush(true);
        flushFile();
    }


    private class FileMoveHandler extends Handler {

        FileMoveHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_FLUSH:
                    // flush 文件
                    flushAndMoveFile();
                    break;
                case EVENT_MOVE:
                    // Leaves the newest file in place. Nothing happens when the directory has
                    // fewer than two files.
                    ArrayList<File> files = FileUtil.getCanUploadFiles(logDirPath);
                    if (files != null && files.size() > 0) {
                       // 切换目录
                        initTmpLogDir();
                        moveFile(files, tmpLogDir);
                    }
                    break;
            }
        }
    }
}

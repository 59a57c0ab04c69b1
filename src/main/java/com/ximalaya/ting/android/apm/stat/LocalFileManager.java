/*
 * Buffers performance-monitoring records on disk in folders named after fixed-length time slices,
 * and later packs and uploads them. One background HandlerThread does all the disk work:
 * storeData, handleLastSessionFile and dumpZipFile only post messages, and WriterHandler runs them
 * one at a time. Records go to mDir/<slice>/<key>/<process>/<type>/<sessionId> through
 * MemoryMapFile objects cached in mMmfMap. When the slice changes, the previous slice is pruned
 * down to its network_capture data, zipped, and old zips are trimmed once mDir reaches 10 MB. init
 * must run first, or storeData drops every record.
 */
package com.ximalaya.ting.android.apm.stat;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.apm.FileUtils;
import com.ximalaya.ting.android.apm.ProcessUtil;
import com.ximalaya.ting.android.apm.XmApm;
import com.ximalaya.ting.android.apmbase.data.SerializableData;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; the writer thread, the current slice number and the mapped-file cache
 * live in this one instance.
 */
public class LocalFileManager {

    /**
     * Marks "no slice written yet"; it equals the -1 the constructor puts in
     * mCurrentWriteTimestamp, so the first write skips pruning a previous slice.
     */
    public static final long INVALID_DIR_TIMESTAMP = -1;
    private static final String TAG = "LocalFileManager";
    private static final String APM_DIR_NAME = "xm_apm";
    /**
     * Message codes that WriterHandler.dispatchMessage switches on; each caller fills msg.obj with
     * the matching payload type.
     */
    private static final int MSG_WRITE = 0;
    private static final int MSG_DELETE = 1;
    private static final int MSG_HANDLE_LAST_SESSION_DATA = 2;
    private static final int MSG_DUMP_FILE = 3;

    /**
     * 文件夹总大小限制
     */
    private static final long MAX_LOCAL_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * 用时间戳命名的文件夹的生成周期,文件夹的命名是按照时间片来描述，每个时间片时长定义为 INTERVAL_NEW_FILE
     */
    private static long INTERVAL_NEW_FILE = TimeUnit.MINUTES.toMillis(60);
    /**
     * Folder name for assembled dump zips, kept apart from mDir so a dump is not packed into the
     * next dump.
     */
    private static final String APM_DUMP_FILE_NAME = "apm_dump";

    /**
     * Set in init and later used for the package-name check that limits pruning to the main
     * process.
     */
    private Context mContext;
    /**
     * 存储文件的目录
     */
    private File mDir;
    /**
     * 存储Dump文件的目录
     */
    private File mDumpDir;
    /**
     * Bound to the writer thread's Looper; stays null until init, and the public posting methods
     * return early while it is null.
     */
    private Handler mHandler;
    /**
     * Keyed by the absolute path of a session file; only touched from writeInternal, which runs on
     * the writer thread.
     */
    private Map<String, MemoryMapFile> mMmfMap;
    /**
     * Volatile because storeData reads it from any thread, while init sets it under the instance
     * lock.
     */
    private volatile boolean hasInit;
    /**
     * Number of the slice being written; volatile because the filter in deleteInternal reads it to
     * pick slices.
     */
    private volatile long mCurrentWriteTimestamp;

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, without explicit
     * locking.
     */
    private static class SingletonHolder {
        private final static LocalFileManager INSTANCE = new LocalFileManager();
    }

    public static LocalFileManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way in; init does the rest of the setup.
     */
    private LocalFileManager() {
        mMmfMap = new HashMap<>();
        this.hasInit = false;
        this.mCurrentWriteTimestamp = -1;
    }

    /**
     * Uses thread priority 0, the default for HandlerThread.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void init(Context context, boolean isTestApp) {
        init(context, isTestApp,0);
    }

    /**
     * Synchronized with the hasInit guard so that concurrent or repeated calls create the writer
     * thread only once.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public synchronized void init(Context context, boolean isTestApp, int priority) {

        if (hasInit) {
            return;
        }

        this.mContext = context;
        // External app storage is used when media is mounted or the storage is not removable;
        // otherwise the internal files dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            mDir = context.getExternalFilesDir(APM_DIR_NAME);
            mDumpDir = context.getExternalFilesDir(APM_DUMP_FILE_NAME);
        } else {
            mDir = new File(context.getFilesDir(), APM_DIR_NAME);
            mDumpDir = new File(context.getFilesDir(), APM_DUMP_FILE_NAME);
        }
        // getExternalFilesDir can return null when storage is unavailable, so both folders fall
        // back to the internal files dir.
        if(mDir==null||mDumpDir==null){
            mDir = new File(context.getFilesDir(), APM_DIR_NAME);
            mDumpDir = new File(context.getFilesDir(), APM_DUMP_FILE_NAME);
        }
        // Test builds use 5-minute slices so rollover and pruning show up quickly; since the field
        // is static, this applies to every later slice computation.
        if (isTestApp) {
            INTERVAL_NEW_FILE = TimeUnit.MINUTES.toMillis(5);
        } else {
            INTERVAL_NEW_FILE = TimeUnit.MINUTES.toMillis(60);
        }

        // priority is handed to the HandlerThread as its thread priority; every file operation in
        // this class runs on this one thread.
        HandlerThread handlerThread = new HandlerThread("apm-file-writer-thread",priority);
        handlerThread.start();
        // Only the main process (process name equal to package name) queues pruning of slices
        // older than the current one.
        mHandler = new WriterHandler(handlerThread.getLooper());

        //仅主进程处理历史数据
        if (TextUtils.equals(ProcessUtil.getProcessName(),mContext.getPackageName())){
            //处理早于当前时间片的文件夹
            LocalFileManager.getInstance().handleLastSessionFile(false);
        }
        // Set last, so storeData ignores records until the handler exists.
        hasInit = true;
    }

    /**
     * Runs on the writer thread; null entries or payloads are dropped, and a failed serialize or
     * write is only printed, so the record is lost.
     */
    private synchronized void writeInternal(DataEntry dataEntry) {
        if (dataEntry == null || dataEntry.data == null) {
            return;
        }
        // May roll over to a new slice and prune the old one before it returns the mapped file.
        MemoryMapFile mmf = getMemoryMapFile(dataEntry);

        try {
            mmf.write(dataEntry.data.serialize());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes, in every slice up to the current one, the folder for this entry's key, process and
     * type.
     */
    private void deleteInternal(final DataEntry dataEntry) {
        Logger.log(TAG, "deleteInternal " + dataEntry.key + " " + dataEntry.type);
        if (mDir == null) {
            return;
        }

        if (!mDir.exists() || !mDir.isDirectory()) {
            return;
        }
        // Keeps only subfolders whose name parses as a slice number not greater than the one being
        // written.
        File[] files = mDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (!new File(dir, name).isDirectory()) {
                    return false;
                }
                long timeStamp = -1;
                try {
                    timeStamp = Long.valueOf(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return timeStamp <= mCurrentWriteTimestamp;
            }
        });

        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            if (!file.exists()) {
                return;
            }
            // 删掉对应的数据目录
            String outputFilename = generateDirFilename(file, dataEntry.key, dataEntry.type);
            Logger.log(TAG, "outputFilename : " + outputFilename);
            // Path built the same way as in getMemoryMapFile, so it names the very folder that
            // writes for this key and type went to.
            File targetFile = new File(outputFilename);
            if (!targetFile.exists() || !targetFile.isDirectory()) {
                return;
            }
            Logger.log(TAG, "clear folder : " + targetFile.getAbsolutePath());
            com.ximalaya.ting.android.apm.FileUtils.deleteFolder(targetFile);
        }
    }

    /**
     * 当前时间所在时间片的序号，每个时间片时长为 INTERVAL_NEW_FILE
     */
    private long getFileTimestamp() {
        // Integer division gives the slice index; e.g. at 7,200,000 ms with 60-minute slices
        // (3,600,000 ms) it is 2, and with 5-minute slices (300,000 ms) it is 24.
        return (System.currentTimeMillis() / INTERVAL_NEW_FILE);
    }

    /**
     * Returns the cached mapped file for this key, process, type and current session, creating
     * folders and the mapping as needed.
     */
    private MemoryMapFile getMemoryMapFile(DataEntry dataEntry) {
        long fileTimeStamp = getFileTimestamp();
        // A new slice index means the hour (or 5 minutes) rolled over since the last write: the
        // new slice and the session id are passed to XmApm.saveLastTimestamp and the old slice is
        // pruned.
        if (fileTimeStamp != mCurrentWriteTimestamp) {
            Logger.log(TAG, "fileTimestamp != mCurrentWriteTimestamp "+fileTimeStamp+"  "+ mCurrentWriteTimestamp);
            XmApm.getInstance().saveLastTimestamp(fileTimeStamp,XmLogger.Control.getSessionId());
            // On the very first write there is no earlier slice to prune.
            if(mCurrentWriteTimestamp!=INVALID_DIR_TIMESTAMP){
                this.handleTimeStampFile(mCurrentWriteTimestamp);
            }
            // Updated only after pruning, so handleTimeStampFile still gets the old slice number.
            mCurrentWriteTimestamp = fileTimeStamp;
        }

        // Slice folder named by its index, e.g. mDir/2 for slice 2.
        File dateDir = new File(mDir, String.valueOf(fileTimeStamp));
        if (!dateDir.exists()) {
            dateDir.mkdir();
        }

        String folderName = generateDirFilename(dateDir, dataEntry.key, dataEntry.type);
        File folder = new File(folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // use mmf
        File file = new File(folderName, XmLogger.Control.getSessionId() + "");

        // One MemoryMapFile per session file path, reused across writes in the same slice and
        // session.
        MemoryMapFile mmf = mMmfMap.get(file.getAbsolutePath());
        if (mmf == null) {
            mmf = new MemoryMapFile(file.getAbsolutePath(), dataEntry.type);
            mMmfMap.put(file.getAbsolutePath(), mmf);
        } else {
            // A cached mapping is rebuilt when the path+".0" file (path+".0a" for network_capture)
            // no longer exists, e.g. after pruning or upload removed it; the stale one is closed
            // first.
            File mmfFile;
            if ("network_capture".equals(dataEntry.type)) {
                mmfFile = new File(file.getAbsolutePath() + ".0a");
            } else {
                mmfFile = new File(file.getAbsolutePath() + ".0");
            }
            if (!mmfFile.exists()) {
                mmf.close();
                mmf = new MemoryMapFile(file.getAbsolutePath(), dataEntry.type);
                mMmfMap.put(file.getAbsolutePath(), mmf);
            }
        }
        return mmf;
    }

    /**
     * Joins folder, key, process name and type; e.g. /d/xm_apm/2 with key "k", process "p" and
     * type "t" gives /d/xm_apm/2/k/p/t.
     */
    private String generateDirFilename(File targetFolder, String key, String fileTypeName) {
        StringBuilder bb = new StringBuilder();
        bb.append(targetFolder.getAbsolutePath());
        bb.append(File.separator);
        bb.append(key);
        bb.append(File.separator);
        bb.append(ProcessUtil.getProcessName());
        bb.append(File.separator);
        bb.append(fileTypeName);
        return bb.toString();
    }

    /**
     * Deletes zips in mDir, oldest slice first, until the measured total falls below
     * MAX_LOCAL_FILE_SIZE.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void deleteOldZip(long zipFileSize) {
        Logger.log(TAG, "call deleteOldZip");
        if (mDir == null) {
            return;
        }
        // Only files ending in ".zip" directly under mDir are considered.
        File[] files = mDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name) && name.endsWith(".zip");
            }
        });
        List<Long> fileTimestampList = new ArrayList<>();
        if (files == null) {
            return;
        }

        for (File file : files) {
            try {
                // The extra-files zip built for dumps (other.zip) is always deleted here; every
                // other zip name must parse as a slice number.
                if (file.getName().startsWith("other")) {
                    file.delete();
                } else {
                    // The slice number is the name before ".zip"; names that don't parse are
                    // skipped through the NumberFormatException catch.
                    String fileName = file.getName();
                    fileTimestampList.add(
                            Long.valueOf(fileName.substring(0, fileName.lastIndexOf(".zip")))
                    );
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Ascending order, so lower, older slice numbers go first.
        Collections.sort(fileTimestampList);
        for (long fileTimestamp : fileTimestampList) {
            File deleteFile = new File(mDir, fileTimestamp + ".zip");
            if (deleteFile.exists()) {
                long fileSize = deleteFile.length();
                if (deleteFile.delete()) {
                    Logger.log(TAG, deleteFile.getAbsolutePath() + " deleted");
                    zipFileSize -= fileSize;
                }
            }
            // e.g. 12 MB total, with 100.zip at 1 MB and 101.zip at 2 MB: deleting 100 leaves 11
            // MB, deleting 101 leaves 9 MB, which is below the 10 MB limit, so it stops.
            if (zipFileSize < MAX_LOCAL_FILE_SIZE) {
                return;
            }
        }
    }

    /**
     * Prunes every slice folder older than the current slice; the pruning runs inside the
     * listFiles filter, and the returned array is not used.
     */
    private void handleLastAppStartFile(boolean isTestApp) {
        // Computed once, so a slice that starts during the scan is not treated as old.
        final long nowTimestamp = this.getFileTimestamp();
        mDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                long timeStamp;
                if (!new File(dir, name).isDirectory()) {
                    return false;
                }
                try {
                    timeStamp = Long.valueOf(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Only strictly older slices are handled; the current slice may still be written.
                if (timeStamp < nowTimestamp) {
                    handleTimeStampFile(timeStamp);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 处理对应时间戳目录下的文件，删除非network_capture数据，若存在network_capture数据则将该目录打包
     */
    private void handleTimeStampFile(long timeStamp) {
        // Pruning is skipped in non-main processes, and before init when mContext is null.
        if(mContext==null||!TextUtils.equals(mContext.getPackageName(),ProcessUtil.getProcessName())){
            return;
        }
        File nowTimeStampFile = new File(mDir, ""+timeStamp);
        // A plain file with a slice name is removed; a missing path is only logged.
        if (!nowTimeStampFile.exists() || !nowTimeStampFile.isDirectory()) {
            if(nowTimeStampFile.exists()&&!nowTimeStampFile.isDirectory()){
                com.ximalaya.ting.android.apm.FileUtils.deleteFolder(nowTimeStampFile);
            }
            Logger.log(TAG, nowTimeStampFile.getAbsolutePath()+" exists : "+nowTimeStampFile.exists()+" isDirectory : "+nowTimeStampFile.isDirectory());
            return;
        }
        Logger.log(TAG, "handleLastTimeStampFile path : " + nowTimeStampFile.getAbsolutePath());
        // Children of the slice are key folders; each is walked down through process folders to
        // type folders.
        File[] typeList = nowTimeStampFile.listFiles();
        //判断typeList==null Or length=0 直接删除该时间戳目录
        if (typeList == null || typeList.length == 0) {
            Logger.log(TAG, "handleLastTimeStampFile typeList is null or length=0");
            com.ximalaya.ting.android.apm.FileUtils.deleteFolder(nowTimeStampFile);
            Logger.log(TAG, "handleLastTimeStampFile delete dir " + nowTimeStampFile.getAbsolutePath());
            return;
        }

        // Becomes true when a non-empty network_capture type folder is kept; only then is the
        // slice zipped.
        boolean hasPreSampleData = false;
        for (File typeFile : typeList) {
            typeFile.getName();
            Logger.log(TAG, "handleLastTimeStampFile handle file type ");
            if (typeFile.exists() || typeFile.isDirectory()) {
                File[] fileList = typeFile.listFiles();
                if (fileList == null || fileList.length == 0) {
                    //直接删除该目录
                    com.ximalaya.ting.android.apm.FileUtils.deleteFolder(typeFile);
                    Logger.log(TAG, "handleLastTimeStampFile delete typeFile ");
                    continue;
                } else {
                    for (File pidFile : fileList) {
                        // Each level deletes empty folders and stray files, then deletes its
                        // parent once that parent is left empty.
                        if (pidFile.exists() && pidFile.isDirectory()) {
                            File[] subTypeList = pidFile.listFiles();
                            if (subTypeList == null || subTypeList.length == 0) {
                                Logger.log(TAG, "handleLastTimeStampFile subTypeList==null or subTypeList.length==0" + "  deleteFolder");
                                com.ximalaya.ting.android.apm.FileUtils.deleteFolder(pidFile);
                                continue;
                            } else {
                                for (File subtypeFile : subTypeList) {
                                    if (subtypeFile.exists() && subtypeFile.isDirectory()) {
                                        File[] listFile = subtypeFile.listFiles();
                                        if (listFile == null || listFile.length == 0) {
                                            Logger.log(TAG, "handleLastTimeStampFile subTypeFileList==null or subTypeFileList.length==0");
                                            com.ximalaya.ting.android.apm.FileUtils.deleteFolder(subtypeFile);
                                        } else {
                                            // Type folders whose name contains "network_capture"
                                            // are the only data kept; every other non-empty type
                                            // folder is deleted.
                                            if(subtypeFile.getName().contains("network_capture")){
                                                hasPreSampleData = true;
                                            }else {
                                                com.ximalaya.ting.android.apm.FileUtils.deleteFolder(subtypeFile);
                                            }
                                        }
                                    } else {
                                        Logger.log(TAG, "handleLastTimeStampFile subtypeFile path  not exists or not a directory");
                                        if (subtypeFile.exists() && !subtypeFile.isDirectory()) {
                                            com.ximalaya.ting.android.apm.FileUtils.deleteFolder(subtypeFile);
                                        }
                                    }
                                }
                                // Rechecked after the inner loop, since that loop may have emptied
                                // the process folder.
                                File[] subTypeFileList = pidFile.listFiles();
                                if (subTypeFileList != null && subTypeFileList.length == 0) {
                                    com.ximalaya.ting.android.apm.FileUtils.deleteFolder(pidFile);
                                }
                            }
                        } else {
                            Logger.log(TAG, "handleLastTimeStampFile processDir path  not exists or not a directory");
                            if (pidFile.exists() && !pidFile.isDirectory()) {
                                com.ximalaya.ting.android.apm.FileUtils.deleteFolder(pidFile);
                            }
                        }
                    }
                    File[] fileList1 = typeFile.listFiles();
                    if (fileList1 != null && fileList1.length == 0) {
                        com.ximalaya.ting.android.apm.FileUtils.deleteFolder(typeFile);
                    }
                }
            } else {
                Logger.log(TAG, "handleLastTimeStampFile typeFile not exists or not a directory ");
                if (typeFile.exists() && !typeFile.isDirectory()) {
                    com.ximalaya.ting.android.apm.FileUtils.deleteFolder(typeFile);
                }
                continue;
            }
        }
        // If nothing survived, the slice folder itself is removed and no zip is made.
        File[] fileList = nowTimeStampFile.listFiles();
        if (fileList != null && fileList.length == 0) {
            com.ximalaya.ting.android.apm.FileUtils.deleteFolder(nowTimeStampFile);
        }
        if (hasPreSampleData) {
            Logger.log(TAG, "handleLastTimeStampFile hasPreSampleData is true , start zip file ");
            //压缩当前时间戳文件夹
            String zipPath = nowTimeStampFile.getAbsolutePath() + ".zip";
            // Produces mDir/<slice>.zip next to the folders, then removes the source folder, so
            // only the zip stays.
            try {
                com.ximalaya.ting.android.apm.FileUtils.zipFolder(nowTimeStampFile.getAbsolutePath(), zipPath);
                com.ximalaya.ting.android.apm.FileUtils.deleteFolder(nowTimeStampFile);
                //注意这里需要判断处理zip文件
                File zipFile = new File(zipPath);
                // A zero-length zip holds no data and would only count against the size limit.
                if (zipFile.length() == 0) {
                    zipFile.delete();
                }

                // Measures everything under mDir, including other zips and live slices, before
                // deciding whether to trim old zips.
                long zipFileSize = com.ximalaya.ting.android.apm.FileUtils.getFolderSize(mDir);
                Logger.log(TAG, "zipFileSize : "+zipFileSize);
                if (zipFileSize >= MAX_LOCAL_FILE_SIZE) {
                    //删除老的文件
                    deleteOldZip(zipFileSize);
                }

                Logger.log(TAG, "handleLastTimeStampFile zip file success " + " , zip file path : " + zipPath);
            } catch (Exception e) {
                Logger.log(TAG, "handleLastTimeStampFile zip file error " + " , error exception " + " : " + e);
                e.printStackTrace();
            }
        } else {
            Logger.log(TAG, "handleLastTimeStampFile hasPreSampleData is false");
        }
    }

    /**
     * 将本地数据打包并上传
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void dumpFile(UploadLogEntry uploadLogEntry) {
        // Runs on the writer thread and reports through uploadLogEntry.listener; every return
        // after the lock is taken releases it first, or leaves the release to the upload callback.
        if (uploadLogEntry == null) {
            return ;
        }

        Logger.log(TAG, "begin dumpFile,  uploadLogEntry = " + uploadLogEntry.toString()+" assignFilePath "+uploadLogEntry.filePath);
        XmApm.UploadCallback callback = uploadLogEntry.listener;
        boolean forceUpload = uploadLogEntry.forceUpload;
        String uploadKey = uploadLogEntry.uploadKey;
        // Declared outside the try, so the IOException handler can release a lock already taken.
        FileLock fileLock = null;
        /**
         * 对数据目录加文件锁
         */
        try {
            if (mDir != null && mDir.exists()) {
                String path = mDir.getAbsolutePath() + File.separator + "lock";
                File lockFile = new File(path);
                // tryLock does not block; it returns null when another program holds the lock, and
                // that is reported as "file lock by other".
                fileLock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
            } else {
                if (callback != null) {
                    callback.onFailure("file not exists");
                }
                Logger.log(TAG, "begin dumpFile, mDir is null ");
                return ;
            }
            if (fileLock == null) {
                if (callback != null) {
                    callback.onFailure("file lock by other");
                }
                Logger.log(TAG, "file lock by other ");
                return ;
            }

            /**
             * 日志开关状态，未指定文件时为 -1
             */
            int logSwitchState = -1;

            // Extra file for this dump, chosen by the log switch state when filePath is set.
            File zipFile = null;

            if (!TextUtils.isEmpty(uploadLogEntry.filePath)) {
                // State 1 attaches the zipped app log; state 0 attaches a "log switch"
                // placeholder; any other value packs filePath through LogPackager.
                logSwitchState = LogSwitchHelper.getLogSwitchState(uploadLogEntry.filePath, mContext);
                Logger.log(TAG, "logSwitchState "+logSwitchState);
                // If the log zip is missing or empty, a "not log file" placeholder is sent
                // instead; if even that fails, the dump is aborted.
                if (logSwitchState == 1) {
                    if (Logger.logFileProvider != null) {
                        zipFile = Logger.logFileProvider.getZipFile();
                    }
                    if (zipFile != null && zipFile.length() != 0) {
                        Logger.log(TAG, "upload log file"+zipFile);
                    } else {
                        //日志文件为空时，上传占位文件代替
                        Logger.log(TAG, "upload log zip file is null");
                        zipFile = FileUtils.createPlaceholderFile("not log file", mContext);
                        //zipFile还是为空认为打包失败
                        if (zipFile == null) {
                            // Returning here reports the failure and releases the lock.
                            if (callback != null) {
                                callback.onFailure("file zip failure!");
                            }
                            try {
                                fileLock.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return ;
                        }
                    }
                } else if (logSwitchState == 0) {
                    zipFile = FileUtils.createPlaceholderFile("log switch", mContext);
                } else {
                    //使用外部文件打包逻辑
                    zipFile = LogPackager.packFile(uploadLogEntry.filePath, mContext);
                }
                if (zipFile != null) {
                    // The chosen file is zipped into mDir/other.zip, so the folder-wide zip below
                    // takes it in.
                    File otherZip = new File(mDir, "other.zip");
                    if (!otherZip.exists()) {
                        otherZip.createNewFile();
                    }
                    Logger.log(TAG, " get assignFile path "+zipFile.getAbsolutePath());
                    FileUtils.zipFolder(zipFile.getAbsolutePath(), otherZip.getAbsolutePath());
                } else {
                    Logger.log(TAG, " not find file "+uploadLogEntry.filePath);
                }
            }

            // Final copies so the anonymous upload callback can read them.
            final int switchState = logSwitchState;
            final FileLock lockToRelease = fileLock;

            // Listed before packing; these are the zips deleted after a successful or empty dump.
            File[] zipFiles = mDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {

                    if (new File(dir, name).isDirectory()) {
                        return false;
                    }

                    // Only plain files ending in ".zip" are taken; slice folders are not.
                    return name.endsWith(".zip");
                }
            });


            // 把所有的压缩包打包到一个压缩包里面
            if (mDumpDir == null || !mDumpDir.exists()) {
                mDumpDir = mContext.getExternalFilesDir(APM_DUMP_FILE_NAME);
            }
            // The current time in the name keeps each dump zip from overwriting an earlier one.
            File dumpZipFile = new File(mDumpDir, "dump-" + System.currentTimeMillis() + ".zip");

            // With state 0 the whole of mDir is packed through zipFolderFiltered, with "other.zip"
            // as the filter argument; otherwise zipFolder packs the whole of mDir.
            boolean zipSuccess;
            /**
             * logSwitchState 为 0 时按 other.zip 过滤打包
             */
            if (logSwitchState == 0)
                zipSuccess = FileUtils.zipFolderFiltered(mDir.getAbsolutePath(), dumpZipFile.getAbsolutePath(), "other.zip");
            else
                zipSuccess = FileUtils.zipFolder(mDir.getAbsolutePath(), dumpZipFile.getAbsolutePath());

            if (!zipSuccess) {
                // 压缩失败
                if (callback != null) {
                    callback.onFailure("file zip failure!");
                }
                Logger.log(TAG, " dumpZipFile method zip file fail");
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            // An empty dump counts as success with nothing to upload; the zips are removed (unless
            // state is 0) and the lock is released at once.
            if (dumpZipFile.length() <= 0) {//判空，如果为空则不上传 文件上传接口回调
                if (logSwitchState == 1) {
                    //更新日志开关状态
                    LogSwitchHelper.updateLogSwitchState();
                }
                if (logSwitchState != 0) {//logSwitchState 为 0 时保留zip包
                    //删除zip包
                    for (File file : zipFiles) {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
                try {
                    fileLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                Logger.log(TAG, " dumpZipFile length 0 ");
                return;
            }

            // Upload is asynchronous; the lock stays held until one of the callbacks below
            // releases it, so further dumps meanwhile report the lock as taken.
            Logger.log(TAG, " dumpZipFile method zip file success , file path : " + dumpZipFile.getAbsolutePath() + " file length : " + dumpZipFile.length());

            // 上传 文件上传接口回调
            XmApm.getInstance().uploadZipFile(uploadKey, forceUpload, dumpZipFile, new XmApm.UploadCallback() {
                // Local zips are deleted only once the upload succeeds, so a failed upload leaves
                // them for the next dump.
                @Override
                public void onSuccess() {
                    //logSwitchState 为 0 时保留zip包
                    if (switchState != 0) {
                        //上传成功删除zip包
                        for (File file : zipFiles) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    if (switchState == 1) {
                        LogSwitchHelper.updateLogSwitchState();
                    }
                    if(callback!=null){
                        callback.onSuccess();
                    }
                    try {
                        lockToRelease.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Logger.log(TAG, " dumpZipFile method upload file success ");
                }

                // On failure nothing is deleted; the error is passed to the caller and the lock
                // released.
                @Override
                public void onFailure(String errorMsg) {
                    if(callback!=null){
                        callback.onFailure(errorMsg);
                    }
                    try {
                        lockToRelease.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Logger.log(TAG, " dumpZipFile method upload file fail :  " + errorMsg);
                }
            });
        } catch (IOException e) {
            Logger.log(TAG, " dumpZipFile method dump file fail " + e);
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e.getMessage());
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * May be called from any thread; the record is posted to the writer thread, so writes are
     * serialized in posting order.
     */
    public void storeData(String mainKey, String type, SerializableData data) {
        // Before init the record is silently dropped; it is not queued.
        if (!hasInit) {
            return;
        }

        if (mHandler == null) {
            return;
        }

        DataEntry entry = new DataEntry(mainKey, type, data);
        Message message = mHandler.obtainMessage();
        message.what = MSG_WRITE;
        message.obj = entry;
        mHandler.sendMessage(message);
    }

    /**
     * 在写线程中处理早于当前时间片的历史数据
     */
    public void handleLastSessionFile(boolean isTestApp) {
        // Does nothing before init has created the handler.
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage();
        message.what = MSG_HANDLE_LAST_SESSION_DATA;
        // Boxed as a Boolean; dispatchMessage checks the type before it unboxes.
        message.obj = isTestApp;
        mHandler.sendMessage(message);
    }

    /**
     * 在写线程中打包并上传本地数据
     */
    public void dumpZipFile(XmApm.UploadCallback listener, String uploadKey, String filePath, boolean forceUpload) {
        // Returns without calling listener when init has not run, so the caller gets no callback
        // then.
        if (mHandler == null) {
            return;
        }
        // Carries the arguments to the writer thread, where dumpFile takes the lock and performs
        // the upload.
        UploadLogEntry entry = new UploadLogEntry(uploadKey, filePath, listener, forceUpload);
        Message message = mHandler.obtainMessage();
        message.what = MSG_DUMP_FILE;
        message.obj = entry;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the calling thread, not the writer thread, and takes no lock; returns the zip path,
     * or "" when mDir is missing or zipping fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public String zipFileForShare() {
        if (mDir == null || !mDir.exists()) {
            return "";
        }


        if (mDumpDir == null || !mDumpDir.exists()) {
            mDumpDir = mContext.getExternalFilesDir(APM_DUMP_FILE_NAME);
        }
        // Fixed name, so every call targets the same path.
        File dumpZipFile = new File(mDumpDir, "dump-share-apm.zip");

        boolean zipSuccess;
        try {
            zipSuccess = FileUtils.zipFolder(mDir.getAbsolutePath(), dumpZipFile.getAbsolutePath());
            if (zipSuccess) {
                return dumpZipFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Runs all file work in one queue; overriding dispatchMessage routes known codes here.
     */
    private class WriterHandler extends Handler {
        WriterHandler(Looper looper) {
            super(looper);
        }

        @RequiresApi(api = Build.VERSION_CODES.FROYO)
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_WRITE:
                    DataEntry entry = (DataEntry) msg.obj;
                    if (entry != null) {
                        writeInternal(entry);
                    }
                    break;
                case MSG_DELETE:
                    DataEntry deleteEntry = (DataEntry) msg.obj;
                    if (deleteEntry != null) {
                        deleteInternal(deleteEntry);
                    }
                    break;
                case MSG_HANDLE_LAST_SESSION_DATA:
                    // The instanceof checks keep a wrong payload from causing a ClassCastException
                    // on the writer thread.
                    if (msg.obj instanceof Boolean) {
                        handleLastAppStartFile((boolean) msg.obj);
                    }
                    break;
                case MSG_DUMP_FILE:
                    if (msg.obj != null && msg.obj instanceof  UploadLogEntry) {
                        UploadLogEntry uploadLogEntry = (UploadLogEntry)msg.obj;
                        dumpFile(uploadLogEntry);
                    }
                    break;
                // Unknown codes fall back to normal Handler dispatch.
                default:
                    super.dispatchMessage(msg);
            }
        }
    }

    /**
     * Payload of a write or delete: key picks the first folder under the slice and type the last
     * one.
     */
    private class DataEntry {
        String key;
        String type;
        SerializableData data;

        DataEntry(String key, String type, SerializableData data) {
            this.key = key;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Payload of a dump request, bundling the upload key, the optional extra file path, the
     * caller's callback and the force flag.
     */
    private class UploadLogEntry {
        String uploadKey;
        XmApm.UploadCallback listener;
        boolean forceUpload;
        String filePath;

        UploadLogEntry(String uploadKey, String filePath, XmApm.UploadCallback listener, boolean forceUpload) {
            this.uploadKey = uploadKey;
            this.listener = listener;
            this.forceUpload = forceUpload;
            this.filePath = filePath;
        }

        /**
         * Used only in the dumpFile log line.
         */
        @Override
        public String toString() {
            return "UploadLogEntry{" +
                    "uploadKey='" + uploadKey + '\'' +
                    ", iDumpFileListener=" + listener +
                    ", isForceUpload=" + forceUpload +
                    ", filePath='" + filePath + '\'' +
                    '}';
        }
    }
}

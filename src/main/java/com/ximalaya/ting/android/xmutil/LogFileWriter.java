/*
 * Appends timestamped lines to a rotating set of log files named prefix_0.log up to
 * prefix_(maxFileCount-1).log in one directory, and can bundle them into one zip. writeLog asks
 * getWritableLogFile for a target, which reuses the cached currentFile while it stays under
 * maxFileSize, otherwise takes the first numbered file that is missing or under the limit, and
 * when all are full empties the one with the oldest modification time. zipLogFiles deletes the
 * previous zip and then streams every matching file of the directory into a fresh one through
 * zipFiles.
 */
package com.ximalaya.ting.android.xmutil;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志操作工具类
 */
public class LogFileWriter implements LoggerFileKeeper {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Number of numbered slots rotated through; with 3 the files are prefix_0.log, prefix_1.log
     * and prefix_2.log.
     */
    public int maxFileCount = 3;
    /**
     * Size of the copy buffer zipFiles allocates for each archived file.
     */
    public int bufferSize = 8192;
    /**
     * Byte length at which a file stops being chosen: 10 * 1024 * 1024 is 10 MiB. Size is checked
     * only before writing, so the last line can push a file past it.
     */
    public int maxFileSize = 10 * 1024 * 1024;
    private String fileNamePrefix;
    private String fileExtension = ".log";
    /**
     * Last file handed out by getWritableLogFile, reused until it is gone or reaches maxFileSize.
     */
    private File currentFile;
    private String logDirPath;
    private String zipFileName;

    /**
     * The underscore is added here, so a prefix of app gives app_0.log and so on, while the zip is
     * named from its own prefix plus .zip.
     */
    public LogFileWriter(String logDirPath, String fileNamePrefix, String zipFileNamePrefix) {
        this.logDirPath = logDirPath;
        this.fileNamePrefix = fileNamePrefix + "_";
        this.zipFileName = zipFileNamePrefix + ".zip";
    }

    /**
     * Uses one prefix for both logs and zip, e.g. app gives app_0.log and app.zip.
     */
    public LogFileWriter(String logDirPath, String fileNamePrefix) {
        this(logDirPath, fileNamePrefix, fileNamePrefix);
    }

    @Override
    public void log(String msg) throws Throwable {
        writeLog(msg);
    }

    /**
     * Returns false only when no directory path is set; an unwritable directory or a missing
     * target file throws instead. Each call opens the file in append mode and closes it in
     * finally, so no handle is kept between calls.
     */
    public boolean writeLog(String logContent) throws Throwable {
        if (TextUtils.isEmpty(logDirPath)) {
            return false;
        }
        File logFileDir = new File(logDirPath);
        if (!logFileDir.exists()) {
            logFileDir.mkdirs();
        }
        // This check also covers a failed mkdirs, since a directory that was never created cannot
        // be written.
        if (!logFileDir.canWrite()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",cannot write!!!");
        }
        File logFile = getWritableLogFile(logFileDir);
        if (logFile == null || !logFile.exists()) {
            throw new Exception("mLogFileDirPath:" + logDirPath + ",do not find a log file can write!!!");
        }
        PrintWriter printWriter = null;
        try {
            String time = dateFormat.format(System.currentTimeMillis());
            printWriter = new PrintWriter(new FileWriter(logFile, true));
            // Touching the modification time feeds the oldest-file choice getWritableLogFile makes
            // when every slot is full.
            logFile.setLastModified(System.currentTimeMillis());
            printWriter.println(time + "\t" + logContent);
            return true;
        } finally {
            if (printWriter != null) printWriter.close();
        }
    }

    /**
     * 获取可写的日志文件，若没有可写的日志文件，则重新创建一个
     * 找不到的原因可能是目录下的文件数量超出最大值并且都是容量超出最大值的文件
     */
    public File getWritableLogFile(File logFileDir) throws IOException {
        if (logFileDir == null) {
            return null;
        }
        // Fast path: no directory scan while the cached file still exists and is below
        // maxFileSize.
        if (currentFile != null && currentFile.exists() && currentFile.length() < maxFileSize) {
            return currentFile;
        }
        File lastModifiedFile = null;
        File writableLogFile = null;
        // Scans slots in index order and stops at the first that is missing or under the limit, so
        // lower indexes fill first; e.g. with slot 0 full and slot 1 absent, slot 1 is created.
        for (int i = 0; i < maxFileCount; i++) {
            String fileName = fileNamePrefix + i + fileExtension;
            File logFile = new File(logFileDir, fileName);
            if (logFile.exists()) {
                // find the writable file
                if (logFile.length() < maxFileSize) {
                    writableLogFile = logFile;
                    break;
                } else {
                    // Among full files, keeps the one with the smallest modification time as the
                    // victim for reuse.
                    if (lastModifiedFile == null || logFile.lastModified() < lastModifiedFile.lastModified()) {
                        lastModifiedFile = logFile;
                    }
                }
            } else {
                // create a new file when not exists
                if (!logFile.getParentFile().exists()) {
                    // Needed when this public method is called directly with a directory that does
                    // not exist yet.
                    logFile.getParentFile().mkdirs();
                }
                logFile.createNewFile();
                writableLogFile = logFile;
                break;
            }
        }
        // With maxFileCount at zero or below, the loop never runs, both stay null, null is
        // returned and writeLog throws.
        if (writableLogFile == null) {
            // get the logFile which has the least lastModified time
            if (lastModifiedFile != null) {
                // Deleting and recreating empties the oldest file, losing its lines; e.g. with
                // three full files modified at times 5, 2 and 9, slot 1 is reused.
                lastModifiedFile.delete();
                lastModifiedFile.createNewFile();
                writableLogFile = lastModifiedFile;
            }
        }
        // Caching a null result simply makes the next call rescan the directory.
        currentFile = writableLogFile;
        return writableLogFile;
    }

    /**
     * 把目录下去所有满足对应条件的文件打成一个zip文件并返回新创建的zip文件，zip文件每次都重新创建
     */
    public File zipLogFiles() throws FileNotFoundException {
        // Returns null only when no directory is set; otherwise the zip file is returned even if
        // zipping hit errors, because zipFiles only prints them.
        if (TextUtils.isEmpty(logDirPath)) {
            return null;
        }
        try {
            // The previous zip is removed before a new one is written; a failure here is printed
            // and zipping continues.
            deleteZipFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File logFileDir = new File(logDirPath);
        File[] files = logFileDir.listFiles();
        // The zip lives in the log directory itself but is never archived into itself, because its
        // name ends in .zip, not the log extension.
        File zipFile = new File(logFileDir.getAbsolutePath(), zipFileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(zipFile);
            // Filters by the same prefix and extension used for rotated files, so only this
            // writer's logs go into the archive.
            zipFiles(files, outputStream, fileNamePrefix, fileExtension);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }

    /**
     * 删除zip文件
     * @return 返回删除是否成功执行
     */
    public boolean deleteZipFile() {
        if (!TextUtils.isEmpty(logDirPath) && !TextUtils.isEmpty(zipFileName)) {
            File file = new File(logDirPath, zipFileName);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * 把给定的文件压缩成给定的名字
     * @param files 要压缩的文件数组
     * @param outputStream 被压缩的文件输出流
     * @param prefix 要压缩的文件的前缀
     * @param extension 要压缩的文件的后缀
     */
    public void zipFiles(File[] files, OutputStream outputStream, String prefix, String extension) {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(outputStream);
            for (File f : files) {
                // Keeps only names that begin with the prefix and end with the extension; e.g.
                // app_1.log is archived while app.zip and other_0.log are skipped.
                if (f == null || !f.getName().startsWith(prefix) || !f.getName().endsWith(extension)) {
                    continue;
                }
                byte[] buffer = new byte[bufferSize];
                // Entries are named by the bare file name, so the archive has a flat layout.
                ZipEntry zipEntry = new ZipEntry(f.getName());
                zipOut.putNextEntry(zipEntry);
                FileInputStream inputStream = new FileInputStream(f);
                int count = 0;
                // Writes only count bytes each time, since the last read may fill the buffer only
                // partly.
                while ((count = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, count);
                }
                zipOut.closeEntry();
                inputStream.close();
            }
        } catch (Exception e) {
            // An error ends the loop, so later files are left out, while the close below still
            // finishes the archive with the entries written so far.
            e.printStackTrace();
        } finally {
            if (zipOut != null) {
                try {
                    // Closing the ZipOutputStream writes the archive's end data and also closes
                    // the stream that was passed in.
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

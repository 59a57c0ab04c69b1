/*
 * Helpers that list, filter, size and delete the files of a log directory. getCanUploadFiles sorts
 * files oldest first and holds back the newest one. cleanUnFormalFile removes regular files whose
 * name lacks the xmlog prefix. removeSpaceCache deletes the oldest share of files once the
 * directory grows past a size limit, then logs the cleanup.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {



    public static ArrayList<File> getCanUploadFiles(String dirPath) {
        File tmp = new File(dirPath);
        File[] files = tmp.listFiles();
        // At least two files are needed. With a single file, that file is the active one, so null
        // is returned rather than an empty list.
        if (files != null && files.length > 1) {
            Arrays.sort(files, new FileLastModifiedSort());
            ArrayList<File> result = new ArrayList<>();
            result.addAll(Arrays.asList(files));
            // 去掉最后一个文件，最后一个文件正在打印日志
            result.remove(result.size() - 1);
            return result;
        }else {
            return null;
        }
    }


    public static ArrayList<File> getAllFile(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // An empty or unlistable directory gives null, not an empty list, so callers must check
        // for both.
        if (files != null && files.length > 0) {
            ArrayList<File> files1 = new ArrayList<>(files.length);
            files1.addAll(Arrays.asList(files));
            return files1;
        }
        return null;
    }

    public static ArrayList<File> getAllFile(File dir) {
        // Unlike the path overload, this one checks existence and type first.
        if (dir == null || !dir.exists() || !dir.isDirectory()) return null;

        File[]  files = dir.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<File> files1 = new ArrayList<>(files.length);
            files1.addAll(Arrays.asList(files));
            return files1;
        }
        return null;
    }


    public static void cleanUnFormalFile(String logDirPath) {
        File dir = new File(logDirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.getName().startsWith("xmlog")) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static void removeSpaceCache(String logDirPath) {
        File logFile = new File(logDirPath);
        File[] files = logFile.listFiles();
        if (files != null) {
            // The limit is the larger of 15 MiB and the configured cache maximum, so a smaller
            // configured value has no effect.
            int size = Math.max(15 * 1024 * 1024 , XmLogger.getConfig().getCacheMax());
            if (filesSize(files) > size) {
                // Example: 12 files over the limit gives ceil(4.8) = 5. After sorting oldest
                // first, the 5 oldest regular files are deleted whatever their size; directories
                // among them are skipped but still count toward the 5.
                int count = (int) (Math.ceil(files.length * 0.4));
                Arrays.sort(files, new FileLastModifiedSort());
                long clearSize = 0;
                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        clearSize += file.length();
                        file.delete();
                    }
                }
                // 存储空间超出清理
                XmLogger.syncLog(XmLogger.Builder.buildLog("ctrace", "xlog_localClean")
                        .putInt("trigger", 1)
                        .putString("length", clearSize + ""));
            }
        }
    }

    /**
     * Sums the lengths of regular files only; directories add nothing.
     */
    public static int filesSize(File[] files) {
        int totalLength = 0;
        for (int j = 0; j < files.length; j++) {
            File file = files[j];
            if (file.isFile()) {
                totalLength += file.length();
            }
        }
        return totalLength;
    }





    /**
     * Sorts ascending by last-modified time. On equal times, a longer first file sorts before the
     * shorter one.
     */
    static class FileLastModifiedSort implements Comparator<File> {

        @Override
        public int compare(File file, File file2) {
            if (file.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file.lastModified() == file2.lastModified()) {
                if (file.length() > file2.length()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }
    }


}

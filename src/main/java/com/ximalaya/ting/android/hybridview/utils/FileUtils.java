/*
 * Static helpers that copy, delete and read files, and report free and total space on the internal
 * data partition and on mounted external storage. copyFiles walks a source tree recursively: it
 * clears whatever sits at each target path and hands single files to copy. deleteFile removes a
 * tree depth first, so each directory is empty before its own delete. The read helpers return null
 * for missing paths, directories and IOExceptions instead of throwing.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils implements NoProguard {

    /**
     * copy多个文件
     *
     * @param srcFile 备拷贝文件
     * @param dstFile 最终拷贝的目标文件
     */
    public static boolean copyFiles(File srcFile, File dstFile) throws IOException {

        boolean isSuccess = true;
        // Set when the target directory already existed, so a failed merge into it never deletes
        // content that was there before.
        boolean isFolder = false;

        try {

            // A missing source, or a null source or target, is treated as a caller error and
            // throws rather than returning false.
            if (srcFile == null || dstFile == null || !srcFile.exists()) {
                throw new IllegalArgumentException();
            }

            if (srcFile.isDirectory()) {
                /*
                 * 源是个目录
                 */
                if (dstFile.exists() && !dstFile.isDirectory()) {
                    /*
                     * 目标位置已经存在但是不是目录，删除目标
                     */
                    deleteFile(dstFile);
                }

                // Missing directories in the target path are created. An existing directory is
                // copied into, so files already in it but absent from the source remain.
                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                } else {
                    isFolder = true;
                }
                /*
                 * 这里是个递归
                 */
                File[] fileList = srcFile.listFiles();
                // Each child keeps its name under the target, so copying directory a that holds
                // b/c.txt to d gives d/b/c.txt. The first child that reports false stops the loop.
                for (File temp : fileList) {
                    isSuccess = copyFiles(temp, new File(dstFile, temp.getName()));
                    if (!isSuccess) {
                        return false;
                    }
                }
                return true;
            }

            // Whatever is at the target, a file or a whole directory tree, is removed first.
            // Parent directories and an empty file are then created, so copy always writes to a
            // fresh regular file.
            deleteFile(dstFile);
            dstFile.getParentFile().mkdirs();
            dstFile.createNewFile();
            isSuccess = copy(srcFile, dstFile);

            return isSuccess;

        } finally {
            // Cleanup runs only when the result is false and the target was not a directory that
            // existed beforehand.
            if (!isFolder && !isSuccess && dstFile.exists()) {
                deleteFile(dstFile);
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     */
    public static boolean copy(File srcFile, File dstFile) throws IOException {
        // Both paths must be non-null and neither may be an existing directory. A missing target
        // file is fine because FileOutputStream creates it.
        if (srcFile == null || dstFile == null || srcFile.isDirectory() || dstFile.isDirectory()) {
            throw new IllegalArgumentException();
        }

        DataInputStream input = null;
        DataOutputStream output = null;
        try {
            input = new DataInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
            // The source goes into one array sized by available() and is written in a single call,
            // so memory use grows with file size.
            byte[] data = new byte[input.available()];
            input.read(data);
            output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dstFile)));
            output.write(data);
            output.close();
            return true;
        } finally {
            // Both streams are closed here on success and on failure; the output is also closed
            // above so that an error while flushing the buffered bytes to disk is reported.
            StreamUtils.closeQuietly(input);
            StreamUtils.closeQuietly(output);
        }
    }

    /**
     * 删除文件或目录
     *
     * @param file 删除的文件或目录
     */
    public static void deleteFile(File file) {
        if ((null == file) || (!file.exists())) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        // An empty directory, or one whose listing returns null, is deleted straight away.
        String[] paths = file.list();
        if ((null == paths) || (paths.length == 0)) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files == null) {
            file.delete();
            return;
        }
        // Children go first because File.delete cannot remove a directory that still has entries.
        for (int i = 0; i < files.length; i++) {
            deleteFile(files[i]);
            files[i].delete();
        }

        /*
         * 如果文件仍然存在执行删除操作
         */
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 以字节数组读取文件内容
     */
    public static byte[] readAsBytes(File file) {
        // Stays null when the file is missing, is a directory, or reading throws, so callers must
        // check for null rather than catch.
        byte[] bytes = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                bytes = StreamUtils.copyStreamToByteArray(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }
        }
        return bytes;
    }


    /**
     * 以string读取文件内容
     */
    public static String readAsString(File file) {
        String bytes = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                bytes = StreamUtils.copyStreamToString(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }
        }
        return bytes;
    }


    /**
     * 判断外存是否可用（是否已挂载）
     */
    public static boolean externalMemoryAvailable() {
        // Only the fully mounted state counts; read-only mounts and removed media give false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机内部空闲空间的大小
     *
     * @return 返回值为byte
     */
    public static long getAvailableInternalMemorySize() {
        // The result is block size times the blocks available, multiplied as longs, in bytes. For
        // example, 4096-byte blocks with 250000 free give 1024000000.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取手机内部总的存储控件大小
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取手机外存（如SDcard）剩余空间大小
     *
     * @return 返回值为long型获取失败返回0
     */
    public static long getAvailableExternalMemorySize() {
        // When external storage is not mounted the method returns 0 without querying StatFs.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 获取手机外存（如SDcard）总的存储空间大小
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 判断文件是否存在
     * @param filePath 文件全路径
     * @return 结果
     */
    public static boolean fileIsExist(String filePath) {
        // A null or empty path gives false without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // Directories give false because isFile is checked, so only an existing regular file
        // counts.
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }
}

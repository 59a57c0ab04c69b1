/*
 * Copies directory trees and single files, deletes files or whole trees, and checks whether a path
 * exists. copyDir checks the source, creates the destination and walks the entries. It hands each
 * file to copyFileOrThrow and recurses into each subdirectory, passing the overwrite flag down
 * every level. copyFile streams bytes the same way but logs and swallows errors instead of
 * throwing. deleteDir removes children depth-first before their directory.
 */
package com.ximalaya.ting.android.xmccmanager.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件管理类
 */
public class XMFileUtils {
    public static final String TAG = XMFileUtils.class.getSimpleName();

    /**
     * 拷贝文件夹 srcDir 待拷贝的文件夹 descDir 目标地址
     */
    public static void copyDir(String srcDir, String descDir) throws Exception {
        /**
         * isOverwrite 是否覆写已经存在的文件
         */
        copyDir(srcDir, descDir, true);
    }

    /**
     * 拷贝文件夹 srcDir 待拷贝的文件夹 descDir 目标地址 isOverwrite 是否覆写已经存在的文件
     */
    public static void copyDir(String srcDir, String descDir, boolean isOverwrite) throws Exception {
        File srcFile = new File(srcDir);
        File descFile = new File(descDir);
        if (!srcFile.exists()) {
            throw new Exception("待拷贝的文件夹不存在..." + srcFile.getAbsolutePath());
        }
        // 如果不是文件夹
        if (!srcFile.isDirectory()) {
            throw new Exception("待拷贝的文件不是目录..." + srcFile.getAbsolutePath());
        }
        // A missing destination, including its parents, is created; a failed mkdirs is not
        // checked, so the copy then fails and throws at the first file.
        if (!descFile.exists()) {
            descFile.mkdirs();
        }
        // listFiles can return null, for example on an I/O error; the loop guard then treats the
        // directory as empty.
        File[] fileList = srcFile.listFiles();
        for (int i = 0; fileList != null && i < fileList.length; i++) {
            if (fileList[i].isFile()) {
                // The target path joins descDir, the separator and the entry name, so descDir
                // "/a/b" and file "x.png" give "/a/b/x.png".
                copyFileOrThrow(fileList[i], new File(descDir + File.separator + fileList[i].getName()), isOverwrite);
            } else if (fileList[i].isDirectory()) {
                // Entries that are neither a regular file nor a directory match neither branch and
                // are skipped.
                copyDir(srcDir + File.separator + fileList[i].getName(),
                        descDir + File.separator + fileList[i].getName(), isOverwrite);
            }
        }
    }

    /**
     * Throwing variant used by copyDir, so the first failed file aborts the rest of the directory
     * copy. The target is logged before the overwrite check, so skipped files are logged too.
     */
    private static void copyFileOrThrow(File srcFile, File targetFile, boolean isOverwrite) throws IOException {
        Log.d(TAG, "复制文件到 " + targetFile.getAbsolutePath());
        if (!isOverwrite && targetFile.exists()) {
            return;
        }
        // The nested try/finally closes the input stream even if opening the output stream throws.
        BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(srcFile));
        try {
            BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            try {
                // An 8192-byte buffer; read returns -1 at end of stream, which ends the loop. A
                // 20000-byte file is read as 8192, 8192 and 3616 bytes.
                byte[] b = new byte[1024 * 8];
                int len;
                while ((len = inBuff.read(b)) > 0) {
                    outBuff.write(b, 0, len);
                }
                outBuff.flush();
            } finally {
                outBuff.close();
            }
        } finally {
            inBuff.close();
        }
    }

    /**
     * 拷贝单个文件 srcFile 文件 targetFile 目标文件
     */
    public static void copyFile(File srcFile, File targetFile) {
        copyFile(srcFile, targetFile, true);
    }

    /**
     * 拷贝单个文件* srcFile 源文件 targetFile 目标文件 isOverwrite 是否覆写已经存在的文件*/
    public static void copyFile(File srcFile, File targetFile, boolean isOverwrite) {
        Log.d(TAG, "复制文件到 " + targetFile.getAbsolutePath());
        if (isOverwrite || !targetFile.exists()) {
            BufferedInputStream inBuff = null;
            BufferedOutputStream outBuff = null;
            try {
                inBuff = new BufferedInputStream(new FileInputStream(srcFile));
                outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
                // 缓冲数组
                byte[] b = new byte[1024 * 8];
                int len;
                while ((len = inBuff.read(b)) > 0) {
                    outBuff.write(b, 0, len);
                }
                outBuff.flush();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "not found", e);
            } catch (IOException ioe) {
                Log.e(TAG, "io error", ioe);
            } finally {
                // Each close has its own try, so a failure closing the output still lets the input
                // close.
                if (outBuff != null) {
                    try {
                        outBuff.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close stream fail", e);
                    }
                }
                if (inBuff != null) {
                    try {
                        inBuff.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close stream fail", e);
                    }
                }
            }
        } else {
            Log.d("debug", "目标文件已存在，不覆盖");
        }
    }

    /**
     * 删除文件或目录
     */
    public static void deleteDir(String pPath) {
        try {
            File dirFile = new File(pPath);
            if (dirFile.isDirectory()) {
                String[] fileList = dirFile.list();
                if (fileList.length > 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        deleteDir(dirFile.getPath() + "/" + fileList[i]);
                    }
                }
                // The delete result is not checked; if a child could not be removed, the directory
                // stays.
                dirFile.delete();
            } else {
                dirFile.delete();
            }
        } catch (Exception e) {
            Log.d(TAG, "删除文件异常 " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 只检测目录或文件是否存在，不做创建
     *
     * @param path 文件或目录的路径
     * @return true 存在，false不存在
     */
    public static boolean isFileExist(String path) {
        // Stays false if the File constructor or exists throws.
        boolean result = false;
        try {
            File file = new File(path);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除文件
     *
     * @param path 文件或目录的路径
     * @return true 成功，false失败
     */
    public static boolean deleteFile(String path) {
        // File.delete removes a file or an empty directory only, so a non-empty directory gives
        // false.
        boolean result = false;
        try {
            File file = new File(path);
            result = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

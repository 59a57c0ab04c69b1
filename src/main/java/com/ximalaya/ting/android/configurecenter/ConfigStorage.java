/*
 * Static helpers for the configuration store: plain files under the app's files directory and a
 * SharedPreferences file named "configure_data". initFilesDir must run before the file helpers;
 * until then fileExists returns false, readFile and writeFile return null and deleteFile does
 * nothing. File errors are printed and reported as null, not thrown.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ConfigStorage {
    final static int prefsMode;

    static {
        prefsMode = Context.MODE_MULTI_PROCESS;
    }

    static String filesDir;

    static void initFilesDir(Context context) {
        // Holds the absolute path that every file helper resolves names against.
        filesDir = context.getFilesDir().getAbsolutePath();
    }

    static boolean fileExists(String fileName) {
        if (filesDir == null) {
            return false;
        }
        File cfg = new File(filesDir, fileName);
        return cfg.exists() && cfg.isFile();
    }

    /**
     * Null or empty content writes nothing, returns null and leaves any existing file in place;
     * otherwise the whole file is overwritten with the string in the platform default charset, and
     * a File for the path is returned.
     */
    static File writeFile(String fileName, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (filesDir == null) {
            return null;
        }
        FileOutputStream cfgOutputStream = null;
        try {
            File cfgFile = new File(filesDir, fileName);
            cfgOutputStream = new FileOutputStream(cfgFile);
            cfgOutputStream.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cfgOutputStream != null) {
                try {
                    cfgOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new File(filesDir, fileName);
    }

    /**
     * A missing file and an empty file both give null, so callers need only a null check; bytes
     * are decoded with the platform default charset.
     */
    static String readFile(String fileName) {
        if (filesDir == null) {
            return null;
        }
        File cfg = new File(filesDir, fileName);
        if (!cfg.exists() || !cfg.isFile()) {
            return null;
        }
        String content;
        byte[] bytes = readBytes(cfg);
        if (bytes == null || bytes.length == 0) {
            return null;
        } else {
            content = new String(bytes);
        }

        if (!TextUtils.isEmpty(content)) {
            return content;
        } else {
            return null;
        }
    }

    /**
     * The buffer is sized from the channel before reading, and the loop stops when read returns 0
     * or -1; the int cast caps the size that can be read. Any IOException gives null.
     */
    public static byte[] readBytes(File file) {
        if (file == null) {
            return null;
        }
        FileInputStream cfgInputStream = null;
        FileChannel fc = null;
        try {

            cfgInputStream = new FileInputStream(file);
            fc = cfgInputStream.getChannel();
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            //循环读取
            while (fc.read(bb) > 0) {
            }
            return bb.array();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cfgInputStream != null) {
                try {
                    cfgInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    static void deleteFile(String fileName) {
        if (filesDir == null || fileName == null) {
            return;
        }
        File cfg = new File(filesDir, fileName);

        // Missing files and directories are skipped; the result of delete is not checked.
        if (!cfg.exists() || !cfg.isFile()) {
            return;
        }
        cfg.delete();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("configure_data", prefsMode);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }

        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * A null context, null key or missing entry gives the empty string, never null, which is why
     * readCachedConfig tests with TextUtils.isEmpty.
     */
    public static String getString(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }

        return getPrefs(context).getString(key, "");
    }

    public static void removeKey(final Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    public static void putLong(final Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(final Context context, String key) {
        // Returns 0 when the key is absent.
        return getPrefs(context).getLong(key, 0);
    }
}

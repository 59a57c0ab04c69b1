/*
 * Device and file checks for the player: the ABI tests scan every ABI the device lists, not only
 * the preferred one, and a file helper creates missing paths.
 */
package com.ximalaya.ting.android.player;

import android.os.Build;

import java.io.File;
import java.io.IOException;

public class PlayerUtil {
    public static boolean isX86Arch() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // The prefix covers both x86 and x86_64.
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on armeabi-v7a and arm64 devices.
     */
    public static boolean isArmV7Plus() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Plain armeabi is left out; arm64-v8a matches through its prefix.
            if (abi.equals("armeabi-v7a") || abi.startsWith("arm64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the file at path, creating it and its folders when missing.
     */
    public static File fileIsExistCreate(String path) {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Creation errors are not passed on: the File is returned even when it could not be
            // made, so callers check exists().
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}

/*
 * Computes MD5 digests of a byte array or of a file's contents and renders them as lowercase
 * hexadecimal, 32 characters for the 16-byte digest. Any failure returns null instead of throwing.
 */
package com.ximalaya.ting.android.hybridview.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Tool {
    public static String md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();

            digest.update(data);

            return byteArrayToHexString(digest.digest());

        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(File file) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();

            FileInputStream in = new FileInputStream(file);

            byte[] buffer = new byte[4096];
            int len;
            // The file is hashed in 4096-byte chunks, so memory use stays fixed whatever the file
            // size.
            while ((len = in.read(buffer, 0, 4096)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            return byteArrayToHexString(digest.digest());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static String byteArrayToHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            stringBuilder.append(byteToHexString(data[i]));
        }

        return stringBuilder.toString();
    }

    private static String byteToHexString(byte data) {
        String[] digit = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

        // Java bytes are signed, so adding 256 maps -1 to 255. 255 then splits into 15 and 15,
        // giving ff, and 10 gives 0a, so every byte takes two characters.
        int num = data;
        if (num < 0)
            num += 256;

        int temp = num % 16;
        num /= 16;

        return digit[num] + digit[temp];
    }
}

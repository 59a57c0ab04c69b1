/*
 * Reads a whole file, or a whole stream, into a byte array. I/O errors are logged or swallowed,
 * and null is returned instead of an exception.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class IoUtils {

    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        FileChannel channel = null;
        try {
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            // The buffer is sized to the file length at open time. read returns 0 once the buffer
            // is full and -1 at end of file; either ends the loop.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
            while (channel.read(byteBuffer) > 0) {
                // do nothing
            }
            // The buffer's backing array is returned whole. On an I/O error, bytes stays null.
            bytes = byteBuffer.array();
        } catch (IOException e) {
            TraceUtils.logError(e);
        } finally {
            if (null != channel) {
                try {
                    channel.close();
                } catch (IOException e) {
                    TraceUtils.logError(e);
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    TraceUtils.logError(e);
                }
            }
        }
        return bytes;
    }


    /**
     * The stream is closed only after a full read. A read failure returns null without rethrowing.
     */
    public static byte[] readStreamBytes(InputStream is) {
        if (is == null) {
            return null;
        }
        byte[] contents = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int numRead = 0;
            byte[] buf = new byte[8192];
            while ((numRead = is.read(buf, 0, 8192)) != -1) {
                baos.write(buf, 0, numRead);
            }
            baos.flush();
            is.close();
            contents = baos.toByteArray();
            return contents;
        } catch (IOException e) {

        }
        return contents;

    }

}

package com.ximalaya.ting.android.hybridview.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO相关的工具类
 */
public class IOUtil {

    public static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * 复制流, 该函数不会关闭任何流(包括InputStream和OutputStream)
     *
     * @param in  输入流
     * @param out 输出流
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the caller owns both.
        copyStream(in, out, DEFAULT_BUFFER_SIZE);
    }

    /**
     * 复制流, 该函数不会关闭任何流(包括InputStream和OutputStream)
     *
     * @param in         输入流
     * @param out        输出流
     * @param bufferSize 所使用的字节数组的大小
     */
    public static void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int count;
        // Copies until end of stream; a read of 0 bytes simply loops again.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * 复制流, 该函数不会关闭任何流(包括InputStream和OutputStream)
     *
     * @param in     输入流
     * @param out    输出流
     * @param buffer 缓冲字节数组
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        // A null buffer falls back to a freshly allocated default-size buffer.
        if (buffer == null) {
            copyStream(in, out);
            return;
        }

        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * 复制流为字节数组
     *
     * @param in 输入流
     * @return 输入流中的字节数组
     * @throws IOException
     */
    public static byte[] copyStreamToByteArray(InputStream in) throws IOException {
        // available() is only a sizing hint; the stream is still read to the end, so a short hint
        // just makes the buffer grow.
        return copyStreamToByteArray(in, in.available());
    }

    /**
     * 复制流为字节数组
     *
     * @param in       输入流
     * @param sizeHint 输入流中数据的长度
     * @return 输入流中的字节数组
     * @throws IOException
     */
    public static byte[] copyStreamToByteArray(InputStream in, int sizeHint) throws IOException {
        // A negative hint is clamped to 0 because ByteArrayOutputStream rejects negative sizes.
        OptimizedByteArrayOutputStream out = new OptimizedByteArrayOutputStream(Math.max(0, sizeHint));
        copyStream(in, out);
        return out.toByteArray();
    }

    /**
     * 复制流为字符串
     *
     * @param in 输入流
     * @return 输入流中的字符串
     * @throws IOException
     */
    public static String copyStreamToString(InputStream in) throws IOException {
        return copyStreamToString(in, in.available(), "UTF-8");
    }

    /**
     * 复制流为字符串
     *
     * @param in          输入流
     * @param sizeHint    输入流中数据的长度
     * @param charsetName 字符编码
     * @return 输入流中的字符串
     * @throws IOException
     */
    public static String copyStreamToString(InputStream in, int sizeHint, String charsetName) throws IOException {
        OptimizedByteArrayOutputStream out = new OptimizedByteArrayOutputStream(Math.max(0, sizeHint));
        // A hint of 0 or less would give an empty read buffer, so the default size is used
        // instead.
        copyStream(in, out, sizeHint <= 0 ? DEFAULT_BUFFER_SIZE : sizeHint);
        // Decodes straight from the internal buffer, limited to size(), which avoids copying the
        // bytes a second time.
        return new String(out.getBuffer(), 0, out.size(), charsetName);
    }

    /**
     * 关闭流
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore it
            }
        }
    }

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static class OptimizedByteArrayOutputStream extends ByteArrayOutputStream {

        public OptimizedByteArrayOutputStream(int initialSize) {
            super(initialSize);
        }

        @Override
        public synchronized byte[] toByteArray() {
            // When the buffer is exactly full its own array is returned without copying, so a
            // caller that changes the result also changes this stream's contents.
            if (count == buf.length) {
                return buf;
            }
            return super.toByteArray();
        }

        public byte[] getBuffer() {
            return buf;
        }
    }
}

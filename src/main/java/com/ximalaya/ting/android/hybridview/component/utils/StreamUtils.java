/*
 * Copies bytes from input streams into output streams, byte arrays or strings through one
 * read/write loop, and closes resources while ignoring failures. The byte-array and string helpers
 * size an OptimizedByteArrayOutputStream from a size hint, usually in.available(), so that when
 * the hint matches the real length the result can be returned without a final copy.
 */
package com.ximalaya.ting.android.hybridview.component.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static final int DEFAULT_BUFFER_SIZE = 8192;
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Exposes the inherited buf field so callers can read the written bytes in place.
     */
    public static class OptimizedByteArrayOutputStream extends ByteArrayOutputStream {
        public OptimizedByteArrayOutputStream(int size) {
            super(size);
        }

        @Override
        public synchronized byte[] toByteArray() {
            // When the buffer is exactly full, the internal array itself is returned instead of a
            // copy. For example, a hint of 100 with 100 bytes read returns buf directly, and an
            // empty stream with hint 0 returns the zero-length buf.
            if (count == buf.length) return buf;
            return super.toByteArray();
        }

        public byte[] getBuffer() {
            return buf;
        }
    }

    public static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        copyStream(in, out, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads until read() returns -1 and writes exactly the count read each time. Neither stream is
     * closed here.
     */
    public static void copyStream(final InputStream in, final OutputStream out,
            int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        int count;
        while ((count = in.read(buf)) != -1) {
            out.write(buf, 0, count);
        }
    }

    /**
     * A null buffer falls back to a fresh DEFAULT_BUFFER_SIZE buffer.
     */
    public static void copyStream(final InputStream in, final OutputStream out,
            final byte[] buf) throws IOException {
        if (buf != null) {
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } else {
            copyStream(in, out);
        }
    }

    public static byte[] copyStreamToByteArray(InputStream in) throws IOException {
        // available() is only a sizing hint. The stream is still read to its end, and the array
        // grows if the hint was low.
        return copyStreamToByteArray(in, in.available());
    }

    public static byte[] copyStreamToByteArray(InputStream in, int initialSize) throws IOException {
        OutputStream out = new OptimizedByteArrayOutputStream(Math.max(0, initialSize));
        copyStream(in, out);
        return ((OptimizedByteArrayOutputStream)out).toByteArray();
    }

    public static String copyStreamToString(InputStream in) throws IOException {
        return copyStreamToString(in, in.available(), "UTF-8");
    }

    public static String copyStreamToString(InputStream in, int initialSize, String charsetName) throws IOException {
        OptimizedByteArrayOutputStream out = new OptimizedByteArrayOutputStream(Math.max(0, initialSize));
        // A non-positive hint gives the default 8192-byte read buffer. Otherwise the read buffer
        // matches the hint.
        copyStream(in, out, initialSize <= 0 ? DEFAULT_BUFFER_SIZE : initialSize);
        // Decodes straight from the internal buffer, limited to size(), so no intermediate byte
        // array is made.
        return new String(out.getBuffer(), 0, out.size(), charsetName);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

}

/*
 * Used by EncryptDataStore on read. The constructor drains and closes the source, restores the
 * bytes with ByteXor, and keeps them in a ByteArrayInputStream. Every read, skip, mark and reset
 * then goes to that in-memory copy.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读入整个流并用 ByteXor 解码后从内存读取
 */
class DecryptInputStream extends InputStream {

    private ByteArrayInputStream buffer;

    /**
     * The whole file is held in memory before the first read, and any IOException while draining
     * propagates from the constructor. An empty source gives an empty buffer, so the first read()
     * returns -1.
     */
    public DecryptInputStream(InputStream in) throws IOException {
        byte[] raw = readAll(in);
        ByteXor.xor(raw);
        buffer = new ByteArrayInputStream(raw);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The finally block closes the
     * BufferedInputStream, which also closes the source stream.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(in);
            byte tmp[] = new byte[1024];
            int len;
            while (-1 != (len = bufferedInputStream.read(tmp, 0, 1024))) {
                os.write(tmp, 0, len);
            }
            return os.toByteArray();
        } finally {
            try {
                bufferedInputStream.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    @Override
    public int read() throws IOException {
        return buffer.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.buffer.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return this.buffer.read(buffer, byteOffset, byteCount);
    }

    /**
     * Following ByteArrayInputStream, this returns to the last mark, or to position 0 if no mark
     * was set.
     */
    @Override
    public synchronized void reset() throws IOException {
        buffer.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return buffer.skip(byteCount);
    }

    @Override
    public int available() throws IOException {
        return buffer.available();
    }

    @Override
    public boolean markSupported() {
        return buffer.markSupported();
    }

    @Override
    public synchronized void mark(int readLimit) {
        buffer.mark(readLimit);
    }

    /**
     * This is a no-op, because the source was already closed in readAll and the byte buffer holds
     * no system resource.
     */
    @Override
    public void close() throws IOException {
        // ignore
    }
}

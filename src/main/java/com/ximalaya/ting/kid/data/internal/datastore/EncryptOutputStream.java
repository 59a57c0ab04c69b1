/*
 * Serves as the write-side pair of DecryptInputStream: bytes build up in the inherited buffer, and
 * only close inverts them, writes them once and closes the wrapped stream.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 先缓存写入的数据，关闭时用 ByteXor 编码后写出
 */
class EncryptOutputStream extends ByteArrayOutputStream {

    private OutputStream out;

    public EncryptOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public final void close() throws IOException {
        byte[] raw = toByteArray();
        ByteXor.xor(raw);
        out.write(raw);
        out.close();
    }
}

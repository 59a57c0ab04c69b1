/*
 * XOR with an all-ones value inverts every bit of each byte in place, so applying it twice
 * restores the data.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

class ByteXor {

    public static void xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ 0xffffffff);
        }
    }
}

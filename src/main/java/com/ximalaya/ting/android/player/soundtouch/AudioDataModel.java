/*
 * Holds a byte buffer and sizeInBytes, the count of bytes in use, which starts at 0 for a newly
 * allocated buffer.
 */
package com.ximalaya.ting.android.player.soundtouch;

public class AudioDataModel {
    public byte[] data;
    public int sizeInBytes = 0;

    public AudioDataModel(int bufLen) {
        data = new byte[bufLen];
    }

    public AudioDataModel(byte[] data, int sizeInBytes) {
        this.data = data;
        this.sizeInBytes = sizeInBytes;
    }
}

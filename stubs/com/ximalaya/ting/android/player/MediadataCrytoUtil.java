// Stand-in for the app's audio-file cipher (its key is not in the tree): the head of a downloaded .x2m file is XORed with the fixed own key 0x5A.
package com.ximalaya.ting.android.player;

public class MediadataCrytoUtil {
    /** Bytes at the head of a file that are enciphered. */
    public static final int ENCRYPT_DATA_LENGTH = 1024;
    private static final byte KEY = 0x5A;
    private static final MediadataCrytoUtil sInstance = new MediadataCrytoUtil();

    public static MediadataCrytoUtil getInstance() {
        return sInstance;
    }

    public byte[] decryptData(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY);
        }
        return out;
    }
}

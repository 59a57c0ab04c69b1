/*
 * Wraps a native library that transforms byte arrays. The static block tries to load it once and
 * stores the result in loadSoIsSuccess; after a failed load, processBytes returns its input and
 * release does nothing. The single shared instance keeps the handle that init returns and passes
 * it to each native call, and the static release frees that handle and drops the instance.
 */
package com.ximalaya.ting.android.player.soundbalance;

public class SoundBalance {

    private static SoundBalance mSoundBalance;

    private long soundBalanceInC = 0;

    public static boolean loadSoIsSuccess;

    static {
        try {
            System.loadLibrary("soundbalance");
            loadSoIsSuccess = true;
        } catch (Throwable e) {
            e.printStackTrace();
            loadSoIsSuccess = false;
        }
    }

    private SoundBalance() {
        if (loadSoIsSuccess) {
            soundBalanceInC = init();
        }
    }

    public static SoundBalance getInstance() {
        if (mSoundBalance == null) {
            synchronized (SoundBalance.class) {
                if (mSoundBalance == null) {
                    mSoundBalance = new SoundBalance();
                }
            }
        }
        return mSoundBalance;
    }

    public synchronized byte[] processBytes(byte[] bytes) {

        if (!loadSoIsSuccess) {
            return bytes;
        }
        // A handle of 0 means there is no native state, as when a caller kept this instance across
        // release(), so a fresh handle is made before use.
        if (soundBalanceInC == 0) {
            soundBalanceInC = init();
        }
        if (bytes == null) {
            return null;
        }
        byte[] result = processBytes(soundBalanceInC, bytes, bytes.length);
        // A null native result falls back to the input, so null comes back only for null input.
        if (result == null) {
            result = bytes;
        }
        return result;
    }


    public synchronized static void release() {
        if (!loadSoIsSuccess) {
            return;
        }
        if (mSoundBalance != null) {
            // Takes the same monitor as the synchronized processBytes, so the handle is never
            // freed while a call is using it.
            synchronized (mSoundBalance) {
                mSoundBalance.release(mSoundBalance.soundBalanceInC);
                mSoundBalance.soundBalanceInC = 0;
            }
            mSoundBalance = null;
        }
    }

    public final native long init();

    public final native void release(long ptr);

    public final native byte[] processBytes(long ptr, byte[] input, int size);
}

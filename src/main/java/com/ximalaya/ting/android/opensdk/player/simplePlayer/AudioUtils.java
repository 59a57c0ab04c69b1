/*
 * Reports the music stream's volume as a fraction of its maximum, rounded to two decimal places;
 * if reading the volume fails, the fallback of 0.5 is returned instead.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

public class AudioUtils {
    private static final String TAG = "AudioUtils";

    public static float getMusicVolume(Context context) {
        // Returned unchanged if the audio manager lookup or either volume read throws.
        float volume = 0.5f;
        try {
            AudioManager mAudioManager = SystemServiceUtils.getAudioManager(context);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = currentVolume / (float) maxVolume;
            // Rounds to hundredths: 7 of 15 gives 0.4666..., scaled to 46.67, rounded to 47, so
            // 0.47.
            volume = Math.round(volume * 100f) / 100f;
            try {
                Log.i(TAG, "getMusicVolume curVolume=" + currentVolume + ";maxVolume=" + maxVolume + "；volume="+volume);
            } catch (Exception e) {
                Log.w(TAG, "getMusicVolume context: " + context + ", error", e);
            }
        } catch (Exception e) {
            Log.w(TAG, "getMusicVolume context: " + context + ", error", e);
        }
        return volume;
    }
}

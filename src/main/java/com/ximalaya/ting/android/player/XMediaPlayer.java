/*
 * Groups the listener types one audio player calls back through; each callback receives the
 * XMediaplayerImpl that raised it, so one listener can serve several players and tell them apart.
 */
package com.ximalaya.ting.android.player;

/**
 * Listeners of an audio player: what it tells its owner while it prepares, plays and fails.
 */
public interface XMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(XMediaplayerImpl mp);
    }

    interface OnCompletionListener {
        void onCompletion(XMediaplayerImpl mp);
    }

    interface OnBufferingUpdateListener {
        /**
         * @param percent how much of the media is buffered, 0 to 100
         */
        void onBufferingUpdate(XMediaplayerImpl mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(XMediaplayerImpl mp);
    }

    interface OnPositionChangeListener {
        /**
         * @param position the play position in milliseconds
         */
        void onPositionChange(XMediaplayerImpl mp, int position);
    }

    interface OnInfoListener {
        boolean onInfo(XMediaplayerImpl mp, int what, int extra);
    }

    interface OnErrorListener {
        /**
         * Unlike onInfo, errors carry a text message besides the two codes.
         */
        boolean onError(XMediaplayerImpl mp, int what, int extra, String msg);
    }

    interface OnPlayDataOutputListener {
        /**
         * Receives a copy of each chunk of decoded PCM as it goes to the audio output.
         */
        void onPlayDataOutput(byte[] data);
    }
}

/*
 * Lists the calls the player makes to keep the system media controls in step: setup and release,
 * play state changes, sound preparation and switching, position, tempo and whether an ad is
 * playing.
 */
package com.ximalaya.ting.android.opensdk.player.mediacontrol;

/** The system's media controls (media session, media buttons), kept in step with the player. */
public interface IMediaControl {
    void initMediaControl();

    void release();

    void updateProcess(int position);

    void onSoundPrepared();

    void onSoundSwitch();

    void startPlay();

    void pausePlay();

    void stopPlay();

    void setTempo(float tempo);

    void setAdsPlayStatus(boolean isAdPlaying);
}

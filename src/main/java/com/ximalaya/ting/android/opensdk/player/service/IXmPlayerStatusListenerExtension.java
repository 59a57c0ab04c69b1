/*
 * Adds the four callbacks that IXmPlayerEventDispatcher also carries across processes, so one
 * object can hear the base events and these.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/** A player status listener that also hears how fetching the play url went and when an audition ends. */
public interface IXmPlayerStatusListenerExtension extends IXmPlayerStatusListener {
    void onRequestPlayUrlBegin();

    void onRequestPlayUrlSuccess();

    /**
     * The second argument is named apiServerUrl here and message in IXmPlayerEventDispatcher; in
     * both it is the String sent with the error code.
     */
    void onRequestPlayUrlError(int errorCode, String apiServerUrl);

    void onAudioAuditionOver(Track track);
}

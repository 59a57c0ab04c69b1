/*
 * Adds radio-specific history to PlayHistoryService, with its own callback, auto-sync switch and
 * pause/resume hooks.
 */
package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

public interface RadioHistoryService extends PlayHistoryService {

    void setHistoryCallback(HistoryCallback callback);

    void addRadioHistory(Radio radio);

    /**
     * Takes time before radioId, the reverse of updateProgress's id-first order.
     */
    void updateRadioProgress(long time, long radioId);

    void setRadioAutoSync(boolean autoSync);

    void pausePlayback();

    void resumePlayback();
}

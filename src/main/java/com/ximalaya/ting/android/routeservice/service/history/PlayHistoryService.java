/*
 * Service contract for a play history of tracks and radios. It covers counts, full and paged
 * reads, lookups by id, adding entries, progress updates, clearing and syncing. Observers register
 * and unregister through IXmDataChangedCallback.
 */
package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.util.List;

public interface PlayHistoryService extends IService {

    /**
     * 监听dataChange
     */
    void addDataChangedCallback(IXmDataChangedCallback dataChangedCallback);

    void removeDataChangedCallback(IXmDataChangedCallback dataChangedCallback);

    int getTrackPlayCount(long trackId);

    int getHistoryCount();

    List<HistoryModel> getAllHistory();

    Track getTrack(long trackId);

    List<HistoryModel> getHistoryPage(int pageId);

    Radio getRadio(long radioId);

    List<Radio> getAllRadios();

    void clearAll();

    /**
     * Progress is an int while ids are longs, so implementations receive at most
     * Integer.MAX_VALUE.
     */
    void updateProgress(long trackId, int progressMills);

    void addTrack(Track track);

    void addRadio(Radio radio);

    void sync();

    void setAutoSync(boolean autoSync);
}

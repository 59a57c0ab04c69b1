/*
 * Declares the calls the player makes back into the host. Some answer through an IDataCallBack;
 * others return at once, such as getChargeDownloadUrl.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;

import java.util.Map;

/** What the host app registers with CommonRequestForMain to answer the player's requests. */
public interface IPlayerRequestProvider {
    void updateTrackForPlay(Map<String, String> params, IDataCallBack<Track> callBack, Track track);

    void getTrackList(Map<String, String> params, IDataCallBack<CommonTrackList> callBack);

    String getChargeDownloadUrl(Track track);

    String getUseAgent();

    /**
     * Returns the Track directly, where the overload below delivers it through a callback.
     */
    Track getTrackInfo(long trackId);

    void getTrackInfo(long trackId, IDataCallBack<Track> callBack);

    void statDownLoadCDN(CdnCollectDataForPlay cdnCollectDataForPlay);
}

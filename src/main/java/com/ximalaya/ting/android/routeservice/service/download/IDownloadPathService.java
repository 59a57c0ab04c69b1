package com.ximalaya.ting.android.routeservice.service.download;

import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * Where a downloaded track is kept, so that playback can use the local file.
 */
public interface IDownloadPathService extends IService {

    /**
     * Local path of the track's download, or null when it is not downloaded.
     */
    String getDownloadPath(long trackId);
}

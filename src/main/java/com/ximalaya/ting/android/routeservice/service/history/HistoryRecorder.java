/*
 * Service contract for adding HistoryModel entries, with separate switches for recording and
 * syncing; as an IService, ServiceManager can create it.
 */
package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.routeservice.base.IService;

public interface HistoryRecorder extends IService {

    void addHistory(HistoryModel historyModel);

    void setSyncEnabled(boolean syncEnable);

    void setRecordingEnabled(boolean recordEnable);
}

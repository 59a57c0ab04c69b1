/*
 * Factory contract for statistics uploaders: newUploader picks an uploader from its type and data,
 * and setHandlerThread hands the factory a HandlerThread.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.os.HandlerThread;

/** Makes the uploader for a type of play statistics, or null for a type it does not know. */
public interface IPlayStatisticsUploaderFactory {
    IXmPlayStatisticUploader newUploader(int uploaderType, Object data);

    void setHandlerThread(HandlerThread handlerThread);
}

/*
 * Sends statistics for a finished upload through the configured UploadClient, and does nothing
 * when UploadManager has no config.
 */
package com.ximalaya.ting.android.upload.a;

import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.model.stat.MakeBlockStat;
import com.ximalaya.ting.android.upload.model.stat.MakeFileStat;

public class StatReporter {
    public static void reportStat(UploadResult uploadResult) {
        if (UploadManager.getUploadConfig() == null) {
            return;
        }
        UploadClient uploadClient = UploadManager.getUploadConfig().httpClient;

        // isFile picks both the format and the endpoint: a file result goes as MakeFileStat JSON
        // to the file stat URL, and a block result goes as MakeBlockStat map data to the block
        // stat URL.
        if (uploadResult.isFile) {
            uploadClient.postStat(MakeFileStat.parseResponse(uploadResult).getJsonString(), true);
        } else {
            uploadClient.postStat(MakeBlockStat.parseResponse(uploadResult).getMapData(), false);
        }
    }
}

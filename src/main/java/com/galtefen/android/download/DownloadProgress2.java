/*
 * Holds a mutable pair of byte counts for a download and turns them into a percentage by passing
 * both to FileDigest.calculatePercent.
 */
package com.galtefen.android.download;

import com.galtefen.android.download.digest.FileDigest;

/**
 * 下载进度
 */
public final class DownloadProgress2 {

    /**
     * 当前下载位置
     */
    public long current;

    /**
     * 总大小
     */
    public long total;

    /**
     * 当前下载进度
     */
    public final double getProgress() {
        // The result, and what happens when total is zero, both come from
        // FileDigest.calculatePercent.
        return FileDigest.calculatePercent(current, total);
    }

    public final void setCurrent(long current) {
        this.current = current;
    }

    public final void setTotal(long total) {
        this.total = total;
    }

}

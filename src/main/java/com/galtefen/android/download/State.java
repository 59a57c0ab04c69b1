package com.galtefen.android.download;

/**
 * 下载状态
 */
public enum State {
    /**
     * 等待下载
     */
    Waiting,
    /**
     * 已开始下载
     */
    Started,
    /**
     * 下载中
     */
    Downloading,
    /**
     * 下载取消
     */
    Canceled,
    /**
     * 下载失败
     */
    Failed,
    /**
     * 下载完成
     */
    Succeed

}

/*
 * Maps background-music data onto a TrackItem, copying id, play path and title, and storing the
 * duration in fileSize.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.track.TrackItem

/**
 * 背景音乐
 */
data class BgmWrapper(
    /**
     * 原始的音频 id
     */
    val sourceTrackId: Long,
    val title: String,
    /**
     * 播放地址
     */
    val playPath: String,
    /**
     * 时长
     */
    val duration: Long
) : Convertible<TrackItem> {

    override fun convert(): TrackItem {
        return TrackItem().apply {
            trackId = sourceTrackId
            filePath = this@BgmWrapper.playPath
            // Qualified, since inside apply a bare title names the TrackItem's own property.
            title = this@BgmWrapper.title
            fileSize = duration
        }
    }

}

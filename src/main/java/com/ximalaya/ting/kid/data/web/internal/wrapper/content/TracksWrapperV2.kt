/*
 * Converts one page of album audio into PagingData of Track, building PageInfo from the counters
 * and passing trackRecordList through BaseWrapper.bulkConvert. All Data fields default to zero or
 * empty.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.content

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.data.web.internal.wrapper.TrackWrapper
import com.ximalaya.ting.kid.domain.model.paging.PageInfo
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.track.Track

/**
 * 专辑内音频
 */
data class TracksWrapperV2(
    val msg: String = "",
    val ret: Long = 0L,
    val data: Data
) {
    data class Data(
        val currentPage: Int = 0,
        val pageSize: Int = 0,
        val totalSize: Long = 0L,
        val trackRecordList: List<TrackWrapper> = listOf()
    ) : Convertible<PagingData<Track>> {
        override fun convert(): PagingData<Track> {
            // totalSize is a Long but is passed on as an Int. toInt keeps only the low 32 bits, so
            // 3000000000 would arrive as -1294967296.
            val pageInfo = PageInfo(
                currentPage,
                totalSize.toInt(),
                pageSize
            )
            val data = BaseWrapper.bulkConvert(trackRecordList)
            return PagingData(pageInfo, data)
        }

    }
}

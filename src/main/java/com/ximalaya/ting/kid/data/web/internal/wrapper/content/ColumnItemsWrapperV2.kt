/*
 * Turns a paged column item response into PagingData of ColumnItem. Data.convert builds a PageInfo
 * from the three page counters, hands dataList to BaseWrapper.bulkConvert, then pairs both into
 * one PagingData. When dataList is omitted it defaults to an empty list, so the page has no items.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.content

import com.ximalaya.ting.kid.data.web.internal.wrapper.AlbumWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.column.ColumnItem
import com.ximalaya.ting.kid.domain.model.paging.PageInfo
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData

/**
 * 专栏音频实体类
 */
data class ColumnItemsWrapperV2(
    val ret: Int,
    val msg: String,
    val data: Data
) {
    data class Data(
        val currentPage: Int,
        val pageSize: Int,
        val totalSize: Int,
        val dataList: List<AlbumWrapper> = listOf()
    ): Convertible<PagingData<ColumnItem>> {
        override fun convert(): PagingData<ColumnItem> {
            // PageInfo receives totalSize second and pageSize third, which is not the order the
            // fields are declared in.
            val pageInfo = PageInfo(
                currentPage,
                totalSize,
                pageSize
            )

            val data = BaseWrapper.bulkConvert(dataList)
            return PagingData(pageInfo, data)
        }

    }
}

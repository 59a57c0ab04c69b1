/*
 * Wraps one list of items with paging info that only this class can read.
 */
package com.ximalaya.ting.kid.domain.model.common.paging

import com.ximalaya.ting.kid.domain.model.paging.PageInfo

data class PagingData<T>(
    private val pagingInfo: PageInfo,
    val data: List<T>,
)

/*
 * Maps a column group response into Columns. Data.convert pairs its name with the groups after
 * BaseWrapper.bulkConvert has converted them. Each ColumnWrapper becomes a Column from its id and
 * name. Every field except groupId has a default, so a default Data yields an empty name and no
 * groups.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.content

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.column.Column
import com.ximalaya.ting.kid.domain.model.column.Columns

/**
 *逻辑 专栏集合总入口
 */
data class ColumnsWrapperV2(
    val ret: Long = 0L,
    val data: Data = Data()
) {
    data class Data(
        val name: String = "",
        val groups: List<ColumnWrapper> = listOf()
    ):Convertible<Columns> {
        override fun convert(): Columns =
            Columns(name, BaseWrapper.bulkConvert(groups))

    }
    data class ColumnWrapper(
        val groupId: Long,
        val groupName: String = ""
    ):Convertible<Column> {
        override fun convert(): Column =
            Column(groupId, groupName)

    }

}

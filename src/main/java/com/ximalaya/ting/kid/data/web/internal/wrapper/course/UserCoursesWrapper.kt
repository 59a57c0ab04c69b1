/*
 * Turns a paged user-courses response into domain paging data. Data builds PagingData from its
 * page fields and hands its content list to BaseWrapper.bulkConvert, which converts each
 * UserCourseWrapper into a UserCourse. Default values let absent fields fall back to zero, empty
 * strings, an empty list or a default PriceInfo.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.paging.PageInfo
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.course.Category
import com.ximalaya.ting.kid.domain.model.course.UserCourse

/**
 * Only the nested Data implements Convertible, so msg and ret do not reach the converted result.
 */
data class UserCoursesWrapper(
    val msg: String = "",
    val ret: Long = 0L,
    val data: Data
) {
    data class Data(
        val pageNo: Int = 0,
        val pageSize: Int = 0,
        val totalSize: Long = 0L,
        val content: List<UserCourseWrapper> = emptyList()
    ) : Convertible<PagingData<UserCourse>> {
        override fun convert(): PagingData<UserCourse> {
            // PageInfo takes pageNo, then totalSize narrowed with toInt (which keeps only the low
            // 32 bits), then pageSize. An empty content list yields an empty item list.
            return PagingData(
                PageInfo(
                    pageNo,
                    totalSize.toInt(),
                    pageSize
                ),
                BaseWrapper.bulkConvert(content)
            )
        }
    }

    data class UserCourseWrapper(
        val courseId: Long = 0L,
        val albumId: Long = 0L,
        val title: String = "",
        val shortIntro: String = "",
        val planDays: Int = 0,
        val joinUserCount: Long = 0,
        val type: Int = 0,
        val studyUnitCount: Int = 0,
        val unitCount: Int = 0,
        val studyDays: Int = 0,
        val studyFinishStatus: Int = 0,
        val coverPath: String = "",
        val priceInfo: CoursesWrapper.PriceInfo = CoursesWrapper.PriceInfo(),
        val vipType: Int = 0,
        val subject: Category? = null,
        val tryoutStatus: Int = 0,
        val signType: Int = 0
    ) : Convertible<UserCourse> {
        override fun convert(): UserCourse {
            // ResId gets the fixed value 2, courseId, and albumId as groupId. tryoutStatus becomes
            // true only for 1, so 0 or 2 give false. priceInfo is converted through its own
            // convert.
            return UserCourse(
                ResId(2, courseId, groupId = albumId),
                title,
                shortIntro,
                coverPath,
                planDays,
                joinUserCount,
                priceInfo.convert(),
                vipType,
                subject,
                tryoutStatus == 1,
                type,
                studyUnitCount,
                unitCount,
                studyDays,
                studyFinishStatus,
                signType
            )
        }
    }
}

/*
 * Models a course-home response and turns its recommended part into domain objects. Data holds the
 * recommended page, the history list, the hot list and two display strings. RecommendList converts
 * to PagingData by converting each RecommendItem into a Course, and each item's PriceInfo becomes
 * a MarkerType inside that Course. The types share no state, so convert can be called in any
 * order.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.marker.MarkerType
import com.ximalaya.ting.kid.domain.model.paging.PageInfo
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.course.Category
import com.ximalaya.ting.kid.domain.model.course.Course

data class CoursesWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data
) {
    data class Data(
            val recommendList: RecommendList = RecommendList(),
            val babyHistoryList: List<UserCoursesWrapper.UserCourseWrapper> = listOf(),
            val recommendTitle: String = "",
            val courseHomePic: String = "",
            val hotCourseList: List<CourseHotItemWrapper> = listOf())

    data class RecommendList(
            val currentPage: Int = 0,
            val pageSize: Int = 0,
            val totalSize: Int = 0,
            val dataList: List<RecommendItem> = listOf()
    ) : Convertible<PagingData<Course>> {


        override fun convert(): PagingData<Course> {
            // PageInfo takes the total before the page size, so the arguments are passed in that
            // order rather than in field order.
            val pageInfo = PageInfo(currentPage, totalSize, pageSize)
            val list: List<Course> = BaseWrapper.bulkConvert(dataList)
            return PagingData(pageInfo, list)
        }
    }


    data class RecommendItem(
        val priceInfo: PriceInfo = PriceInfo(),
        val courseId: Long = 0,
        val albumId: Long = 0,
        val title: String = "",
        val shortIntro: String = "",
        val coverPath: String = "",
        val planDays: Int = 0,
        val joinUserCount: Long = 0,
        val vipType: Int = 0,
        val type: Int = 0,
        val studyUnitCount: Int = 0,
        val unitCount: Int = 0,
        val subject: Category? = null,
        val tryoutStatus: Int = 0,
        val signType: Int = 0
    ) : Convertible<Course> {
        override fun convert(): Course {
            // tryoutStatus becomes true only when it equals 1, so 0 and 2 both give false;
            // courseId goes into ResId as its id and albumId as its group id.
            return Course(
                ResId(2, id = courseId, groupId = albumId), title, shortIntro, coverPath,
                    planDays, joinUserCount, priceInfo.convert(), vipType,
                    subject, tryoutStatus == 1, type, studyUnitCount, unitCount, signType
                )
        }
    }

    data class PriceInfo(
        val rmbPrice: Long = 0,
        val vipRmbPrice: Long = 0
    ) : Convertible<MarkerType> {
        override fun convert(): MarkerType {
            // The returned object reads this PriceInfo's fields on each call, so an rmbPrice of
            // 990 gives getPrice() 990.
            return object : MarkerType {
                override fun getPrice(): Long = rmbPrice

                override fun getVipPrice(): Long = vipRmbPrice
            }
        }
    }
}

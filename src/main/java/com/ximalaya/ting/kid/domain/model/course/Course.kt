/*
 * Describes a course whose fields are all private and read only. The class itself is a MarkerType,
 * because every MarkerType member is forwarded to the product passed in. Subclasses such as
 * UserCourse send their values up through this constructor.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.marker.MarkerType

open class Course(
    private val resId: ResId,
    private val title: String,
    private val briefIntro: String,
    private val coverUrl: String,
    private val duration: Int,
    private val attendance: Long, // 人气
    private val product: MarkerType,

    private val courseType: Int, // 课程排序类型
    private val category: Category?,
    private val isFree: Boolean, // 是否免费
    private val lessonCount: Int, // 课次数量
    private val studyCount: Int,
    private val ratingCount: Int,
    private val sortIndex: Int, // 排序值
) : MarkerType by product {
    /**
     * Prints only the first seven fields; sorting, category and count fields are left out.
     */
    override fun toString(): String {
        return "Course(resId=$resId, title='$title', briefIntro='$briefIntro', " +
                "coverUrl='$coverUrl', duration=$duration, attendance=$attendance, " +
                "product=$product)"
    }
}

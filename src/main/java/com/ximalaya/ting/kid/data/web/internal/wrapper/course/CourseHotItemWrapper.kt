/*
 * Holds hot course entry fields, each defaulting to zero or empty, and copies them one-to-one into
 * a CourseHotItem.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.course.CourseHotItem

class CourseHotItemWrapper(
    val courseId: Long=0,
    val albumId: Long=0,
    val action: String="",
    val type: Int=0,
    val coverPath: String="",
    val location: Int=0,
    val title: String="",
    val showType: Int=0,
    val dataType: String="",
    val dataTypeId: Int=0) :Convertible<CourseHotItem> {

    override fun convert(): CourseHotItem {
        // Positional arguments: reordering same-typed fields on either side would compile yet
        // misassign values.
        return CourseHotItem(courseId, albumId, action, type, coverPath, location, title, showType, dataType, dataTypeId)
    }


}

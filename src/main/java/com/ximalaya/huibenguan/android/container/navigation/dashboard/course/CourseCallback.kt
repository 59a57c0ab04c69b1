/*
 * Callback pair notified when a course is shown and when it is hidden.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard.course

interface CourseCallback {
    fun onCourseShown()

    fun onCourseHidden()

}

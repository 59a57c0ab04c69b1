/*
 * Orders items by businessType using compareValues, so a null sorts first. Any item that is not a
 * HomePageCourseInfoBean throws ClassCastException.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import com.ximalaya.huibenguan.android.model.info.HomePageCourseInfoBean

class BusinessTypeComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((a as HomePageCourseInfoBean).businessType, (b as HomePageCourseInfoBean).businessType)

}

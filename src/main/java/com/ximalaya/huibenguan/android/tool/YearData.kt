/*
 * Year picker labels, index-to-year map and selected index.
 */
package com.ximalaya.huibenguan.android.tool

class YearData {
    var yearLabels: List<String>? = null
    var yearIndexMap: HashMap<Int, Int>? = null
    var selectedIndex: Int = -1
}

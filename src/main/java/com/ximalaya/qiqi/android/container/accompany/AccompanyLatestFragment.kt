/*
 * Adds nothing to AbstractAccompanyListFragment except its log tag and a section_number argument
 * of 1, which newInstance sets (the all-level fragment uses 2).
 */
package com.ximalaya.qiqi.android.container.accompany

import android.os.Bundle
import com.talreto.common.android.lib.util.bindBundle

class AccompanyLatestFragment : AbstractAccompanyListFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logTag = "AccompanyLatestFragment"
    }

    companion object {
        fun newInstance(): AccompanyLatestFragment =
            AccompanyLatestFragment().bindBundle {
                it.putInt("section_number", 1)
            }
    }
}

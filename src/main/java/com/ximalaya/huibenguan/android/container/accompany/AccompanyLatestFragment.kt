/*
 * List page variant with no extra UI. It only puts section_number 1 into its arguments and sets
 * its page name; all list behaviour comes from AbstractAccompanyListFragment.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.os.Bundle

import com.talreto.common.android.lib.util.bindBundle

class AccompanyLatestFragment : AbstractAccompanyListFragment() {

    companion object {
        fun newInstance(): AccompanyLatestFragment {
            return AccompanyLatestFragment().bindBundle {
                putInt("section_number", 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPageName("AccompanyLatestFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Hosts MineFragment and closes itself when a shared restart signal arrives. onCreate sets the
 * layout, places the fragment, and subscribes to StoreManager's restart signal with an observer
 * that is not tied to the activity's lifecycle. onDestroy removes that same observer instance,
 * which is why it is kept in a field.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.model.StoreManager

class MineActivity:BaseActivity() {

    /**
     * Kept so onDestroy can pass this exact instance to removeObserver. It is null before
     * subscribing and after cleanup.
     */
    private var reStartObserver: Observer<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        showMineFragment()
        reStartObserver = Observer<String> {
            // Only the exact string "reStart" finishes the activity. Any other value is ignored.
            if ("reStart" == it) {
                finishActivity()
            }
        }.apply {
            // observeForever keeps the observer registered whatever the lifecycle state, so it
            // also fires while the activity is stopped.
            StoreManager.reStartSignal().observeForever(this)
        }
    }

    /**
     * Reuses a MineFragment already registered under the class's simple name, as after recreation,
     * and creates a new one otherwise.
     */
    private fun showMineFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(MineFragment::class.java.simpleName)
        fragment = fragment?.let {
            it as MineFragment
        }?:MineFragment.newInstance()
        UtilActivity.addFragment(supportFragmentManager, fragment,R.id.contentFrame, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        reStartObserver?.let {
            StoreManager.reStartSignal().removeObserver(it)
        }
        // Clearing the field drops the reference to the observer, whose lambda captures this
        // activity.
        reStartObserver=null
    }

    private fun finishActivity() {
        // finish() is posted to the content frame view and runs 200 ms later, not directly inside
        // the observer callback.
        findViewById<FragmentContainerView>(R.id.contentFrame).postDelayed(
            {
                finish()
            },200)
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, MineActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}

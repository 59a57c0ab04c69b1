/*
 * Hosts the user setup screen. It shows the base layout with a status bar, places a
 * SetupUserFragment in the content frame, and moves on to the navigation screen once setup ends.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.os.Bundle
import android.view.KeyEvent
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity

class SetupUserActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        // Reuses a fragment already registered under the class's simple name and creates one only
        // when none is found.
        var fragment =
            supportFragmentManager.findFragmentByTag(SetupUserFragment::class.java.simpleName) as SetupUserFragment?
        if (fragment == null) {
            fragment = SetupUserFragment.create()
        }
        UtilActivity.addFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    fun goToNavigation(hasClassmate: Boolean) {
        NavigationActivity.start(this)
        // Finishing after the navigation start keeps this screen from coming back when the user
        // presses back.
        finish()
    }

    /**
     * Returning true for the back key marks it as handled, so back presses do nothing here; every
     * other key reports false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}

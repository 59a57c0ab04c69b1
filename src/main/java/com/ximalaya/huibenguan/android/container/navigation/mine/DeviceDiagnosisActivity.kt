/*
 * Hosts a DeviceDiagnosisFragment inside the shared base layout. start launches the activity, and
 * onCreate sets the layout with a status bar before attaching the fragment to the contentFrame
 * container.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity

class DeviceDiagnosisActivity : BaseActivity() {

    companion object {

        /**
         * A null context makes this a no-op, and no extras are sent with the intent.
         */
        fun start(context: Context?) {
            context?.startActivity(
                Intent(
                    context,
                    DeviceDiagnosisActivity::class.java,
                ),
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        addContentFragment()
    }

    private fun addContentFragment() {
        // A fragment already registered under the class's simple name as its tag is reused, and a
        // new one is created only when none is found.
        val fragment = supportFragmentManager.findFragmentByTag(
            DeviceDiagnosisFragment::class.java.simpleName,
        ) as DeviceDiagnosisFragment?
            ?: DeviceDiagnosisFragment.newInstance()
        UtilActivity.addFragment(
            supportFragmentManager,
            fragment,
            R.id.contentFrame,
            false,
        )
    }
}

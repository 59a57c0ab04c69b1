/*
 * Hosts the device diagnosis screen by setting the shared activity_base layout and placing a
 * DeviceDiagnosisFragment into its contentFrame container. The fragment is looked up by its simple
 * class name first, so an existing instance is reused before a new one is created. Other screens
 * open it through the companion start method.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

/**
 * @Description 设备诊断
 */
class DeviceDiagnosisActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        initPointcuts()
    }

    /**
     * Looks for a fragment tagged with DeviceDiagnosisFragment's simple class name and falls back
     * to a new instance. The cast is nullable, so a missing tag reaches the elvis branch instead
     * of throwing.
     */
    private fun initPointcuts() {
        val targetFragment =
            supportFragmentManager.findFragmentByTag(DeviceDiagnosisFragment::class.java.simpleName)
                as DeviceDiagnosisFragment?
                ?: DeviceDiagnosisFragment.create()
        UtilActivity.addFragment(
            supportFragmentManager,
            targetFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        /**
         * A null context makes this a no-op. Otherwise the activity is launched with an explicit
         * intent.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(
                    Intent(
                        it,
                        DeviceDiagnosisActivity::class.java
                    )
                )
            }
        }
    }
}

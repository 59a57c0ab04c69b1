/*
 * Opens the phone login flow in a single fragment chosen by the verify_risk extra:
 * VerifyMobileFragment when it is true, PhoneVerifyFragment otherwise. initPointcuts turns the
 * bind_phone, verify_risk, arg.biz_key and need_back_btn extras into a new arguments bundle for
 * that fragment, recasting bind_phone as a mode number. start copies any caller bundle into the
 * intent extras.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_base, true)
        UtilLog.d("LoginActivity", "------onCreate")
        initPointcuts()
    }

    override fun onBackPressed() {
        @Suppress("DEPRECATION")
        super.onBackPressed()

        UtilLog.d("LoginActivity", "----onBackPressed")
    }

    private fun initPointcuts() {
        val verifyRisk = intent.getBooleanExtra("verify_risk", false)
        // Reuses a fragment already held under its class simple name tag, and creates one only
        // when none is found.
        val f: Fragment = if (verifyRisk) {
            supportFragmentManager.findFragmentByTag(VerifyMobileFragment::class.java.simpleName) as VerifyMobileFragment?
                ?: VerifyMobileFragment.newInstance()
        } else {
            supportFragmentManager.findFragmentByTag(PhoneVerifyFragment::class.java.simpleName) as PhoneVerifyFragment?
                ?: PhoneVerifyFragment.newInstance()
        }

        val bindPhone = intent.getBooleanExtra("bind_phone", false)
        val riskToken = intent.getStringExtra("arg.biz_key")
        val needBackBtn = intent.getBooleanExtra("need_back_btn", false)
        // Mode rule: bind_phone true gives 2; otherwise verify_risk true gives 3; otherwise 1. For
        // example, bind_phone and verify_risk both true gives mode 2 but still shows
        // VerifyMobileFragment. Only modes 2 and 3 carry the risk token, which is null when
        // arg.biz_key is absent.
        val bundle = Bundle()
        if (bindPhone) {
            bundle.putInt("bind_phone", 2)
            bundle.putString("arg.biz_key", riskToken)
        } else {
            if (verifyRisk) {
                bundle.putInt("bind_phone", 3)
                bundle.putString("arg.biz_key", riskToken)
            } else {
                bundle.putInt("bind_phone", 1)
            }
        }
        bundle.putBoolean("need_back_btn", needBackBtn)
        // Replaces whatever arguments a reused fragment held with the freshly built bundle.
        f.arguments = bundle
        UtilActivity.addFragment(supportFragmentManager, f, R.id.contentFrame, false)
    }

    companion object Launcher {
        /**
         * A null bundle launches with no extras, so every flag read in initPointcuts defaults to
         * false. A null context starts nothing.
         */
        fun start(context: Context?, bundle: Bundle?) {
            UtilLog.d("LoginActivity", "------explicitStart")
            val intent = Intent(context, LoginActivity::class.java)
            bundle?.let {
                intent.putExtras(it)
            }
            context?.startActivity(intent)
        }
    }

}

/*
 * Runs the record-audio permission flow as a fullscreen activity and reports the result by
 * broadcast. When the permission is missing, onCreate first shows the tip dialog. Its confirm
 * button starts the system request, and its close button broadcasts the denied action and finishes
 * the activity. When the permission is already held, the request runs at once. The callback in
 * doRequestPermission sends the granted or denied CocosBridge action and then finishes the
 * activity, so callers listen for these broadcasts.
 */
package com.albera.xmdisney.module

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.kid.cocos.CocosBridge
import com.ximalaya.ting.kid.cocos.R
import com.ximalaya.ting.kid.permission.PermissionCallback
import com.ximalaya.ting.kid.permission.PermissionHelper

class RequestPermissionActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Lollipop and above the layout extends under the system bars and the navigation and
        // status bars are hidden in immersive mode; older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        //只有录音权限
        if (!PermissionHelper.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            // The true argument selects the permissionHClose icon, and the trailing lambda is the
            // onClose handler that reports a denial.
            showPermissionDialog(this, supportFragmentManager,"CheckAudioPermission", PermissionTipInfo(getString(R.string.ort_voice), getString(R.string.ort_voice_tip), R.drawable.ort_icon_voice),
                    { doRequestPermission() }, true) {
                sendBroadcast(Intent(CocosBridge.recordDeniedAction))
                this.finish()
            }
        } else {
            // The request still runs when the permission is already held, so the callback path
            // sends the granted broadcast and finishes the activity.
            doRequestPermission()
        }
    }

    private fun doRequestPermission() {
        PermissionHelper.requestFragment(this).request(Manifest.permission.RECORD_AUDIO).callback(object : PermissionCallback {
            override fun onRequest(granted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                if (granted) {
                    sendBroadcast(Intent(CocosBridge.recordGrantedAction))
                } else {
                    sendBroadcast(Intent(CocosBridge.recordDeniedAction))
                }
                this@RequestPermissionActivity.finish()
            }
        })
    }
}

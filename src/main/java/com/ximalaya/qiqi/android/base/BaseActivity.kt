/*
 * Base for the app's activities. It records the current activity in StoreManager's topActivity
 * value and logs each lifecycle step under a per-instance tag. It also reports resume, pause and
 * destroy to PluginAgent. setContentView remembers the layout id so that applyPageTag can tag the
 * page with it on every resume, and onDestroy disposes the shared CompositeDisposable.
 */
package com.ximalaya.qiqi.android.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.transparentStatusBar
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.ting.android.xmtrace.PluginAgent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {


    /**
     * The lazy is read at once, so tag is just this instance's toString. It is distinct per
     * activity object and serves as the key stored in topActivity.
     */
    private val tag = lazy { this.toString() }.value

    /**
     * 这个属性适用于一次性disposable
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks this activity as top; onDestroy clears the value to null only while it still holds
        // this activity's own tag.
        StoreManager.topActivity().value = tag
        UtilLog.d(tag, "------onCreate")
    }


    /**
     * Stays 0 until setContentView runs, and applyPageTag then passes 0.
     */
    private var layoutResId: Int = 0
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        this.layoutResId = layoutResID
    }

    /**
     * Goes through the overridden setContentView, so layoutResId is recorded. When transparent is
     * false, the status bar gets the primary dark color instead.
     */
    fun setupLayout(layoutRes: Int, transparent: Boolean) {
        setContentView(layoutRes)
        if (transparent) {
            transparentStatusBar()
        } else {
            UtilActivity.setupStatusBarColor(this, UtilResource.getColor(R.color.colorPrimaryDark))
        }
    }

    override fun onStart() {
        super.onStart()
        UtilLog.d(tag, "------onStart")
    }

    override fun onResume() {
        super.onResume()
        PluginAgent.onActivityResume(this)
        applyPageTag()
        UtilLog.d(tag, "------onResume")
    }

    @SuppressLint("WrongConstant")
    fun applyPageTag() {
        // Any exception from the view lookup or the tagging call is printed and swallowed, so
        // onResume still finishes.
        try {
            val fullScreenView = window.decorView.findViewById<View>(Window.ID_ANDROID_CONTENT);
            PluginAgent.setBuryPageAndLayoutTag(this, this, fullScreenView, layoutResId);
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        UtilLog.d(tag, "------onStop")
    }

    override fun onPause() {
        super.onPause()
        PluginAgent.onActivityPause(this)
        UtilLog.d(tag, "------onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        PluginAgent.onActivityDestroy(this)
        UtilLog.d(tag, "------onDestroy")
        // When an older activity is destroyed after a newer one's onCreate has overwritten the
        // value, this check keeps the newer entry in place.
        if (StoreManager.topActivity().value == tag) {
            StoreManager.topActivity().value = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(tag, "------onSaveInstanceState")
    }

    fun handleBackPress() {
        // Invokes AppCompatActivity's onBackPressed directly, skipping any onBackPressed override
        // in a subclass.
        super.onBackPressed()
    }

}

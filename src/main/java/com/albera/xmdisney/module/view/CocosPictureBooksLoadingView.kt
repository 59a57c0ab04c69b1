/*
 * Shows Cocos loading progress as a clipped progress bar with a percentage or a tip text, and
 * reports how long loading took. setProgress and setTips switch between the percentage text and
 * the tip text. Each progress update also goes to traceLoadingDuration. That method records a
 * start time and hot-update state when progress is 0, and at 0.7 it sends one traceLoading event.
 * The start time, old version and config are kept in fields between those two calls. Subclasses
 * change only the background drawable.
 */
package com.albera.xmdisney.module.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setHeight
import com.talreto.common.android.lib.util.setWidth
import com.albera.xmdisney.module.XMCocosBridgeActivity
import com.albera.xmdisney.module.record.TAG
import com.albera.xmdisney.module.record.traceLoading
import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface
import com.ximalaya.ting.android.xmccmanager.XMCCManager
import com.ximalaya.ting.kid.cocos.R

open class CocosPictureBooksLoadingView(context: Context) : FrameLayout(context), XMCCLoadingInterface {
    private var mImgProgress: ImageView? = null
    private var mLayerDrawable: LayerDrawable? = null
    private var mClipDrawable: ClipDrawable? = null
    private var mTxtTips: TextView? = null
    private var mTxtProgress: TextView? = null

    private var startLoadingTime = 0L
    private var cocosOldVersion: String? = null
    private var configJson: String? = null

    init {
        background = ContextCompat.getDrawable(context, R.drawable.bookmenu_bg)
        LayoutInflater.from(context).inflate(R.layout.ort_new_progress, this)

        // On large or extra-large screens the loading animation is resized to the dp_170 by dp_164
        // dimensions.
        if (isTablet(context)) {
            findViewById<LottieAnimationView>(R.id.lottieLoading).apply {
                setWidth(UtilResource.getDimensionPixelSize(R.dimen.dp_170))
                setHeight(UtilResource.getDimensionPixelSize(R.dimen.dp_164))
            }
        }
        mImgProgress = findViewById(R.id.img_progress)
        // The progress image must hold a LayerDrawable whose layer 1 is a ClipDrawable; if it does
        // not, the safe casts yield null and the bar silently does not move.
        mLayerDrawable = mImgProgress?.drawable as? LayerDrawable
        mClipDrawable = mLayerDrawable?.getDrawable(1) as? ClipDrawable

        // setLayerWidth and setLayerHeight exist only from API 23, so on older tablets the layers
        // keep their drawable sizes.
        if (isTablet(context) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            mLayerDrawable?.run {
                setLayerHeight(0, UtilResource.getDimensionPixelSize(R.dimen.margin_32))
                setLayerHeight(1, UtilResource.getDimensionPixelSize(R.dimen.margin_32))
                setLayerWidth(0, UtilResource.getDimensionPixelSize(R.dimen.dp_724))
                setLayerWidth(1, UtilResource.getDimensionPixelSize(R.dimen.dp_724))
            }
        }

        findViewById<View>(R.id.btn_close).setOnClickListener { XMCocosBridgeActivity.exit() }

        mTxtTips = findViewById(R.id.txt_tips)
        mTxtProgress = findViewById(R.id.txt_progress)
    }

    /**
     * Expects progress as a fraction from 0 to 1, and each call hides the tip text in favour of
     * the percentage.
     */
    override fun setProgress(progress: Float) {
        mTxtProgress?.visibility = View.VISIBLE
        mTxtTips?.visibility = View.GONE

        // ClipDrawable levels run from 0 to 10000. For example, progress 0.42f gives level 4200
        // and a displayed value of 42; both values are truncated by toInt.
        mClipDrawable?.level = (progress * 10000).toInt()
        mTxtProgress?.text = context.getString(R.string.fmt_ort_loading_progress, (progress * 100).toInt())

        UtilLog.d("ttdd-", " $progress  ${SystemClock.elapsedRealtime()}")
        traceLoadingDuration(progress)
    }

    override fun setTips(tips: String?) {
        mTxtProgress?.visibility = View.GONE
        mTxtTips?.visibility = View.VISIBLE
        mTxtTips?.text = tips
    }

    override fun hotUpdateError(context: Context, message: String?, listener: XMCCLoadingInterface.HotUpdateListener?) {
    }

    /**
     * 统计加载时间
     */
    fun traceLoadingDuration(progress: Float) {
        // The when branches use exact float equality, so only values of exactly 0f or 0.7f trigger
        // tracing, and any other progress value does nothing here.
        when (progress) {
            0f -> {
                startLoadingTime = SystemClock.elapsedRealtime()
                configJson = XMCCManager.getInstance().hotUpdateConfig
                // If there is no cocosBean the method returns early, and cocosOldVersion keeps its
                // previous value, which may be null.
                val cocosBean = XMCCManager.getInstance().cocosBean ?: return
                cocosOldVersion = XMCCManager.getInstance().getHotUpdateVersion(cocosBean.bundleName)
            }
            0.7f -> {
                // A zero start time means that 0f was never seen or that this load was already
                // reported, so at most one event is sent per start.
                if (startLoadingTime == 0L) return
                val loadTime = SystemClock.elapsedRealtime() - startLoadingTime
                startLoadingTime = 0L

                val enable = XMCCManager.getInstance().preLoadEnable()
                // A null or empty hot-update version counts as a first open ("1").
                val firstOpen = if (cocosOldVersion.isNullOrEmpty()) "1" else "0"
                // The state is "1" only when preloading is enabled and a non-empty hot-update
                // config was captured at the start; otherwise it is "0".
                val state = if (!enable) "0" else if (configJson.isNullOrEmpty()) "0" else "1"

                UtilLog.d(TAG, "enable:$enable oldVersion:$cocosOldVersion configJson:$configJson")

                traceLoading(state, firstOpen, loadTime)
            }
        }
    }

    /**
     * The screen size bits are masked out of screenLayout, and any size class from large upward
     * counts as a tablet.
     */
    fun isTablet(context: Context): Boolean {
        val xlarge = context.resources.configuration.screenLayout and (Configuration.SCREENLAYOUT_SIZE_MASK)
        return xlarge >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}

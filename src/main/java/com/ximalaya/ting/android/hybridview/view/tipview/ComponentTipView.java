/*
 * Shows a loading tip while a component loads: a text line and a looping Lottie animation,
 * inflated into this LinearLayout. When update progress arrives, the loading text is hidden and an
 * upgrade panel built in code is inserted as the first child. The panel shows the percentage done
 * and the total size in KB. If an older version can be opened, a "direct enter" button is added to
 * the end of that panel. Two flags make sure the panel and the button are each added only once.
 */
package com.ximalaya.ting.android.hybridview.view.tipview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.R;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.utils.ViewUtils;

public class ComponentTipView extends LinearLayout {

    private final static String TAG = ComponentTipView.class.getSimpleName();

    private boolean mIsDarkMode;

    private LottieAnimationView mLottieAnimationView;// loading图片
    private TextView mLoadingTv;// loading提示
    private LinearLayout mUpgradeProgressLayout;// 升级界面
    private Button mDirectBtn;// 直接进入
    private TextView mUpgradeProgressTv;// 升级提示
    private TextView mUpgradeProgressTotalTv;// 升级总大小

    /**
     * Set when the upgrade panel is added; publishProcess and addTemplateToHasOldProcess check it
     * so the panel is not added twice.
     */
    private boolean mUpgradeProcessShow;
    /**
     * Set when the direct-enter button is added to the panel; showOldCompEntrance checks it.
     */
    private boolean mHasHistoryShow;

    /**
     * Shared by the progress texts; publishProcess empties it after each string, so every use
     * starts from an empty builder.
     */
    private StringBuilder mReuseStringBuilder;

    public ComponentTipView(Context context) {
        this(context, null);
    }

    public ComponentTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComponentTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The dark-mode flag is stored before init runs.
     */
    public ComponentTipView(Context context, boolean isDarkMode) {
        super(context);
        mIsDarkMode = isDarkMode;
        init();
    }

    public void init() {
        mReuseStringBuilder = new StringBuilder();
        // Inflates with this view as parent, so the loading text and animation become direct
        // children and can be found by id.
        LayoutInflater.from(getContext()).inflate(R.layout.component_tip_loading, this);
        mLoadingTv = (TextView) findViewById(R.id.tv_progress);
        mLottieAnimationView = (LottieAnimationView) findViewById(R.id.tv_progress_lottie);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing while detached stops the animation off-screen; showProgressLoading restarts it
        // with playAnimation.
        super.onDetachedFromWindow();
        if (mLottieAnimationView != null) {
            mLottieAnimationView.pauseAnimation();
        }
    }

    /**
     * 隐藏加载动画
     */
    public void hideProgressLoading() {
        if (mLottieAnimationView != null) {
            // 停止动画
            mLottieAnimationView.pauseAnimation();
        }
        mLoadingTv.setVisibility(GONE);
    }

    /**
     * 隐藏升级动画
     */
    public void hideUpgradeLoading() {
        if (mUpgradeProgressLayout != null) {
            mUpgradeProgressLayout.setVisibility(GONE);
        }
    }

    /**
     * The upgrade panel is not removed, only hidden along with this view.
     */
    public void hide() {
        hideProgressLoading();
        this.setVisibility(View.GONE);
    }

    public void showProgressLoading() {
        showProgressLoading(getResources().getString(R.string.host_loading));
    }

    /**
     * An empty or null tip hides the text, but the animation still plays and the view is still
     * shown.
     */
    public void showProgressLoading(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            mLoadingTv.setText(tip);
            mLoadingTv.setVisibility(View.VISIBLE);
        } else {
            // 不显示出来
            mLoadingTv.setVisibility(View.GONE);
        }
        if (mLottieAnimationView != null) {
            // 显示动画
            mLottieAnimationView.loop(true);
            // The asset path is relative to the app's assets.
            mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            // The animation file is loaded from the app's assets again on every call.
            mLottieAnimationView.setAnimation("lottie/wave_loading.json");
            // 开始动画
            mLottieAnimationView.playAnimation();
        }
        this.setVisibility(View.VISIBLE);
    }

    public void publishProcess(int progress, long totalSize) {
        // Progress replaces the loading line, and the upgrade panel is created on first use.
        hideProgressLoading();
        if (!mUpgradeProcessShow) {
            addTemplateToProcess();
        }
        // Clamped to 0..100; for example 150 becomes 100 and the text reads "版本更新中,已更新100%,".
        progress = Math.min(Math.max(progress, 0), 100);
        mReuseStringBuilder.append("版本更新中,已更新");
        mReuseStringBuilder.append(progress);
        mReuseStringBuilder.append("%,");
        String upgradeProgress = mReuseStringBuilder.toString();
        if (mUpgradeProgressTv != null) {
            mUpgradeProgressTv.setText(upgradeProgress);
        }
        // The builder held only this string, so deleting its length empties it for the total-size
        // text.
        mReuseStringBuilder.delete(0, upgradeProgress.length());
        // Integer division truncates: totalSize 2048000 gives "共2000k", and 1500 bytes gives
        // "共1k".
        String totalProgress = mReuseStringBuilder.append("共")
                .append(totalSize / 1024).append("k")
                .toString();
        if (mUpgradeProgressTotalTv != null) {
            mUpgradeProgressTotalTv.setText(totalProgress);
        }
        mReuseStringBuilder.delete(0, totalProgress.length());
    }

    public void addTemplateToProcess() {
        // The panel object is reused if it already exists, but both text views are created again
        // on each call.
        mUpgradeProcessShow = true;
        if (mUpgradeProgressLayout == null) {
            mUpgradeProgressLayout = new LinearLayout(getContext());
        }
        mUpgradeProgressLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mUpgradeProgressLayout.setOrientation(LinearLayout.VERTICAL);
        mUpgradeProgressLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mUpgradeProgressTv = new TextView(getContext());
        mUpgradeProgressTv.setText("版本更新中,已更新0%,");
        mUpgradeProgressTv.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
        mUpgradeProgressTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mUpgradeProgressLayout.addView(mUpgradeProgressTv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mUpgradeProgressTotalTv = new TextView(getContext());
        mUpgradeProgressTotalTv.setText("共0k");
        mUpgradeProgressTotalTv.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
        mUpgradeProgressTotalTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams upgradeTotalLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upgradeTotalLayoutParam.setMargins(0, ViewUtils.dpToPx(getContext(), 6), 0, 0);
        mUpgradeProgressLayout.addView(mUpgradeProgressTotalTv, upgradeTotalLayoutParam);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ViewUtils.dpToPx(getContext(), 6), 0, 0);
        // Index 0 places the panel before the inflated loading text and animation.
        addView(mUpgradeProgressLayout, 0);
    }

    public void addTemplateToHasOldProcess() {
        // The button goes inside the upgrade panel, so the panel must exist first.
        if (!mUpgradeProcessShow) {
            addTemplateToProcess();
        }
        mHasHistoryShow = true;
        if (mDirectBtn == null) {
            mDirectBtn = new Button(getContext());
        }
        // The drawable is found by name; if it is missing, an error is logged and the button keeps
        // its default background.
        int buttonBgResId = HybridEnv.getResource("component_tip_btn_selector", "drawable");
        if (buttonBgResId > 0) {
            mDirectBtn.setBackgroundResource(buttonBgResId);
        } else {
            HybridViewLogger.e(TAG, "component_tip_btn_selector not find");
        }
        mDirectBtn.setGravity(Gravity.CENTER);
        mDirectBtn.setText(R.string.host_direct_in);
        mDirectBtn.setTextColor(Color.argb(0xFF, 0xFF, 0x49, 0x78));
        mDirectBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        LinearLayout.LayoutParams btnLayoutParam = new LinearLayout.LayoutParams(ViewUtils.dpToPx(getContext(), 144), ViewUtils.dpToPx(getContext(), 36));
        btnLayoutParam.setMargins(0, ViewUtils.dpToPx(getContext(), 13), 0, ViewUtils.dpToPx(getContext(), 3));
        // Using the child count as index appends the button after the progress and total-size
        // texts.
        mUpgradeProgressLayout.addView(mDirectBtn, mUpgradeProgressLayout.getChildCount(), btnLayoutParam);
    }

    /**
     * Only the listener is used here; component and page are not read. The button is built on the
     * first call and the listener is replaced on later calls.
     */
    public void showOldCompEntrance(Component component, CompPage page, final View.OnClickListener listener) {
        if (!mHasHistoryShow) {
            addTemplateToHasOldProcess();
        }
        if (null != mDirectBtn) {
            mDirectBtn.setVisibility(VISIBLE);
            mDirectBtn.setOnClickListener(listener);
        }
        this.setVisibility(View.VISIBLE);
    }

}

/*
 * Wraps a looping Lottie animation in a FrameLayout that acts as a loading indicator through
 * ILoadingView. It is built either with the fixed constructor, which uses bundled light or dark
 * animation files at 180x130 dp, or through Builder, which chooses the animation path, background,
 * size and gravity. showLoading and hideLoading switch visibility and playback, guarded by the
 * isShowing flag. onVisibilityChanged pauses or plays the animation when this view or an ancestor
 * changes visibility while loading is shown.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.android.hybridview.R;
import com.ximalaya.ting.android.hybridview.utils.ViewUtils;

import java.util.Objects;

public class LottieLoadingView extends FrameLayout implements ILoadingView {

    private LottieAnimationView mLottieAnimationView;
    /**
     * True between showLoading and hideLoading; both methods read it to ignore repeated calls.
     */
    private boolean isShowing;
    private boolean mIsDarkMode;

    public static class Builder{
        private boolean isDarkMode;
        private int darkBackgroundResId = R.color.component_background_dark;
        private int normalBackgroundResId = R.color.component_background;
        private String darkLottiePath;
        private String normalLottiePath;
        /**
         * No background is applied by default; set it to false to use the dark or normal
         * background color resource.
         */
        private boolean backgroundTransparent = true;
        private int gravity = Gravity.CENTER;
        private int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;
        private Context context;

        public Builder(){

        }

        public Builder setDarkBackgroundResId(int darkBackgroundResId) {
            this.darkBackgroundResId = darkBackgroundResId;
            return this;
        }

        public Builder setNormalBackgroundResId(int normalBackgroundResId) {
            this.normalBackgroundResId = normalBackgroundResId;
            return this;
        }

        public Builder setDarkLottiePath(String darkLottiePath) {
            this.darkLottiePath = darkLottiePath;
            return this;
        }

        public Builder setNormalLottiePath(String normalLottiePath) {
            this.normalLottiePath = normalLottiePath;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setBackgroundTransparent(boolean transparent) {
            backgroundTransparent = transparent;
            return this;
        }

        public Builder context(Context context){
            this.context = context;
            return this;
        }

        public Builder isDarkMode(boolean darkMode) {
            isDarkMode = darkMode;
            return this;
        }

        /**
         * Requires a context and at least one non-empty Lottie path, and throws
         * NullPointerException otherwise.
         */
        public LottieLoadingView build() {
            Objects.requireNonNull(context, "context must not be null");
            if (TextUtils.isEmpty(darkLottiePath) && TextUtils.isEmpty(normalLottiePath)) {
                throw new NullPointerException("must set lottie path");
            }
            return new LottieLoadingView(this);
        }
    }

    public LottieLoadingView(Context context, boolean isDarkMode) {
        super(context);
        mIsDarkMode = isDarkMode;
        // Inflated with attachToRoot false so it can be added below with explicit layout params.
        mLottieAnimationView = (LottieAnimationView) LayoutInflater.from(context).inflate(R.layout.component_lottie_loading, this, false);
        mLottieAnimationView.loop(true);
        // A repeat count of -1 repeats indefinitely, in line with loop(true).
        mLottieAnimationView.setRepeatCount(-1);
        mLottieAnimationView.setAnimation(mIsDarkMode ? "lottie/loading_dark.json" : "lottie/loading.json");

        LayoutParams params = new LayoutParams(ViewUtils.dpToPx(getContext(),180), ViewUtils.dpToPx(getContext(),130));
        params.gravity = Gravity.CENTER;
        // With center gravity, this bottom margin shifts the animation 25 dp above the true
        // center.
        params.bottomMargin = ViewUtils.dpToPx(getContext(),25);
        addView(mLottieAnimationView, params);
    }

    public LottieLoadingView(Builder builder) {
        super(builder.context);
        mIsDarkMode = builder.isDarkMode;
        if (!builder.backgroundTransparent) {
            setBackgroundResource(mIsDarkMode ? builder.darkBackgroundResId : builder.normalBackgroundResId);
        }
        mLottieAnimationView = (LottieAnimationView) LayoutInflater.from(builder.context).inflate(R.layout.component_lottie_loading, this, false);
        mLottieAnimationView.loop(true);
        mLottieAnimationView.setRepeatCount(-1);
        // When both paths are set, the dark-mode flag chooses between them; when only one is set,
        // it is used in either mode, so a lone normalLottiePath also plays in dark mode.
        if (!TextUtils.isEmpty(builder.darkLottiePath) && !TextUtils.isEmpty(builder.normalLottiePath)) {
            mLottieAnimationView.setAnimation(mIsDarkMode ? builder.darkLottiePath : builder.normalLottiePath);
        }else{
            mLottieAnimationView.setAnimation(!TextUtils.isEmpty(builder.darkLottiePath) ? builder.darkLottiePath : builder.normalLottiePath);
        }
        LayoutParams params = new LayoutParams(builder.width, builder.height);
        params.gravity = builder.gravity;
        addView(mLottieAnimationView, params);
    }

    @Override
    public void showLoading() {
        if (isShowing) {
            return;
        }
        setVisibility(VISIBLE);
        mLottieAnimationView.playAnimation();
        isShowing = true;
    }

    @Override
    public void hideLoading() {
        if (!isShowing) {
            return;
        }
        setVisibility(GONE);
        mLottieAnimationView.pauseAnimation();
        isShowing = false;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            // showLoading and hideLoading change visibility before updating isShowing, so this
            // handler only acts on outside visibility changes and on hideLoading's GONE. Errors
            // from the animation are printed rather than thrown.
            if (visibility != VISIBLE && isShowing) {
                mLottieAnimationView.pauseAnimation();
            } else if (isShowing) {
                mLottieAnimationView.playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Only updates the flag; the animation and background chosen at construction are not reloaded.
     */
    public void setIsDarkMode(boolean isDarkMode) {
        mIsDarkMode = isDarkMode;
    }
}

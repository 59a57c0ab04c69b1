/*
 * Stacks two centered ImageViews in a FrameLayout and blends them by a percentage. The high
 * layer's alpha grows with the percentage, while the low layer icon and its optional background
 * take the complement out of 255. Drawables come either from XML attributes, resolved at runtime
 * through Styleable, or from the setters. Each drawable is mutated so that alpha changes do not
 * touch other users of the same resource. The high layer starts hidden and becomes visible the
 * first time its alpha is updated.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Custom {@link android.widget.FrameLayout} class that supports cross-fading between two
 * different drawable states.
 * 
 */
public class CrossFadeIcon extends FrameLayout {

	protected ImageView mLowLayerIcon;
	protected ImageView mHighLayerIcon;
	protected Drawable mHighLayerDrawable;
	protected Drawable mLowLayerDrawable;
	protected Drawable mLowLayerBackground;
	/**
	 * Kept within 0 to 100 when set through setCrossFadePercentage; 0 shows only the low layer.
	 */
	protected int mFadePercent = 0;

	/**
	 * Stores the value without clamping or redrawing; it takes effect on the next icon setter or
	 * fade call.
	 */
	public void setmFadePercent(int mFadePercent) {
		this.mFadePercent = mFadePercent;
	}

	public CrossFadeIcon(Context context) {
		super(context);
		init(context, null);
	}

	public CrossFadeIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CrossFadeIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		mLowLayerIcon = new ImageView(context);
		mLowLayerIcon.setScaleType(ScaleType.CENTER_INSIDE);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;

		mLowLayerIcon.setLayoutParams(layoutParams);

		addView(mLowLayerIcon);

		mHighLayerIcon = new ImageView(context);
		mHighLayerIcon.setScaleType(ScaleType.CENTER_INSIDE);
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams1.gravity = Gravity.CENTER;
		mHighLayerIcon.setLayoutParams(layoutParams1);

		addView(mHighLayerIcon);

		// Stays hidden until updateHighLayerAlpha first runs, so a view without a high drawable
		// shows only the low layer.
		mHighLayerIcon.setVisibility(View.GONE);

		// isInEditMode skips the reflection lookup inside layout preview tools; -1 stands for an
		// attribute that was not given.
		if (attrs != null && !isInEditMode()) {
			int lowLayerIconResource = -1;
			int highLayerIconResource = -1;
			int lowLayerBackgroundResource = -1;

			// The styleable array and its indices are found by name in the app's R class through
			// reflection rather than by direct reference.
			TypedArray atts = context.obtainStyledAttributes(attrs, Styleable.getResourceDeclareStyleableIntArray(
					getContext(), "CrossFadeIcon"));

			lowLayerIconResource = atts.getResourceId(
					Styleable.getStyleableFieldId(getContext(), "CrossFadeIcon_lowLayerIcon"), -1);
			highLayerIconResource = atts.getResourceId(
					Styleable.getStyleableFieldId(getContext(), "CrossFadeIcon_highLayerIcon"), -1);
			lowLayerBackgroundResource = atts.getResourceId(
					Styleable.getStyleableFieldId(getContext(), "CrossFadeIcon_lowLayerBackground"), -1);
			if (lowLayerIconResource != -1) {
				mLowLayerDrawable = context.getResources().getDrawable(lowLayerIconResource).mutate();
				mLowLayerDrawable.setAlpha(255);
				mLowLayerIcon.setImageDrawable(mLowLayerDrawable);
			}

			if (highLayerIconResource != -1) {
				mHighLayerDrawable = context.getResources().getDrawable(highLayerIconResource).mutate();
				updateHighLayerAlpha(0);
				mHighLayerIcon.setImageDrawable(mHighLayerDrawable);
			}

			if (lowLayerBackgroundResource != -1) {
				mLowLayerBackground = context.getResources().getDrawable(lowLayerBackgroundResource).mutate();
				mLowLayerBackground.setAlpha(255);
				mLowLayerIcon.setBackgroundDrawable(mLowLayerBackground);
			}

			atts.recycle();
		}
	}

	/**
	 * The input is clamped to 0..100. For example, 40 gives a high alpha of (int)(255*0.4)=102 and
	 * a low alpha of 153, and the background fades together with the low icon.
	 */
	public void setCrossFadePercentage(int fadePercent) {
		fadePercent = Math.max(0, fadePercent);
		fadePercent = Math.min(fadePercent, 100);

		mFadePercent = fadePercent;
		int lowLayerAlpha = getLowLayerAlpha();
		if (mLowLayerDrawable != null) {
			mLowLayerDrawable.setAlpha(lowLayerAlpha);
			mLowLayerIcon.setImageDrawable(mLowLayerDrawable);
			mLowLayerIcon.invalidate();
		}

		if (mLowLayerBackground != null) {
			mLowLayerBackground.setAlpha(lowLayerAlpha);
			mLowLayerIcon.setBackgroundDrawable(mLowLayerBackground);
		}

		if (mHighLayerDrawable != null) {
			updateHighLayerAlpha(255 - lowLayerAlpha);
		}
	}

	/**
	 * Also invalidates the low layer so that both layers are redrawn together.
	 */
	protected void updateHighLayerAlpha(int alpha) {
		mHighLayerIcon.setVisibility(View.VISIBLE);
		mHighLayerDrawable.setAlpha(alpha);
		mHighLayerIcon.setImageDrawable(mHighLayerDrawable);
		mHighLayerIcon.invalidate();
		mLowLayerIcon.invalidate();

	}

	private void updateHighLayerAlpha() {
		updateHighLayerAlpha(getHighLayerAlpha());
	}

	public void setLowLayerIconResId(int resfId) {
		Drawable d = getContext().getResources().getDrawable(resfId).mutate();
		mLowLayerDrawable = d;
		mLowLayerDrawable.setAlpha(getLowLayerAlpha());
		mLowLayerIcon.setImageDrawable(mLowLayerDrawable);
		mLowLayerIcon.invalidate();
	}

	/**
	 * The background is set fully opaque whatever the current fade is; the next
	 * setCrossFadePercentage call brings it in line.
	 */
	public void setLowLayerIconBackground(int resfId) {
		Drawable d = getContext().getResources().getDrawable(resfId).mutate();
		mLowLayerBackground = d;
		mLowLayerBackground.setAlpha(255);
		mLowLayerIcon.setBackgroundDrawable(mLowLayerBackground);
	}
	
	public void clearLowLayerIconBackground(){
	    mLowLayerBackground = null;
	    // A fully transparent color hides the background, and with the field now null, later fades
	    // leave it alone.
	    mLowLayerIcon.setBackgroundColor(Color.parseColor("#00ffffff"));
	    mLowLayerIcon.invalidate();
	}

	public void setHighLayerIconResId(int resfId) {
		mHighLayerDrawable = getContext().getResources().getDrawable(resfId).mutate();
		updateHighLayerAlpha();
	}

	/**
	 * Float division keeps the fraction, so 50 percent gives 127 after truncation rather than 0;
	 * the clamp covers unchecked values stored through setmFadePercent.
	 */
	private int getHighLayerAlpha() {
		int alpha = (int) (255 * (mFadePercent / 100f));
		alpha = Math.max(0, alpha);
		alpha = Math.min(alpha, 255);
		return alpha;

	}

	protected int getLowLayerAlpha() {
		return 255 - getHighLayerAlpha();

	}

}

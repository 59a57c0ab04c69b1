/*
 * Loading screen with only a layered progress image and a close button, filling the drawable's
 * second, clip layer as progress arrives. No text views are looked up, so tips and hot update
 * errors change nothing on screen. The constructor must run first so that setProgress has the clip
 * drawable; the close button exits through the bridge activity.
 */
package com.albera.xmdisney.module.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albera.xmdisney.module.XMCocosBridgeActivity;
import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.kid.res.R;

public class LoadingViewFoxMike extends FrameLayout implements XMCCLoadingInterface {

    private ImageView mImgProgress;
    private LayerDrawable mLayerDrawable;
    private ClipDrawable mClipDrawable;

    public LoadingViewFoxMike(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_foxmike_progress, this);
        mImgProgress = findViewById(R.id.img_progress);
        mLayerDrawable = (LayerDrawable) mImgProgress.getDrawable();
        // the second layer is the clip layer that shows the progress
        mClipDrawable = (ClipDrawable) mLayerDrawable.getDrawable(1);
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XMCocosBridgeActivity.exit();
            }
        });
    }

    @Override
    public void setProgress(float progress) {
        // A fraction of 0.75 becomes clip level 7500 out of 10000, so three quarters of the layer
        // shows.
        mClipDrawable.setLevel((int) (10000.0f * progress));
    }

    @Override
    public void setTips(String tips) {

    }

    @Override
    public void hotUpdateError(Context context, String message, HotUpdateListener listener) {
    }
}

/*
 * Inflates a loading screen whose progress bar is a layered drawable, and fills its second layer
 * by clip level as progress arrives through the loading interface. The constructor caches the
 * views and the clip drawable that setProgress and setTips later write to, so the layout must hold
 * these ids and an image whose drawable is a LayerDrawable. The close button leaves through the
 * bridge activity's static exit, whatever the loading state.
 */
package com.albera.xmdisney.module.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albera.xmdisney.module.XMCocosBridgeActivity;
import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.kid.res.R;

public class LoadingView extends FrameLayout implements XMCCLoadingInterface {

    private TextView mTxtTips;
    private TextView mTxtProgress;
    private ImageView mImgProgress;
    private LayerDrawable mLayerDrawable;
    private ClipDrawable mClipDrawable;

    public LoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ort_progress, this);
        mImgProgress = findViewById(R.id.img_progress);
        // The cast throws if the image's drawable is not a LayerDrawable, so the layout decides
        // whether construction succeeds.
        mLayerDrawable = (LayerDrawable) mImgProgress.getDrawable();
        // the second layer is the clip layer that shows the progress
        mClipDrawable = (ClipDrawable) mLayerDrawable.getDrawable(1);
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XMCocosBridgeActivity.exit();
            }
        });
        mTxtTips = findViewById(R.id.txt_tips);
        mTxtProgress = findViewById(R.id.txt_progress);
    }

    @Override
    public void setProgress(float progress) {
        // Clip levels run from 0 to 10000, so progress is taken as a fraction: 0.5 gives level
        // 5000 and the text 50. Both casts truncate, and values outside 0 to 1 are passed on
        // unchecked.
        mClipDrawable.setLevel((int) (10000.0f * progress));
        mTxtProgress.setText(getContext().getString(R.string.fmt_ort_loading_progress, (int) (progress * 100f)));
    }

    @Override
    public void setTips(String tips) {
        mTxtTips.setText(tips);
    }

    @Override
    public void hotUpdateError(Context context, String message, HotUpdateListener listener) {
    }
}

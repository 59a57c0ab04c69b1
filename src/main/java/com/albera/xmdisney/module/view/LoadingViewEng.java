/*
 * Builds the same kind of loading screen as LoadingView, but from the eng_progress layout. It
 * keeps the image's layered drawable and drives its second, clip layer from progress, while two
 * text views show a percentage and tips. Everything setProgress and setTips touch is looked up
 * once in the constructor. The close button exits through the bridge activity.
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

public class LoadingViewEng extends FrameLayout implements XMCCLoadingInterface {

    private TextView mTxtTips;
    private TextView mTxtProgress;
    private ImageView mImgProgress;
    private LayerDrawable mLayerDrawable;
    private ClipDrawable mClipDrawable;

    public LoadingViewEng(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.eng_progress, this);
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
        mTxtTips = findViewById(R.id.txt_tips);
        mTxtProgress = findViewById(R.id.txt_progress);
    }

    @Override
    public void setProgress(float progress) {
        // The clip level is the fraction scaled to 0..10000, so 0.25 gives 2500, truncated by the
        // cast.
        int p = (int) (10000.0f * progress);
        mClipDrawable.setLevel(p);
        // Uses the same format string as LoadingView, and the percentage is truncated, so 0.999
        // shows 99.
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

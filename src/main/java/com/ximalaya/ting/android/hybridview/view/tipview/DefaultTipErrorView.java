/*
 * A vertical error panel, inflated from a layout, that shows a message, an optional error code and
 * up to two buttons whose visibility follows the listeners given to showError. Only the
 * constructor that takes isDarkMode inflates the layout and looks up the child views. With the
 * other constructors those fields stay null, so showError only makes the panel visible.
 */
package com.ximalaya.ting.android.hybridview.view.tipview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.R;

public class DefaultTipErrorView extends LinearLayout {
    private TextView mTipErrorCodeTv;
    private TextView mTipErrorMsgTv;
    private TextView mErrorTipBtn;
    private TextView mErrorBackBtn;
    /**
     * Defaults to the debug flag; setShowErrorInfo overrides it for later showError calls.
     */
    private boolean mShowErrorInfo = HybridEnv.isDebug();
    private boolean mIsDarkMode;

    public DefaultTipErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTipErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefaultTipErrorView(Context context) {
        super(context);
    }

    public DefaultTipErrorView(Context context, boolean isDarkMode) {
        super(context, null);
        mIsDarkMode = isDarkMode;
        LayoutInflater.from(getContext()).inflate(R.layout.component_tip_error, this);
        mErrorTipBtn = findViewById(R.id.btn_no_net);
        mErrorBackBtn = findViewById(R.id.btn_go_back);
        mTipErrorCodeTv = findViewById(R.id.tv_error_code);
        mTipErrorMsgTv = findViewById(R.id.tv_error_msg);
    }

    public void setShowErrorInfo(boolean showErrorInfo) {
        mShowErrorInfo = showErrorInfo;
    }

    public void showError(int errorCode, String errorMsg, OnClickListener errorBtnListener, OnClickListener errorCloseListener) {
        if (mTipErrorCodeTv != null) {
            if(mShowErrorInfo){
                mTipErrorCodeTv.setVisibility(VISIBLE);
                mTipErrorCodeTv.setText("errorCode:" + errorCode);
            }else{
                mTipErrorCodeTv.setVisibility(GONE);
            }

        }

        if (mTipErrorMsgTv != null) {
            // A null or empty message falls back to the built-in default text.
            mTipErrorMsgTv.setText(TextUtils.isEmpty(errorMsg) ? "请检查网络设置后重试" : errorMsg);
        }

        if (mErrorTipBtn != null) {
            // The retry button appears only when a listener is given. When it is hidden, any
            // listener from an earlier call stays attached.
            if (errorBtnListener != null) {
                mErrorTipBtn.setOnClickListener(errorBtnListener);
                mErrorTipBtn.setVisibility(VISIBLE);
            }else{
                mErrorTipBtn.setVisibility(GONE);
            }

        }
        if (mErrorBackBtn != null) {
            // The back button's visibility follows the close listener, and the listener is always
            // set, replacing any earlier one even with null.
            mErrorBackBtn.setVisibility(errorCloseListener == null?GONE:VISIBLE);
            mErrorBackBtn.setOnClickListener(errorCloseListener);
        }
        // The panel shows itself because DefaultPageTipView's hideOther may have set it to GONE
        // earlier.
        this.setVisibility(VISIBLE);
    }
}

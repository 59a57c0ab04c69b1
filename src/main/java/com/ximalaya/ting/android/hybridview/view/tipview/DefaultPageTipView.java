/*
 * A full-size container that creates up to three tip children on first use (a loading view, a
 * component tip view and an error view) and brings one forward per call. Each show method first
 * creates its child if needed, then hides the other visible children through hideOther, passes the
 * call on to that child, records a numeric state code and makes the container visible. hide tells
 * the listener which state is being dismissed before it records the hidden state. hideLoading and
 * hideCompLoading may be called from any thread, and post their work to the view's queue when not
 * on the main thread.
 */
package com.ximalaya.ting.android.hybridview.view.tipview;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.hybridview.R;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.utils.ViewUtils;
import com.ximalaya.ting.android.hybridview.view.ILoadingView;
import com.ximalaya.ting.android.hybridview.view.LottieLoadingView;

public class DefaultPageTipView extends FrameLayout implements TipView {
    private static final String TAG = "DefaultPageTipView";
    private ILoadingView mLoadingView;
    private DefaultTipErrorView mDefaultTipErrorView;
    private ComponentTipView mComponentTipView;
    /**
     * State code passed to the listener by hide; each show method writes its own value, and hide
     * writes 300 after reporting.
     */
    private int mCurrentState;
    private ITipViewListener mTipViewListener;
    private boolean mIsDarkMode;



    public DefaultPageTipView(final Context context) {
        this(context, false);
    }

    public DefaultPageTipView(Context context, boolean isDarkMode) {
        super(context);
        mIsDarkMode = isDarkMode;
        setBackgroundResource(mIsDarkMode?R.color.component_background_dark:R.color.component_background);
        // uninitialized
        mCurrentState = 0;
        // Starting as GONE means a hide call before any show returns early without notifying the
        // listener.
        setVisibility(GONE);
    }

    /**
     * Only children created after this call see the new mode, because each init method reads
     * mIsDarkMode once when it builds its child; the background keeps the value chosen in the
     * constructor.
     */
    public void setDarkMode(boolean isDarkMode){
        mIsDarkMode = isDarkMode;
    }



    @Override
    public void showLoading() {
        // The child must exist and be attached before hideOther, which keeps only this view
        // untouched.
        initLoading();
        hideOther(mLoadingView.getView());
        mLoadingView.showLoading();
        if (null != mTipViewListener) {
            mTipViewListener.onShowLoading(this);
        }
        // loading
        mCurrentState = 200;
        setVisibility(VISIBLE);
    }

    private void initLoading(){
        if (mLoadingView == null) {
            // Created only when setLoadingView has not already supplied a loading view.
            mLoadingView = new LottieLoadingView(getContext(),mIsDarkMode);
            LayoutParams lp0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp0.gravity = Gravity.CENTER;
            addView(mLoadingView.getView(), lp0);
        }
    }

    private void initCompTipView() {
        if (null == mComponentTipView) {
            mComponentTipView = new ComponentTipView(getContext(),mIsDarkMode);
            LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // An 18 dp top margin, converted to pixels for the current screen density.
            lp2.setMargins(0, ViewUtils.dpToPx(getContext(),18), 0, 0);
            lp2.gravity = Gravity.CENTER;
            addView(mComponentTipView, lp2);
        }
    }

    private void initErrorTipView(){
        if (mDefaultTipErrorView == null) {
            mDefaultTipErrorView = new DefaultTipErrorView(getContext(),mIsDarkMode);
            LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER;
            addView(mDefaultTipErrorView, lp1);
        }
    }

    @Override
    public void showCompLoading(String tip) {
        HybridViewLogger.d(TAG,"showCompLoading");
        initCompTipView();
        hideOther(mComponentTipView);
        mComponentTipView.showProgressLoading(tip);
        // component loading
        mCurrentState = 700;
        setVisibility(VISIBLE);
    }

    @Override
    public void hideCompLoading() {
        if (mComponentTipView == null) {
            return;
        }
        // View calls run directly on the main thread; from other threads the same steps are posted
        // to run later on it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (null != mComponentTipView) {
                mComponentTipView.hide();
            }
            // If the error view is showing, the container stays visible so the error remains on
            // screen; otherwise the whole container is hidden and the listener is notified.
            if (!isViewShow(mDefaultTipErrorView)) {
                hide();
            } else {
                if (null != mComponentTipView) {
                    mComponentTipView.hide();
                }
            }
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mComponentTipView) {
                        mComponentTipView.hide();
                    }
                    if (!isViewShow(mDefaultTipErrorView)) {
                        hide();
                    } else {
                        if (null != mComponentTipView) {
                            mComponentTipView.hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets every VISIBLE child except exceptView to GONE and leaves INVISIBLE children as they
     * are. A null exceptView changes nothing.
     */
    private void hideOther(View exceptView) {
        if (exceptView == null) {
            return;
        }
        int count = getChildCount();

            for(int i = 0; i < count; ++i) {
                View view = getChildAt(i);
                if (view != exceptView && view.getVisibility() == VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }

    }

    @Override
    public void publishProcess(int progress, long totalSize) {
        initCompTipView();
        hideOther(mComponentTipView);
        mComponentTipView.publishProcess(progress, totalSize);
        // publish progress
        mCurrentState = 500;
        setVisibility(VISIBLE);
    }

    @Override
    public void showOldCompEntrance(Component compInfo, CompPage currentPage, OnClickListener clickListener) {
        initCompTipView();
        hideOther(mComponentTipView);
        mComponentTipView.showOldCompEntrance(compInfo, currentPage, clickListener);
        // old component entrance
        mCurrentState = 600;
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // Returning early while already GONE keeps the listener from being told twice and keeps
        // the recorded state from being overwritten.
        if (getVisibility() == GONE) {
            return;
        }
        if (null != mTipViewListener) {
            // The listener gets the state before it is reset, e.g. 400 when the error view was
            // showing.
            mTipViewListener.onHide(mCurrentState, this);
        }
        HybridViewLogger.d(TAG,"hide");
        setVisibility(GONE);
        // hidden
        mCurrentState = 300;
    }

    @Override
    public boolean setLoadingView(ILoadingView loadingView) {
        // A null loading view, or one without a view, is rejected with false and the current
        // loading view is kept.
        if (loadingView != null && loadingView.getView() != null) {
            // The old loading view is removed from whatever parent holds it before it is replaced.
            if (mLoadingView != null && mLoadingView.getView() != null && mLoadingView.getView().getParent() != null) {
                ((ViewGroup) mLoadingView.getView().getParent()).removeView(mLoadingView.getView());
            }
        } else {
            return false;
        }

        mLoadingView = loadingView;
        View loadingViewNew = loadingView.getView();
        LayoutParams lp0 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp0.gravity = Gravity.CENTER;
        // Index 0 places the loading view first in the child order, so the later-added tip and
        // error views draw above it.
        addView(loadingViewNew,0, lp0);
        return true;
    }

    @Override
    public void hideLoading() {
        // Only the loading animation is stopped; the container's visibility and state code stay as
        // they are.
        if (mLoadingView == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (null != mLoadingView) {
                mLoadingView.hideLoading();
            }
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mLoadingView) {
                        mLoadingView.hideLoading();
                    }
                }
            });
        }
    }

    private boolean isViewShow(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    @Override
    public void showError(int errorCode, String errorMsg, OnClickListener errorBtnListener, OnClickListener errorCloseListener) {
        initErrorTipView();
        hideOther(mDefaultTipErrorView);
        if (null != mTipViewListener) {
            // The listener is told about the error before the error view is filled in and shown.
            mTipViewListener.onShowError(errorCode, errorMsg, this);
        }
        mDefaultTipErrorView.showError(errorCode, errorMsg, errorBtnListener, errorCloseListener);
        setVisibility(VISIBLE);
        // error
        mCurrentState = 400;
    }

    @Override
    public void setTipViewListener(ITipViewListener tipViewListener) {
        mTipViewListener = tipViewListener;
    }

    @Override
    public View getView() {
        return this;
    }
}

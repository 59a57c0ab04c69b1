/*
 * A WebView that reports scroll and over-scroll events to listeners, tracks whether scrolling came
 * from the user's touch, and can animate its content to a position. Events go first to the single
 * listener set through setOnScrollListener, then to each non-null listener in the list, and only
 * then to the superclass. smoothScrollTo starts a Scroller and invalidates, and computeScroll then
 * moves the inner view one step per frame until the Scroller finishes.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class ScrollWebView extends WebView {
    private OnScrollListener mScrollListener;
    /**
     * Created on the first addOnScrollListener call and stays null until then.
     */
    private List<OnScrollListener> mScrollListenerArrays;
    private Scroller mScroller;
    /**
     * Cleared by smoothScrollTo and set once onInterceptTouchEvent sees a down or move; read
     * through isScrollByUser.
     */
    private boolean mTouchFromUser;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mScrollListener != null)
            mScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mScrollListenerArrays != null) {
            for (OnScrollListener l : mScrollListenerArrays) {
                if (l != null) {
                    l.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                }
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mScrollListener != null)
            mScrollListener.onScrollChanged(l, t, oldl, oldt);

        if (mScrollListenerArrays != null) {
            for (OnScrollListener s : mScrollListenerArrays) {
                if (s != null) {
                    s.onScrollChanged(l, t, oldl, oldt);
                }
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    @Deprecated
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Null and already-present listeners are ignored, so the list notifies each listener at most
     * once per event.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        if (listener == null) {
            return;
        }
        if (mScrollListenerArrays != null && mScrollListenerArrays.contains(listener)) {
            return;
        }
        if (mScrollListenerArrays == null) {
            mScrollListenerArrays = new ArrayList<>();
        }
        mScrollListenerArrays.add(listener);
    }

    /**
     * Does not touch the single listener set through setOnScrollListener.
     */
    public void removeOnScrollListener(OnScrollListener listener) {
        if (mScrollListenerArrays != null)
            mScrollListenerArrays.remove(listener);
    }


    @Override
    public void destroy() {
        // Detaches from the parent before destroying, so the layout no longer holds the destroyed
        // view.
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger lift, lets ancestors intercept touches again, undoing any earlier request to
        // block them.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }

    public void smoothScrollTo(int x, int y) {
        smoothScrollTo(x, y, 1000);
    }

    /**
     * 使用 Scroller 平滑滚动内容到指定位置
     */
    public void smoothScrollTo(int x, int y, int duration) {
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
        }
        mTouchFromUser = false;
        // Reads the position from getView(), the same inner view that computeScroll scrolls. For
        // example, moving from y 200 to 500 gives the Scroller a dy of 300 over the duration.
        int scrollX = getView().getScrollX();
        int scrollY = getView().getScrollY();
        // startScroll(int startX, int startY, int dx, int dy, int duration)
        mScroller.startScroll(scrollX, scrollY, x - scrollX, y - scrollY, duration);
        // Triggers a draw so that computeScroll runs and starts stepping the animation.
        invalidate();
    }

    public boolean isScrollByUser() {
        return mTouchFromUser;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouchFromUser = true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false once the animation ends, so scrolling then falls through to
        // the superclass.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            // 滚动到当前的位置
            getView().scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // 通知重绘，继续下一帧滚动
            postInvalidate();
        } else {
            super.computeScroll();
        }
    }
}

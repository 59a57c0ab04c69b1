/*
 * Base FrameLayout for a hybrid page that relays container requests to the ContainerEventHandler
 * supplied by attach. attach records the fragment and its activity through weak references and
 * sets the attached flag that getActivityContext checks. detach clears only that flag. Navigation,
 * messaging and lifecycle-listener calls go straight to the handler, some wrapped so that failures
 * are logged or turned into a failed NativeResponse. Subclasses provide reload, may call
 * setJsReady, and share the dark-mode flag that the lazily built default tip view reads.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.log.HybridViewLogger;
import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;
import com.ximalaya.ting.android.hybridview.view.tipview.DefaultPageTipView;
import com.ximalaya.ting.android.hybridview.view.tipview.TipView;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class HybridContainerView extends FrameLayout implements IHybridContainer {
    private WeakReference<Fragment> mAttachFragmentWeakRef;
    private WeakReference<FragmentActivity> mAttachActivityWeakRef;
    /**
     * attach sets this to true and detach sets it to false. detach leaves the handler and both
     * references in place, so the delegating methods keep working afterwards.
     */
    private boolean mHasAttached;
    private HybridContainerHelper.ContainerEventHandler mContainerEventHandler;
    private TipView mTipView;
    protected boolean mIsDarkMode;

    public HybridContainerView(Context context) {
        super(context);
        mHasAttached = false;
        mIsDarkMode = false;
    }

    public HybridContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHasAttached = false;
        mIsDarkMode = false;
    }

    public HybridContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHasAttached = false;
        mIsDarkMode = false;
    }

    public HybridContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHasAttached = false;
        mIsDarkMode = false;
    }

    public void attach(Fragment fragment,HybridContainerHelper.ContainerEventHandler fcEventHandler){
        // Both arguments are required, and an IllegalArgumentException with no message is thrown
        // otherwise. The activity is captured here only if the fragment already has one;
        // getAttachActivity falls back to the fragment later.
        if(fcEventHandler == null || fragment == null) {
            throw new IllegalArgumentException();
        }
        mAttachFragmentWeakRef = new WeakReference<>(fragment);
        FragmentActivity activity = fragment.getActivity();
        if(activity != null) {
            mAttachActivityWeakRef = new WeakReference<>(activity);
        }
        mContainerEventHandler = fcEventHandler;
        mHasAttached = true;
    }

    public boolean isAttachHybridViewContext() {
        return mHasAttached;
    }

    public void detach(){
        mHasAttached = false;
    }

    public abstract void reload();

    /**
     * This method and the plain delegates below have no null check on the handler, so attach must
     * run before they are called.
     */
    @Override
    public final void registerLifeCycleListener(ILifeCycleListener listener) {
        mContainerEventHandler.registerLifeCycleListener(listener);
    }

    @Override
    public final void removeLifeCycleListener(ILifeCycleListener listener) {
        mContainerEventHandler.removeLifeCycleListener(listener);
    }

    @Override
    public void backWithPageKey(boolean backByJs, String pageKey) {
        mContainerEventHandler.backWithPageKey(backByJs, pageKey);
    }

    @Override
    public final void back(boolean backByJs) {
        mContainerEventHandler.back(backByJs);
    }

    @Override
    public View getContentView() {
        return mContainerEventHandler.getContentView();
    }

    @Override
    public final Set<ILifeCycleListener> getLifeCycleListeners() {
        return mContainerEventHandler.getLifeCycleListeners();
    }

    @Override
    public void startPageForResult(Intent intent, PageCallback callback) {
        // Exceptions from the handler are logged and swallowed, so the callback may never fire
        // when the page cannot be started.
        try {
            mContainerEventHandler.startPageForResult(intent, callback);
        }catch (Exception e){
            HybridViewLogger.e(HybridView.TAG, "start new Page error!!!");
        }
    }

    @Override
    public NativeResponse startPage(Intent intent) {
        // A handler failure is returned as NativeResponse.fail(-1L, "cannot open page") rather
        // than thrown.
        try {
            return mContainerEventHandler.startPage(intent);
        }catch (Exception e){
            HybridViewLogger.e(HybridView.TAG, "start Activity error!!!");
            return NativeResponse.fail(-1L, "cannot open page");
        }
    }

    @Override
    public void postMessage(String eventData) {
        try {
            mContainerEventHandler.postMessage(eventData);
        }catch (Exception e){
            HybridViewLogger.e(HybridView.TAG, "post message error!!!");
        }
    }

    @Override
    public final FragmentActivity getActivityContext() {
        // When attached, this uses the stored activity or else the fragment's current one, and
        // never consults the view's own Context even if both references are gone. When not
        // attached, it falls back to this view's Context if that is a FragmentActivity, and
        // returns null otherwise.
        if(mHasAttached) {
            return getAttachActivity();
        }else {
            if(getContext() instanceof FragmentActivity) {
                return (FragmentActivity) getContext();
            }
        }
        return null;
    }

    @Override
    public final TitleViewInterface getTitleView() {
        // Unlike the plain delegates above, this method and close fail with an explicit
        // IllegalStateException when attach has never run.
        if(mContainerEventHandler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        return mContainerEventHandler.getTitleView();
    }

    @Override
    public void close() {
        if(mContainerEventHandler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        mContainerEventHandler.close();
    }

    @Override
    public final boolean checkLifecycle() {
        // This goes through the weakly held fragment, so a collected fragment becomes null and the
        // check returns false.
        return HybridContainerHelper.checkLifecycle(getAttachFragment());
    }

    /**
     * Prefers the activity captured at attach. If that activity was never recorded or has been
     * collected, it asks the fragment, which can itself return null once detached from its
     * activity.
     */
    protected FragmentActivity getAttachActivity(){
        if (mAttachActivityWeakRef != null) {
            final FragmentActivity callActivity = mAttachActivityWeakRef.get();
            if (callActivity != null) {
                return callActivity;
            }
        }
        if (mAttachFragmentWeakRef != null) {
            final Fragment attachFragment = mAttachFragmentWeakRef.get();
            if (attachFragment != null) {
                return attachFragment.getActivity();
            }
        }
        return null;
    }

    @Override
    public final Fragment getAttachFragment(){
        if (mAttachFragmentWeakRef != null) {
            final Fragment attachFragment = mAttachFragmentWeakRef.get();
            if (attachFragment != null) {
                return attachFragment;
            }
        }
        return null;
    }
    protected final void setJsReady(boolean refresh) {
        // Before attach this does nothing, so a ready event fired too early is lost.
        if(mContainerEventHandler != null) {
            mContainerEventHandler.jsReadyEvent(refresh);
        }
    }

    @Override
    public TipView getTipView() {
        // The default tip view is built on first use with the dark-mode flag as it is at that
        // moment, and is added to fill this layout. Calling setDarkMode afterwards does not change
        // an existing tip view.
        if (mTipView == null) {
            mTipView = new DefaultPageTipView(getContext(), mIsDarkMode);
            addView(mTipView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return mTipView;
    }

    @Override
    public void setTipView(TipView tipView) {
         // This only stores the reference and does not add the given view to this layout. Passing
         // null makes the next getTipView build and add a new default one.
         mTipView = tipView;
    }

    public void setDarkMode(boolean isDarkMode) {
        this.mIsDarkMode = isDarkMode;
    }

    public boolean isDarkMode() {
        return mIsDarkMode;
    }
}

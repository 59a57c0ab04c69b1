/*
 * Receives the woven callbacks for clicks, long clicks, item clicks, check changes, seek-bar
 * drags, dialog, popup and DialogFragment shows, and fragment and activity lifecycle steps, and
 * turns them into trace Event objects. Each view interaction passes through getViewIdAndWrapEvent,
 * which drops quick repeats, builds a TraceInfo and hands it to wrapEvent. Page visibility changes
 * go through realVisible and realHidden to the page show and hide builders, and popup shows go to
 * a delayed exposure event. Every event ends in sendEvent, which holds events in a capped list
 * until XMTraceApi finishes init and then posts them to its event handler. State shared across
 * calls lives in static fields: the pre-init cache, one held-back click merged with the next click
 * on the same view, the seek-bar start and stop pair, and the last clicked view with its time.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.cache.PageTraceInfoCache;
import com.ximalaya.ting.android.xmtrace.cache.UbtSourceManager;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.utils.AppUtils;
import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;
import com.ximalaya.ting.android.xmutil.lifecycle.XmAppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;

/**
 * 在插件模式下使用的统计代理
 */
@Aspect
public class PluginAgent {
    private static final String TAG = "PluginAgent";

    /**
     * The one instance whose advice the woven call sites run, as the aspect compiler would keep it.
     */
    private static final PluginAgent INSTANCE = new PluginAgent();

    public static PluginAgent aspectOf() {
        return INSTANCE;
    }

    /**
     * Events produced before XMTraceApi reports init done; addNonInitCache stops adding once it
     * holds 500, and sendEvent flushes and clears it on the first call after init.
     */
    private static List<Event> nonInitCacheEventes = new ArrayList<>();

    /**
     * Counter read and advanced only inside getSeq under the class lock, so concurrent callers
     * never get the same value.
     */
    private static long seq = 0;
    /**
     * A single slot: a click held back by processCheckChanged waits here until wrapEvent sees a
     * click on the same view, and a newer held-back click replaces the older one.
     */
    private static PendingEvent puppetEvent;

    /**
     * View id names whose check changes are always sent at once; processCheckChanged skips the
     * hold-back rule for each of these eight ids.
     */
    private static final String CHECK_ID_RG = "live_rg_select_share_type";
    private static final String CHECK_ID_FANS = "live_btn_select_notify_fans";
    private static final String CHECK_ID_OTHER = "live_btn_select_other_share_type";

    private static final String CHECK_ID_WECHAT = "live_btn_select_share_wechat";
    private static final String CHECK_ID_CIRCLE = "live_btn_select_share_wechat_circle";
    private static final String CHECK_ID_QQ = "live_btn_select_share_qq";
    private static final String CHECK_ID_QZONE = "live_btn_select_share_qqzone";
    private static final String CHECK_ID_WEIBO = "live_btn_select_share_weibo";

    /**
     * One shared listener, registered on a FragmentManager each time a DialogFragment is shown
     * through the advised show methods; registration is non-recursive, so only fragments directly
     * in that manager report.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            // The manager reports every fragment it holds, so anything that is not a
            // DialogFragment is ignored here.
            if (!(f instanceof DialogFragment)) {
                return;
            }
            View rootView = f.getView();
            String className = getDialogClassName(f);
            if (rootView != null) {
                // The class-name tag goes on the top of the view hierarchy, the same view later
                // passed to createDialogShowEvent; when the fragment has no view the event call
                // gets null and returns without scheduling anything.
                rootView = rootView.getRootView();
                rootView.setTag(R.id.trace_id_key_pop_class_name, className);
            }
            createDialogShowEvent(f, rootView, className);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            // The listener removes itself from this manager as soon as any of its fragments' views
            // is destroyed, so a later show must register it again.
            fm.unregisterFragmentLifecycleCallbacks(this);
        }
    };

    public static final String SUB_WINDOW_PAGE_NAME = "sub_window";

    /**
     * 设备的分辨率
     */
    public static int screenHeight = 0;
    /**
     * Both stay 0 until initScreenValue runs with a usable Context, and are then the display size
     * in pixels.
     */
    public static int screenWidth = 0;

    /**
     * Advice for a plain onClick(View): the clicked view is taken from argument 0 and recorded at
     * once, with no stack check.
     */
    public void onClick(JoinPoint joinPoint) {
        View view = (View) joinPoint.getArgs()[0];
        click(view);
    }

    /**
     * lambda 形式的点击回调，确认由 View.performClick 触发后再统计
     */
    public void onClickLambda(JoinPoint joinPoint) {
        Object[] clickArgs = joinPoint.getArgs();
        // The view is expected as the last argument, because a lambda may carry captured values
        // ahead of it; with no arguments or a non-View last argument nothing is recorded.
        if ( clickArgs == null || clickArgs.length == 0 || !(clickArgs[clickArgs.length - 1] instanceof View) ) {
            return;
        }
        View view = (View) clickArgs[clickArgs.length - 1];
        // Only a view that is clickable and has a listener set can have reached this lambda
        // through a real click, so anything else is dropped before the stack is sampled.
        if ( view == null || !view.isClickable() || !view.hasOnClickListeners() ) {
            return;
        }
        // Only a weak reference crosses the thread hops, so a view that is torn down in the
        // meantime is skipped rather than kept alive.
        WeakReference<View> ref = new WeakReference<>(view);
        final boolean fromOnClick = isFromOnClick();
        XmAppHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (ref == null || ref.get() == null) {
                    return;
                }
                // The stack walk runs while the click is still being handled, and the click is
                // then recorded back on the UI thread.
                boolean result = fromOnClick;
                if (!result) {
                    //不是点击触发的该方法
                    return;
                }
                XmAppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ref != null && ref.get() != null) {
                            click(ref.get());
                        }
                    }
                });
            }
        });
    }

    /**
     * Samples the main thread's stack to learn whether a lambda onClick is
     * running because View.performClick called it. A match needs a frame named "lambda$...",
     * directly followed by "onClick", directly followed by android.view.View.performClick. Stacks
     * shorter than 7 frames, and any exception, count as no.
     */
    public static boolean isFromOnClick() {
        try {
            // The main looper's thread is sampled, not the calling thread, so the answer describes
            // what the UI thread is running at the moment of the call.
            StackTraceElement traces[] = Looper.getMainLooper().getThread().getStackTrace();
            if (traces == null) {
                return false;
            }
            int length = traces.length;
            if (length < 7) {
                return false;
            }
            StackTraceElement stackTraceElement, stackTraceElement2;
            for (int i = 0; i < length; i++) {
                stackTraceElement = traces[i];
                // The i < length - 2 test keeps i + 2 inside the array before the third frame is
                // read.
                if (!TextUtils.isEmpty(stackTraceElement.getMethodName()) && stackTraceElement.getMethodName().startsWith("lambda$")
                        && i < length - 2 && TextUtils.equals(traces[i + 1].getMethodName(), "onClick")) {
                    stackTraceElement2 = traces[i + 2];
                    if (TextUtils.equals(stackTraceElement2.getClassName(), "android.view.View")
                            && TextUtils.equals(stackTraceElement2.getMethodName(), "performClick")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logError(e);
            return false;
        }
        return false;
    }

    /**
     * Same three-frame pattern as isFromOnClick, but for "lambda$", then "onItemClick", then
     * android.widget.AdapterView.performItemClick, and it walks the calling thread's own stack;
     * stacks under 7 frames or any exception give false.
     */
    public static boolean isFromOnItemClick() {
        try {
            StackTraceElement traces[] = Thread.currentThread().getStackTrace();
            if (traces == null) {
                return false;
            }
            int length = traces.length;
            if (length < 7) {
                return false;
            }
            StackTraceElement stackTraceElement, stackTraceElement2;
            for (int i = 0; i < length; i++) {
                stackTraceElement = traces[i];
                if (!TextUtils.isEmpty(stackTraceElement.getMethodName()) && stackTraceElement.getMethodName().startsWith("lambda$")
                        && i < length - 2 && TextUtils.equals(traces[i + 1].getMethodName(), "onItemClick")) {
                    stackTraceElement2 = traces[i + 2];
                    if (TextUtils.equals(stackTraceElement2.getClassName(), "android.widget.AdapterView")
                            && TextUtils.equals(stackTraceElement2.getMethodName(), "performItemClick")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            TraceUtils.logError(e);
            return false;
        }
        return false;
    }

    public void onLongClick(JoinPoint joinPoint) {
        View view = (View) joinPoint.getArgs()[0];
        longClick(view);
    }

    /**
     * Advice for onItemClick with the four standard arguments at fixed positions 0 to 3; target is
     * the listener object and is passed on unchanged.
     */
    public void onItemLick(JoinPoint joinPoint) {
        Object t = joinPoint.getTarget();
        AdapterView parent = (AdapterView) joinPoint.getArgs()[0];
        View view = (View) joinPoint.getArgs()[1];
        int position = (Integer) joinPoint.getArgs()[2];
        long id = (Long) joinPoint.getArgs()[3];
        itemClick(t, parent, view, position, id);
    }

    /**
     * itemClick 的 lambda 表达式
     */
    public void onItemLickLambda(JoinPoint joinPoint) {
        // The stack check runs first and on the calling thread, so a lambda invoked by anything
        // other than AdapterView.performItemClick is ignored.
        Object[] itemClickArgs = joinPoint.getArgs();
        if (!isFromOnItemClick()) {
            return;
        }
        // The four item-click values are taken from the end of the argument list. For arguments
        // (captured, parent, view, 2, 7L) the length is 5, so parent is read at index 1, view at
        // 2, position 2 at 3 and id 7 at 4.
        if ( itemClickArgs == null || itemClickArgs.length < 4 || !(itemClickArgs[itemClickArgs.length - 4] instanceof AdapterView) || !(itemClickArgs[itemClickArgs.length - 3] instanceof View)) {
            return;
        }
        Object t = joinPoint.getTarget();
        AdapterView parent = (AdapterView) joinPoint.getArgs()[itemClickArgs.length - 4];
        View view = (View) joinPoint.getArgs()[itemClickArgs.length - 3];
        int position = (Integer) joinPoint.getArgs()[itemClickArgs.length - 2];
        long id = (Long) joinPoint.getArgs()[itemClickArgs.length - 1];
        itemClick(t, parent, view, position, id);
    }

    /**
     * Advice for CompoundButton check changes; argument 0 is the button and argument 1 the new
     * checked state.
     */
    public void onCheckedChanged(final JoinPoint joinPoint) {
        Object t = joinPoint.getTarget();
        CompoundButton button = (CompoundButton) joinPoint.getArgs()[0];
        boolean isChecked = (Boolean) joinPoint.getArgs()[1];
        checkedChanged(t, button, isChecked);
    }

    /**
     * Advice for RadioGroup changes; argument 1 is the id of the newly checked child, resolved
     * back to a button in checkedChanged.
     */
    public void rGOnCheckedChanged(final JoinPoint joinPoint) {
        Object t = joinPoint.getTarget();
        RadioGroup button = (RadioGroup) joinPoint.getArgs()[0];
        int checkId = (Integer) joinPoint.getArgs()[1];
        checkedChanged(t, button, checkId);
    }

    public void seekBarStartTrack(final JoinPoint joinPoint) {
        // Requires exactly one SeekBar argument, so other overloads reaching this advice are
        // ignored.
        if (joinPoint.getArgs().length != 1 || !(joinPoint.getArgs()[0] instanceof SeekBar)) {
            return;
        }
        SeekBar bar = (SeekBar) joinPoint.getArgs()[0];
        startTrackingTouch(bar);
    }

    public void seekBarStopTrack(final JoinPoint joinPoint) {
        if (joinPoint.getArgs().length != 1 || !(joinPoint.getArgs()[0] instanceof SeekBar)) {
            return;
        }
        SeekBar bar = (SeekBar) joinPoint.getArgs()[0];
        stopTrackingTouch(bar);
    }

    /**
     * Advice after Dialog.show(); the dialog's window decor view is the root that gets the
     * class-name tag and the delayed exposure check.
     */
    public void afterDialogShow(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof Dialog)) {
            return;
        }
        Dialog dialog = (Dialog) joinPoint.getTarget();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View rootView = window.getDecorView();
        String className = getDialogClassName(dialog);
        if (rootView != null) {
            rootView.setTag(R.id.trace_id_key_pop_class_name, className);
        }
        createDialogShowEvent(dialog, rootView, className);
    }

    /**
     * DialogFragment views do not exist yet when show returns, so instead of reading a view here
     * the shared lifecycle listener is registered and does the work in onFragmentActivityCreated.
     */
    public void afterDFShow(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof DialogFragment)) {
            return;
        }
        if (!(joinPoint.getArgs()[0] instanceof FragmentManager)) {
            return;
        }
        FragmentManager fm = (FragmentManager) joinPoint.getArgs()[0];
        // Argument 0 must be the FragmentManager passed to show; any other first argument leaves
        // the listener unregistered.
        fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
    }

    /**
     * Same as afterDFShow, for the advice on showNow.
     */
    public void afterDFShowNow(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof DialogFragment)) {
            return;
        }
        if (!(joinPoint.getArgs()[0] instanceof FragmentManager)) {
            return;
        }
        FragmentManager fm = (FragmentManager) joinPoint.getArgs()[0];
        fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
    }

    /**
     * Here the manager comes from the fragment itself rather than from an argument; when the
     * fragment is not yet attached to a manager nothing is registered.
     */
    public void afterDFShowT(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof DialogFragment)) {
            return;
        }
        DialogFragment df = (DialogFragment) joinPoint.getTarget();
        if (null != df.getFragmentManager()) {
            df.getFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
        }
    }

    /**
     * Advice after PopupWindow.showAtLocation; a popup without a content view gets no tag and no
     * exposure event.
     */
    public void afterShowAtLocation(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof PopupWindow)) {
            return;
        }
        PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();
        View rootView = popupWindow.getContentView();
        String className = getDialogClassName(popupWindow);
        if (rootView != null) {
            // The tag is put on the top of the content view's hierarchy, the same view passed on
            // to createDialogShowEvent.
            rootView = rootView.getRootView();
            rootView.setTag(R.id.trace_id_key_pop_class_name, className);
        }
        createDialogShowEvent(popupWindow, rootView, className);
    }

    /**
     * Same handling as afterShowAtLocation, for the showAsDropDown advice.
     */
    public void popShowAsDrop(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof PopupWindow)) {
            return;
        }
        PopupWindow window = (PopupWindow) joinPoint.getTarget();
        View rootView = window.getContentView();
        String className = getDialogClassName(window);
        if (rootView != null) {
            rootView = rootView.getRootView();
            rootView.setTag(R.id.trace_id_key_pop_class_name, className);
        }
        createDialogShowEvent(window, rootView, className);
    }

    /**
     * Same handling as afterShowAtLocation, for the four-argument showAsDropDown advice.
     */
    public void popShowAsDrop4Args(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof PopupWindow)) {
            return;
        }
        PopupWindow window = (PopupWindow) joinPoint.getTarget();
        View rootView = window.getContentView();
        String className = getDialogClassName(window);
        if (rootView != null) {
            rootView = rootView.getRootView();
            rootView.setTag(R.id.trace_id_key_pop_class_name, className);
        }
        createDialogShowEvent(window, rootView, className);
    }

    /**
     * Same handling as afterShowAtLocation, for the one-argument showAsDropDown advice.
     */
    public void afterShowAsDrop1Args(final JoinPoint joinPoint) {
        TraceLogger.logError(TAG, " " + joinPoint.getKind() + "  " + joinPoint.getTarget());
        if (!(joinPoint.getTarget() instanceof PopupWindow)) {
            return;
        }
        PopupWindow window = (PopupWindow) joinPoint.getTarget();
        View rootView = window.getContentView();
        String className = getDialogClassName(window);
        if (rootView != null) {
            rootView = rootView.getRootView();
            rootView.setTag(R.id.trace_id_key_pop_class_name, className);
        }
        createDialogShowEvent(window, rootView, className);
    }

    /**
     * click事件处理
     */
    public static void click(View view) {
        // The click is first handed to ClickEventCollector and then wrapped as a trace event,
        // which may be dropped as a repeat by checkIfRepeat.
        ClickEventCollector.getInstance().onClick(view);
        getViewIdAndWrapEvent(view, false);

        // A TextView whose text equals the trace_txt_change string makes the ancestor page be
        // traced again for exposure 300 ms later, after the content has had time to change.
        if (view instanceof TextView) {
            String trace_txt_change = view.getContext().getString(R.string.trace_txt_change);
            if (TextUtils.equals(((TextView) view).getText(), trace_txt_change)) {
                ExposureTracker.traceAncestorPage(view, 300);
            }
        }
        // Change buttons re-trace the ancestor page after 300 ms; refresh buttons instead re-trace
        // the nearest page root view after 200 ms.
        if (TraceUtils.hasChangeButton(view)) {
            ExposureTracker.traceAncestorPage(view, 300);
        } else if (TraceUtils.isRefreshButton(view)) {
            View pageRootView = TraceUtils.findPageRootView(view);
            ExposureTracker.traceViewDelayed(pageRootView, 200);
        }
    }

    /**
     * Long clicks are recorded through the same path as clicks, including the repeat filter, but
     * without the change and refresh re-tracing.
     */
    public static void longClick(View view) {
        ClickEventCollector.getInstance().onClick(view);
        getViewIdAndWrapEvent(view, false);
    }

    /**
     * Only the clicked row view is recorded; target, parent, position and id are not read here, as
     * the row's position comes later from TraceUtils.getPositionIndex in wrapEvent.
     */
    public static void itemClick(Object target, AdapterView parent, View view, int position, long id) {
        getViewIdAndWrapEvent(view, false);

        // When the row holds an "uninteresting" button, the whole window of the top activity is
        // re-traced for exposure 200 ms later; with no top activity or window this step is
        // skipped.
        if (TraceUtils.hasUninterestingButton(view)) {
            Activity activity = AppUtils.getTopActivity();
            if (activity == null || activity.getWindow() == null) {
                return;
            }
            View decorView = activity.getWindow().getDecorView();
            ExposureTracker.traceViewTree(decorView, 200, "0");
        }
    }

    /**
     * Item selection is recorded exactly as an item click.
     */
    public static void itemSelected(Object target, AdapterView parent, View view, int position, long id) {
        itemClick(target, parent, view, position, id);
    }

    public static void checkedChanged(Object target, RadioGroup parent, int checkId) {
        // A cleared RadioGroup reports View.NO_ID, for which findViewById returns null, so
        // clearing the group records nothing.
        CompoundButton button = parent.findViewById(checkId);
        if (button != null) {
            processCheckChanged(button, button.isChecked());
        }
    }

    public static void checkedChanged(Object target, CompoundButton button, boolean isChecked) {
        processCheckChanged(button, isChecked);
    }

    /**
     * Either sends the check change at once or holds it back in puppetEvent so that the click
     * handled on the same view can reuse its time and page data.
     */
    private static void processCheckChanged(CompoundButton button, boolean isChecked) {
        if (button == null) {
            return;
        }
        String currentViewId = TraceUtils.getViewIdName(button);
        if (!TextUtils.isEmpty(currentViewId)) {
            // A view with no id name skips the switch and is sent at once.
            switch (currentViewId) {
                case CHECK_ID_CIRCLE:
                case CHECK_ID_QQ:
                case CHECK_ID_QZONE:
                case CHECK_ID_WECHAT:
                case CHECK_ID_WEIBO:
                case CHECK_ID_FANS:
                case CHECK_ID_OTHER:
                case CHECK_ID_RG:
                    break;
                default:
                    //未选中、不可见或有点击监听时，先暂存事件，等待之后的点击事件合并
                    Rect rect = new Rect();
                    // A button that was unchecked, is not on screen, or also has a click listener
                    // is held back with is360Plus true; otherwise the event is sent. For example,
                    // a visible checkbox with no click listener being ticked is sent straight
                    // away.
                    if (button != null && (!isChecked || !button.getGlobalVisibleRect(rect) || button.hasOnClickListeners())) {
                        getViewIdAndWrapEvent(button, true);
                        return;
                    }
                    break;
            }
        }
        // Reached for the eight listed ids, for views without an id name, and for checked, visible
        // buttons without a click listener.
        getViewIdAndWrapEvent(button, false);
    }

    public static void startTrackingTouch(SeekBar s) {
        // Start value and bar are remembered so that stopTrackingTouch can pair them; a second
        // start before any stop overwrites both.
        seekBarStartValue = s.getProgress();
        wSeekBar = new WeakReference<>(s);
    }

    public static void stopTrackingTouch(SeekBar s) {
        // Only a stop on the bar that last started tracking is recorded. Dragging from 20 to 75
        // leaves start 20 and stop 75, which getViewIdAndWrapEvent copies into the event's drag
        // values as "20" and "75" before clearing both.
        if (wSeekBar != null && wSeekBar.get() == s) {
            seekBarStopValue = s.getProgress();
            wSeekBar = null;
            getViewIdAndWrapEvent(s, false);
        }
    }

    /**
     * 针对 HorizontalScrollView 的 tab 切换，模拟一次对应 tab 的点击
     */
    public static void onTabScroll(HorizontalScrollView hScrollView, int index) {
        // Finds the tab at index and records it as if it had been clicked; a scroll view with no
        // children, or a first child that is not a ViewGroup, records nothing.
        if (hScrollView.getChildCount() == 0) {
            return;
        }
        ViewGroup tabGroup = null;
        View tabChildrenGroup = hScrollView.getChildAt(0);
        if (!(tabChildrenGroup instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) tabChildrenGroup;
        // Descends through first children until a group has more than index children. With index
        // 3, a LinearLayout holding one FrameLayout that holds five tabs stops at the FrameLayout,
        // whose child 3 is the tab.
        while (viewGroup != null && viewGroup.getChildCount() > 0) {
            if (viewGroup.getChildCount() > index) {
                //tab父布局
                tabGroup = viewGroup;
                break;
            } else {
                View childView = viewGroup.getChildAt(0);
                if (childView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                } else {
                    viewGroup = null;
                }
            }
        }
        if (tabGroup == null) {
            return;
        }
        // A tab group is found only when it has more than index children, so this lookup normally
        // succeeds; the null check still guards a negative index.
        View tabView = tabGroup.getChildAt(index);
        if (tabView == null) {
            return;
        }
        // If the tab itself is clickable it is recorded; otherwise its descendants are searched
        // breadth-first and only the first clickable one is recorded.
        if (TraceUtils.isClickableView(tabView)) {
            getViewIdAndWrapEvent(tabView, false);
        } else if (tabView instanceof ViewGroup) {
            ViewGroup tabViewGroup = (ViewGroup) tabView;
            Queue<View> queue = new LinkedList<>();
            TraceUtils.enqueueChildren(queue, tabViewGroup);
            while (true) {
                View tabItem = queue.poll();
                if (tabItem == null) {
                    break;
                }
                if (TraceUtils.isClickableView(tabItem)) {
                    //模拟的tab点击
                    getViewIdAndWrapEvent(tabItem, false);
                    break;
                }
                TraceUtils.enqueueChildren(queue, tabItem);
            }
        }
    }

    public static void childClick(Object target, ExpandableListView adapter, View view, int groupPosition, int childPosition, long id) {
    }

    public static void click(Object target, DialogInterface dia, int which) {
    }

    public static void groupClick(Object target, ExpandableListView adapter, View view, int groupPosition, long id) {
    }

    public static void ratingChanged(Object target, RatingBar bar, float rating, boolean fromUser) {
    }

    public static void stopTrackingTouch(Object target, SeekBar bar) {
    }

    /**
     * A resumed fragment counts as shown only if it is not hidden and every parent fragment is
     * visible; realVisible then also requires the user-visible hint.
     */
    public static void onFragmentResume(Object obj) {
        if (!(obj instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) obj;
        if (!fragment.isHidden() && isParentFraVisible(fragment)) {
            realVisible(fragment);
        }
    }

    /**
     * The page is paused in ViewTraceManager on every pause, but a hide event is only produced for
     * a fragment that was visible, meaning its hint is set and it is not hidden.
     */
    public static void onFragmentPause(Object obj) {
        if (!(obj instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) obj;
        String key = TraceUtils.describeObject(obj);
        ViewTraceManager.getInstance().pausePage(key);
        if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
            realHidden(fragment);
        }
    }

    /**
     * Visible hint changes go straight to realVisible or realHidden; realVisible still checks
     * resumed state and parent visibility itself.
     */
    public static void setFragmentUserVisibleHint(Object obj, boolean isVisibleToUser) {
        if (!(obj instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) obj;
        if (isVisibleToUser) {
            realVisible(fragment);
        } else {
            realHidden(fragment);
        }
    }

    /**
     * isHidden false means the fragment was just shown, so the visible path runs; true runs the
     * hide path.
     */
    public static void onFragmentHiddenChanged(Object obj, boolean isHidden) {
        if (!(obj instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) obj;
        if (!isHidden) {
            realVisible(fragment);
        } else {
            realHidden(fragment);
        }
    }

    /**
     * 离开页面时清除相关数据
     */
    public static void onFragmentDetach(Object obj) {
        // Source-module entries are keyed by the canonical class name, and page-show info by
        // TraceUtils.describeObject of the instance.
        if (obj != null) {
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            Event.removePageShowInfo(TraceUtils.describeObject(obj));
        }
    }

    /**
     * Besides the detach cleanup, a Fragment also has its page dropped from ViewTraceManager and
     * its page key popped from UbtSourceManager, all under the same describeObject key.
     */
    public static void onFragmentDestroy(Object obj) {
        if (obj != null) {
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            Event.removePageShowInfo(TraceUtils.describeObject(obj));
            if (obj instanceof Fragment) {
                String pageKey = TraceUtils.describeObject(obj);
                ViewTraceManager.getInstance().destroyPage(pageKey);
                UbtSourceManager.popPageKey(pageKey);
            }
        }
    }

    /**
     * Activities clear the same keyed data as fragments and destroy their ViewTraceManager page
     * under the describeObject key.
     */
    public static void onActivityDestroy(Object obj) {
        if (obj != null) {
            Event.removeSrcModule(obj.getClass().getCanonicalName());
            String objStr = TraceUtils.describeObject(obj);
            Event.removePageShowInfo(objStr);
            ViewTraceManager.getInstance().destroyPage(objStr);
        }
    }

    /**
     * Every activity pause produces a page hide event; the event carries only the class name and
     * describeObject key, since the fragment-only fields stay null.
     */
    public static void onActivityPause(Activity activity) {
        createPageHideEvent(activity);
    }

    public static void onActivityResume(final Activity activity) {
        XMTraceApi xmTraceApi = XMTraceApi.getInstance();
        // With a local config only a check message naming the page is sent; without it a page show
        // event is built. In both cases onPageShow runs afterwards.
        if (xmTraceApi != null && xmTraceApi.hasLocalConfig()) {
            sendCheckEvent(activity.getClass().getCanonicalName());
        } else {
            createPageShowEvent(activity);
        }
        onPageShow(activity);
    }

    /**
     * A null Context or Resources leaves the previous screen values in place.
     */
    public static void initScreenValue(Context content) {
        if (content == null) {
            return;
        }
        Resources resources = content.getResources();
        if (resources == null) {
            return;
        }
        DisplayMetrics display = resources.getDisplayMetrics();
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
    }

    /**
     * A zero or negative layout id, or any null argument, leaves the view untagged.
     */
    public static void setBuryPageAndLayoutTag(Object pageObj, Context context, View contentView, int resLayoutId) {
        if (pageObj == null || context == null || contentView == null || resLayoutId <= 0) {
            return;
        }
        contentView.setTag(R.id.trace_record_layout_file_id,
                getResourceEntryName(context, resLayoutId));
        // This marker is what findNearestPageView looks for when walking up from a view to its
        // page root.
        contentView.setTag(R.id.trace_mark_view_is_page_root_view, true);
        contentView.setTag(R.id.trace_record_page_class_current, pageObj.getClass().getCanonicalName());
        if (pageObj instanceof Fragment) {
            String fragmentName = TraceUtils.getFragmentName((Fragment) pageObj);
            contentView.setTag(R.id.trace_record_fragment_id,
                    fragmentName == null ? "" : fragmentName);
        }
    }

    /**
     * An empty or null title leaves any earlier title tag in place; the null branch in the setTag
     * call is never taken after this check.
     */
    public static void setFragmentTitle(View contentView, String fragmentTitle) {
        if (contentView == null || TextUtils.isEmpty(fragmentTitle)) {
            return;
        }
        contentView.setTag(R.id.trace_record_fragment_title,
                fragmentTitle == null ? "" : fragmentTitle);
    }


    ////////////////////////////////// private methods ///////////////////////////////////////////

    private static String getResourceEntryName(Context context, int resourceId) {
        // Any lookup failure, such as an unknown id, is logged and gives an empty name instead of
        // an exception.
        try {
            return context.getResources().getResourceEntryName(resourceId);
        } catch (Exception e) {
            TraceUtils.logError(e);
            return "";
        }
    }

    /**
     * Before init completes this answers true, so events keep being produced and can be cached by
     * sendEvent; after init it follows isReady.
     */
    private static boolean checkIsAutoTrace() {
        XMTraceApi xmTraceInstance = XMTraceApi.getInstance();
        if (!xmTraceInstance.isInitDone()) {
            return true;
        }
        return xmTraceInstance.isReady();
    }

    /**
     * Nothing happens while auto tracing is off after init.
     */
    private static void realVisible(Fragment fragment) {
        if (!checkIsAutoTrace()) {
            return;
        }
        // All three must hold: the visible hint is set, the fragment is resumed, and every parent
        // fragment is visible.
        boolean isVisible = fragment.getUserVisibleHint() && fragment.isResumed() && isParentFraVisible(fragment);
        if (isVisible) {
            XMTraceApi xmTraceApi = XMTraceApi.getInstance();
            // With a local config only a check message is sent; otherwise a page show event is
            // built and the fragment's views are traced for exposure.
            if (xmTraceApi != null && xmTraceApi.hasLocalConfig()) {
                sendCheckEvent(fragment.getClass().getCanonicalName());
            } else {
                createPageShowEvent(fragment);
                ExposureTracker.tracePage(fragment);
            }
            onPageShow(fragment);
        }
    }

    /**
     * 用于 fragment 切换 埋点监测方法。
     *
     * @param object activity or fragment 对象
     */
    private static void onPageShow(Object object) {
        // Called on every page show, whether or not a show event was built.
        if (object == null) {
            return;
        }
        // The page's start time is recorded against its full class name through the configured
        // TraceClient, using server time.
        if (XMTraceApi.getInstance().getConfig() != null) {
            TraceClient client = XMTraceApi.getInstance().getConfig().getTraceClient();
            if (client != null) {
                client.recordStartTime(ServerTimeSync.getServerTime(), object.getClass().getName());
            }
        }

        // The callback receives code 5 with the page object, and only for fragments.
        if (XMTraceApi.getInstance().getEventCallback() != null) {
            if (object instanceof Fragment) {
                XMTraceApi.getInstance().getEventCallback().onEvent(5, object);
            }
        }
    }

    /**
     * Walks up the parent chain; each parent must be added, not hidden, have a view, have that
     * view VISIBLE, and have its visible hint set. A fragment with no parent is visible; one
     * hidden grandparent makes the answer false.
     */
    private static boolean isParentFraVisible(Fragment fragment) {
        Fragment parentFragment = fragment.getParentFragment();
        while (parentFragment != null) {
            boolean b = parentFragment.isAdded() && !parentFragment.isHidden() && parentFragment.getView() != null;
            if (parentFragment.getView() != null) {
                b = b && parentFragment.getView().getVisibility() == View.VISIBLE;
            }
            if (!parentFragment.isHidden() && parentFragment.getUserVisibleHint() && b) {
                parentFragment = parentFragment.getParentFragment();
            } else {
                return false;
            }
        }
        return true;
    }

    private static void realHidden(Fragment fragment) {
        if (!checkIsAutoTrace()) {
            return;
        }
        String fraKey = TraceUtils.describeObject(fragment);
        // Exposure is refreshed and the page paused under the describeObject key before the hide
        // event is built.
        ExposureTracker.refreshPage(fraKey);
        ViewTraceManager.getInstance().pausePage(fraKey);
        createPageHideEvent(fragment);
    }

    /**
     * 查找 pageView
     */
    private static View findNearestPageView(View view) {
        // Returns the nearest view, starting with the view itself, that carries the page-root
        // marker set by setBuryPageAndLayoutTag, or null when the chain of ViewGroup parents ends
        // first.
        if (view == null) {
            return null;
        }
        if (view.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
            return view;
        }
        ViewGroup parentView;
        while (view != null) {
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                parentView = (ViewGroup) view.getParent();
                view = parentView;
            } else {
                parentView = null;
                view = null;
            }
            if (view == null) {
                return null;
            }
            // parentView and view refer to the same object here, so the ancestor just stepped to
            // is both tested and returned.
            if (parentView.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Anonymous classes have an empty simple name, so the superclass's simple name is used; "pop"
     * is the fallback when that is also empty or there is no superclass.
     */
    private String getDialogClassName(Object obj) {
        String simpleName = obj.getClass().getSimpleName();
        if (TextUtils.isEmpty(simpleName)) {
            //处理匿名类的情况
            if (obj.getClass().getSuperclass() != null) {
                simpleName = obj.getClass().getSuperclass().getSimpleName();
                if (TextUtils.isEmpty(simpleName)) {
                    simpleName = "pop";
                }
            } else {
                simpleName = "pop";
            }
        }
        return simpleName;
    }

    /**
     * For a Fragment, page data, title, fragment id, data provider and the ViewPager index all
     * come from the fragment and its view; for an Activity only the decor view's data provider and
     * intent extras are used, so rootView stays null.
     */
    private static void createPageShowEvent(final Object object) {
        String pageClassName = object.getClass().getCanonicalName();
        Bundle pageData = null;
        String pageTitle = null;
        View rootView = null;
        TraceLogger.logDebug(TAG, "createPageShow------- \npageName: " + pageClassName);
        AutoTraceHelper.IDataProvider pageProvider = null;
        String fragmentID = null;
        if (object instanceof Fragment) { // Fragment
            Fragment fragment = (Fragment) object;
            // markFragment returns the key under which the page's resource sources are reset and
            // then attached to the fragment's view.
            String ancestorKey = AutoTraceHelper.markFragment(fragment, true);
            UbtSourceManager.removeSourcesForPage(ancestorKey);
            UbtSourceManager.attachResourceTrace(fragment.getView(), ancestorKey);

            pageData = fragment.getArguments();
            AutoTraceHelper.bindPageDataBundle(fragment, pageData);

            fragmentID = TraceUtils.getFragmentName(fragment);
            rootView = fragment.getView();
            pageTitle = TraceUtils.getPageTitle(rootView);

            //获取 DataProvider
            pageProvider = TraceUtils.getDataProvider(rootView);
        } else if (object instanceof Activity) { // Activity
            Activity activity = (Activity) object;
            // Activity data comes from getRootDataProvider on the decor view, while fragments use
            // getDataProvider on their own root view.
            pageProvider = TraceUtils.getRootDataProvider(activity.getWindow().getDecorView());

            Intent intent = activity.getIntent();
            pageData = intent != null ? intent.getExtras() : null;
            AutoTraceHelper.bindPageDataBundle(activity, pageData);
        }
        Event event = Event.createPageEvent(TraceUtils.describeObject(object),
                pageData, pageClassName, pageTitle, fragmentID, getFragmentSP(rootView), 1, 0, 0);
        event.setServiceId("pageview");
        UbtSourceManager.applyResourceModel(rootView, event);
        // A provider that has no data yet is kept on the event itself; otherwise its data is
        // appended to the event at once.
        if (pageProvider != null) {
            final Object data = pageProvider.getData();
            if (data == null) {
                event.setDataProvider(pageProvider);
            } else {
                event.setPageAppendData(data);
            }
        }
        final TraceUtils.TraceInfo traceInfo = new TraceUtils.TraceInfo(pageClassName, pageTitle, pageData, pageProvider);
        event.setWrapViewData(traceInfo);
        // Sending is delayed 100 ms; the trace info is cached under the page object's hash code,
        // as a string, before the event is sent.
        AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageTraceInfoCache.put(traceInfo, object.hashCode() + "");
                sendEvent(event);
            }
        }, 100);
    }

    private static void createPageHideEvent(Object object) {
        if (object == null) {
            return;
        }
        String pageClassName = object.getClass().getCanonicalName();
        Bundle pageData = null;
        String pageTitle = null;
        View rootView = null;
        AutoTraceHelper.IDataProvider pageProvider = null;
        String fragmentID = null;

        if (object instanceof Fragment) { // Fragment
            Fragment fragment = (Fragment) object;
            AutoTraceHelper.markFragment(fragment, false);

            pageData = fragment.getArguments();
            fragmentID = TraceUtils.getFragmentName(fragment);
            rootView = fragment.getView();
            pageTitle = TraceUtils.getPageTitle(rootView);
            // Fragment hide events carry the class name with the page title appended, whereas the
            // show event uses the plain canonical name.
            pageClassName = TraceUtils.appendTag(pageClassName, pageTitle);

            //获取 DataProvider
            pageProvider = TraceUtils.getDataProvider(rootView);
        }

        // Unlike the show path, the hide event is sent at once, with no delay, and a provider
        // without data is not attached.
        Event event = Event.createPageEvent(TraceUtils.describeObject(object),
                pageData, pageClassName, pageTitle, fragmentID, getFragmentSP(rootView), 1, 0, 1);
        event.setServiceId("pageExit");
        UbtSourceManager.applyResourceModel(rootView, event);
        if (pageProvider != null) {
            final Object data = pageProvider.getData();
            if (data != null) {
                event.setPageAppendData(data);
            }
        }
        event.setWrapViewData(new TraceUtils.TraceInfo(pageClassName, pageTitle, pageData, pageProvider));
        sendEvent(event);
    }

    /**
     * Nothing is scheduled without a root view.
     */
    private static void createDialogShowEvent(Object target, View dialogRootView, String className) {
        if (dialogRootView == null) {
            return;
        }
        // The layout key is read 600 ms after the show so the popup's UI is in place; a popup with
        // an empty title sends no event.
        dialogRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //弹框UI出来之后再延迟获取
                Object[] arr = TraceUtils.getLayoutKey(dialogRootView, className);
                String title = (String) arr[0];
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                Event event = Event.createDialogExposureEvent(arr[1], title,
                        4, 0);
                sendEvent(event);
            }

        }, 600l);
    }

    /**
     * Single exit for all events. Before init the event is cached; on the first call after init
     * the cached events are posted, in order, as message 4 to the event handler when auto tracing
     * is on, and the cache is then cleared either way.
     */
    public static void sendEvent(final Event event) {
        XMTraceApi xmTraceApi = XMTraceApi.getInstance();
        if (!xmTraceApi.isInitDone()) {
            addNonInitCache(event);
        } else {
            if (checkIsAutoTrace() && xmTraceApi.getEventHandler() != null) {
                if (nonInitCacheEventes.size() > 0) {
                    for (int i = 0; i < nonInitCacheEventes.size(); i++) {
                        Event tempEvent = nonInitCacheEventes.get(i);
                        xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(4, tempEvent));
                    }
                }
            }
            nonInitCacheEventes.clear();
        }
        // The event itself is posted as message 4 when auto tracing is on and the event handler
        // exists.
        if (checkIsAutoTrace() && xmTraceApi.getEventHandler() != null) {
            xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(4, event));
            // Views carrying a trace log map also report a "clickEvent" with the map's entries
            // plus the step, view id and server time.
            if (event.logTag != null) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                map.put("step", "sendEvent");
                map.put("viewId", event.getViewId());
                map.put("time", ServerTimeSync.getServerTime() + "");
                XMTraceApi.getInstance().trackEvent("clickEvent", "click", map);
            }
        }
    }

    /**
     * At 500 cached events new ones are dropped.
     */
    private static void addNonInitCache(Event event) {
        if (nonInitCacheEventes.size() >= 500) {
            return;
        }
        nonInitCacheEventes.add(event);
    }

    /**
     * The size limit is checked once before the whole list is added.
     */
    private static void addNonInitCache(List<Event> events) {
        if (nonInitCacheEventes.size() >= 500) {
            return;
        }
        nonInitCacheEventes.addAll(events);
    }

    /**
     * Debounce缓存
     *
     * @param key       缓存键
     * @param eventType 事件类型
     */
    private static void createAndCacheADebounce(String key, final int eventType) {
        // Entries live in a 10-entry LruCache keyed by key, so an eleventh key evicts the least
        // recently used one; a later put with the same key replaces the earlier entry.
        try {
            Debounce debounce = new Debounce(key, eventType);
            if (debounces == null) {
                debounces = new LruCache<>(10);
            }
            debounces.put(key, debounce);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
    }

    /**
     * Counts as a repeat only when an entry exists under key with the same event type; a missing
     * entry or a different type is not a repeat.
     */
    private static boolean isRepeatEvent(String key, int eventType) {
        if (debounces == null) {
            return false;
        }
        try {
            Debounce debounce = debounces.get(key);
            if (debounce == null) {
                return false;
            }
            if (!debounce.key.equals(key)) {
                return false;
            }
            if (eventType != debounce.eventType) {
                return false;
            }
        } catch (Exception e) {
            TraceUtils.logError(e);
            return false;
        }
        return true;
    }

    private static void removeExitEvent(String key) {
        if (debounces == null) {
            return;
        }
        try {
            debounces.remove(key);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
    }

    /**
     * Walks up the parents until a ViewPager is met and stores its current item as vpIndex; a page
     * in the second tab gets "1". With a null view or no ViewPager above, vpIndex stays unset.
     */
    private static SpecialProperty getFragmentSP(final View view) {
        SpecialProperty sp = new SpecialProperty();
        View parentView = view;
        if (parentView == null) {
            return sp;
        }
        while (parentView.getParent() != null && parentView.getParent() instanceof ViewGroup) {
            if (parentView.getParent() instanceof ViewPager) {
                sp.vpIndex = ((ViewPager) parentView.getParent()).getCurrentItem() + "";
                break;
            }
            parentView = ((View) parentView.getParent());
        }
        return sp;
    }

    /**
     * 通知检查本地是否有该页面的配置
     */
    private static void sendCheckEvent(String pageName) {
        // Message 16 carries the page name to the UI handler; with no UI handler nothing is sent.
        XMTraceApi xmTraceApi = XMTraceApi.getInstance();
        if (xmTraceApi.getUiHandler() != null) {
            xmTraceApi.getUiHandler().sendMessage(xmTraceApi.getUiHandler().obtainMessage(16, pageName));
        }
    }

    private static class Debounce {
        public String key;
        public int eventType;
        /**
         * Set once, when the entry is created, from server time.
         */
        public long createdTime = ServerTimeSync.getServerTime();

        public Debounce(String key, final int eventType) {
            this.key = key;
            this.eventType = eventType;
        }
    }

    /**
     * Event type 0 builds a click, 3 a dialog click, 2 a scroll and 7 a plain view event; any
     * other type yields nothing. The event is sent, or held in puppetEvent when is360Plus is true,
     * and the trace key is returned; null is returned when the API is not ready, the type is
     * unknown or building fails.
     */
    public static String wrapEvent(View target,
                                    TraceUtils.TraceInfo traceInfo,
                                    SpecialProperty specialProperty, int eventType, String pageClass, String srcModule, boolean is360Plus) {
        XMTraceApi xmTraceInstance = XMTraceApi.getInstance();
        if (!xmTraceInstance.isReady() || xmTraceInstance.getEventHandler() == null) {
            return null;
        }
        Event event = null;
        try {
            View view = target;
            Object boundData = TraceUtils.getBoundData(view);

            switch (eventType) {
                // A click on the view held in puppetEvent is merged: the new event takes the held
                // event's client time, page data, appended data and current page, and the slot is
                // emptied.
                case 0:
                    if (puppetEvent != null && puppetEvent.viewRef.get() == target) {
                        event = Event.createViewEvent(puppetEvent.event.getClientTime(), traceInfo.pageClass,
                                traceInfo.traceKey, traceInfo.fragmentTitle, traceInfo.fragmentId,
                                boundData, specialProperty, eventType, 0);

                        event.setPageDataObj(puppetEvent.event.getPageDataObj());
                        event.setPageAppendData(puppetEvent.event.getPageAppendData());
                        event.setCurrPage(puppetEvent.event.getCurrPage());
                        event.setServiceId("click");
                        puppetEvent = null;
                    } else {
                        // An ordinary click gets client time 0, its page-append data from the data
                        // provider, and its source attached from UbtSourceManager.
                        event = Event.createViewEvent(0, traceInfo.pageClass, traceInfo.traceKey,
                                traceInfo.fragmentTitle, traceInfo.fragmentId, boundData, specialProperty, eventType, 0);
                        event.setServiceId("click");
                        event.setWrapViewData(traceInfo);
                        if (traceInfo.dataProvider != null) {
                            final Object data = traceInfo.dataProvider.getData();
                            if (data != null) {
                                event.setPageAppendData(data);
                            }
                        }
                        UbtSourceManager.attachEventSource(view, event, traceInfo.pageKey);
                    }
                    //列表 index 放在 post 中计算
                    Handler handler = XMTraceApi.getInstance().getEventHandler();
                    // The row index is computed later on the event handler; this runnable is
                    // queued before sendEvent posts message 4 to the same handler, so it runs
                    // ahead of that message.
                    if (handler != null) {
                        WeakReference<View> ref = new WeakReference<>(view);
                        Event finalEvent = event;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ref == null || ref.get() == null) {
                                    return;
                                }
                                finalEvent.addViewIndex(TraceUtils.getPositionIndex(ref.get()) + "");
                            }
                        });
                    }
                    break;
                // Dialog clicks carry the popup's extra data when there is any, and get no list
                // index.
                case 3:
                    event = Event.createDialogTraceEvent(traceInfo.pageClass, traceInfo.traceKey,
                            boundData, specialProperty, eventType, 0);
                    event.setServiceId("dialogClick");

                    if (traceInfo.extraData != null) {
                        event.setDialogData(traceInfo.extraData);
                    }
                    break;
                // Scroll events get their list index the same way as clicks, on the event handler.
                case 2:
                    event = Event.createScrollEvent(traceInfo.pageClass, traceInfo.traceKey,
                            traceInfo.fragmentTitle, traceInfo.fragmentId, srcModule, boundData, specialProperty,
                            eventType, 0);
                    event.setServiceId("slipPage");
                    //列表 index 放在 post 中计算
                    Handler scrollHandler = XMTraceApi.getInstance().getEventHandler();
                    if (scrollHandler != null) {
                        WeakReference<View> ref = new WeakReference<>(view);
                        Event finalEvent = event;
                        scrollHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ref == null || ref.get() == null) {
                                    return;
                                }
                                finalEvent.addViewIndex(TraceUtils.getPositionIndex(ref.get()) + "");
                            }
                        });
                    }
                    break;
                // Type 7 builds a view event without a service id or index.
                case 7:
                    event = Event.createViewEvent(0, traceInfo.pageClass, traceInfo.traceKey,
                            traceInfo.fragmentTitle, traceInfo.fragmentId, boundData,
                            specialProperty, eventType, 0);
                    break;
                default:
                    event = null;
            }
            // Path, heat-map index and log tag are added to every built event before it is sent or
            // held.
            if (event == null) return null;
            event.setWrapViewData(traceInfo);
            event.setViewPath(traceInfo.viewPath);
            event.addHeatMapIndex(TraceUtils.getExtraTag(view));
            if (TraceUtils.getTraceLogMap(target) != null) {
                event.logTag = TraceUtils.getTraceLogMap(target);
            }
            // A held-back event is not sent now; it waits for the next click on the same view, and
            // if another held-back event arrives first it replaces this one.
            if (is360Plus) {
                puppetEvent = new PendingEvent(target, event);
            } else {
                sendEvent(event);
            }
            return traceInfo.traceKey;
        } catch (Exception e) {
            TraceUtils.logError(e);
            return null;
        }
    }

    /**
     * Builds a scroll event and returns it unsent; unlike wrapEvent, the position index is
     * computed here directly and the page class comes from the argument, not from traceInfo.
     */
    static Event wrapEvents(View target, TraceUtils.TraceInfo traceInfo, SpecialProperty specialProperty,
                            int eventType, String pageClass, String srcModule) {
        XMTraceApi xmTraceInstance = XMTraceApi.getInstance();
        if (!xmTraceInstance.isReady() || xmTraceInstance.getEventHandler() == null) {
            return null;
        }
        try {
            Object boundData = TraceUtils.getBoundData(target);
            Event event = Event.createScrollEvent(pageClass, traceInfo.traceKey, traceInfo.fragmentTitle,
                    traceInfo.fragmentId, srcModule, boundData, specialProperty, eventType, 0);
            event.setWrapViewData(traceInfo);
            event.addViewIndex(TraceUtils.getPositionIndex(target) + "");
            event.setViewPath(traceInfo.viewPath);
            if (TraceUtils.getTraceLogMap(target) != null) {
                event.logTag = TraceUtils.getTraceLogMap(target);
            }
            return event;
        } catch (Exception e) {
            TraceUtils.logError(e);
            return null;
        }
    }

    /**
     * The entry point for view interactions; with is360Plus false a second interaction on the same
     * view within 500 ms is dropped, while held-back events skip the repeat check.
     */
    private static String getViewIdAndWrapEvent(View target, boolean is360Plus) {
        if (target == null) {
            return null;
        }
        if (!is360Plus) {
            if (checkIfRepeat(target)) {
                return null;
            }
        }

        // Views with a log map report a "clickEvent" step whose name includes the current
        // auto-trace flag.
        Map<String, String> traceLogMap = TraceUtils.getTraceLogMap(target);
        if (traceLogMap != null) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, String> entry : traceLogMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            map.put("step", "getId" + checkIsAutoTrace());
            map.put("time", "" + ServerTimeSync.getServerTime());
            XMTraceApi.getInstance().trackEvent("clickEvent", "click", map);
        }
        SpecialProperty special = new SpecialProperty();
        // Drag values are attached only when both start and stop were recorded, and are cleared so
        // that the next drag starts fresh.
        if (target instanceof SeekBar) {
            if (seekBarStopValue != null && seekBarStartValue != null) {
                special.dragStartValue = seekBarStartValue + "";
                special.dragStopValue = seekBarStopValue + "";
                seekBarStartValue = null;
                seekBarStopValue = null;
            }
        }
        TraceUtils.TraceInfo traceInfo;
        try {
            String viewId = TraceUtils.getViewIdName(target);
            traceInfo = TraceUtils.buildTraceInfo(target, viewId, special);
            // Views inside a popup are sent as dialog clicks (type 3), all others as clicks (type
            // 0).
            if (!traceInfo.isPopup) {
                wrapEvent(target, traceInfo, special, 0, null, null, is360Plus);
            } else {
                wrapEvent(target, traceInfo, special, 3, null, null, is360Plus);
            }
            return traceInfo.traceKey;
        } catch (Exception e) {
            TraceUtils.logError(e);
            return null;
        }
    }

    /**
     * Returns the current value and then advances it, so the first call gives 0.
     */
    public static long getSeq() {
        synchronized (PluginAgent.class) {
            return seq++;
        }
    }

    /**
     * Track fragment visible status
     */
    public static void exposureFragment(Fragment fragment) {
        // Forwards the fragment to ExposureTracker for visibility tracing.
        ExposureTracker.traceFragment(fragment);
    }

    private static boolean checkFragment(android.app.Fragment fragment) {
        return true;
    }

    private static boolean checkFragment(Fragment fragment) {
        return true;
    }

    /**
     * 暂存的点击事件，等待与同一 view 的下一次点击合并
     */
    private static class PendingEvent {
        /**
         * Only a weak reference to the view is kept, so a held event does not keep its view alive;
         * once the view is collected no click can match it.
         */
        public PendingEvent(View view, Event event) {
            viewRef = new WeakReference<>(view);
            this.event = event;
        }

        WeakReference<View> viewRef;
        Event event;
    }


    /**
     * The bar that last started tracking and the start and stop progress values; stopTrackingTouch
     * sets the stop value and getViewIdAndWrapEvent consumes both.
     */
    static WeakReference<SeekBar> wSeekBar = null;
    static Integer seekBarStartValue = null;
    static Integer seekBarStopValue = null;

    /**
     * Created with room for 10 entries.
     */
    private static LruCache<String, Debounce> debounces = new LruCache<>(10);

    /**
     * The last view recorded by checkIfRepeat and the server time when it was recorded.
     */
    private static long latestTime = 0;
    private static WeakReference<View> weakView;

    /**
     * Returns true when the same view comes again within 500 ms. A repeat clears the remembered
     * view without updating the time, so clicks at 0, 300 and 400 ms give false, true, false: only
     * every other rapid click is dropped.
     */
    private static boolean checkIfRepeat(View view) {
        if (weakView != null && weakView.get() != null && weakView.get() == view) {
            //相同 view 在 500ms 内的点击视为重复
            weakView = null;
            if (ServerTimeSync.getServerTime() - latestTime <= 500) {
                return true;
            }
        }
        // Any click that is not a repeat becomes the new reference view and time.
        weakView = new WeakReference<>(view);
        latestTime = ServerTimeSync.getServerTime();
        return false;
    }
}

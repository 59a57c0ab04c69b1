/*
 * Works out which page is on screen for tracing. It gathers the visible fragments of the top
 * activity and picks one by class name, by configuration and by size. Only if no fragment
 * qualifies does it walk the activity's view tree breadth-first, looking for views tagged as page
 * roots. collectVisibleFragments fills both a list and a class-name map, and getCurrentPageName
 * uses them in turn; fillViewNode and collectChildViews drive the view walk through PageViewNode
 * records. The cached reflective getCurrentFragment method is the only static state kept between
 * calls.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageFinder {

    /**
     * Holds the getCurrentFragment method found on the first object looked up; it is reused for
     * every later call until the reference is cleared, and then looked up again on the current
     * object's class.
     */
    private static WeakReference<Method> currentFragmentMethodRef;

    /**
     * Returns true when the back stack is empty or when no entry's name matches the fragment's
     * tag; two null values also count as a match, and any match gives false.
     */
    private static boolean isNotInBackStack(Fragment collectFragment) {

        int count = collectFragment.getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            return true;
        }

        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry backStackEntry = collectFragment.getFragmentManager().getBackStackEntryAt(i);
            if ((backStackEntry.getName() != null && backStackEntry.getName().equals(
                    collectFragment.getTag()))
                    || (backStackEntry.getName() == null && collectFragment.getTag() == null)) {
                return false;
            }

            // Reached only after the last entry failed to match, so every entry has been checked
            // before answering true.
            if (i == count - 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 递归收集子Fragment中的可见的Fragment
     */
    public static boolean collectChildFragments(Fragment parentFragment, List<Fragment> traceFragments, Map<String, Fragment> fragmentMap) {

        // Null managers or lists and an empty child list return true; after a walk the result is
        // false, and no caller here reads it. The walk is depth-first pre-order, so a parent is
        // added before its visible descendants.
        if (parentFragment == null || parentFragment.getChildFragmentManager() == null || parentFragment.getChildFragmentManager().getFragments() == null) {
            return true;
        }

        List<Fragment> fragmentList = parentFragment.getChildFragmentManager().getFragments();
        if (fragmentList.isEmpty()) {
            return true;
        }

        for (Fragment f : fragmentList) {
            // A fragment must be added, not hidden, marked user-visible and already have a view;
            // only then is it considered and its children searched.
            if (f != null && f.isAdded() && !f.isHidden() && f.getUserVisibleHint() && f.getView() != null) {

                if (isNotInBackStack(f)) {
                    traceFragments.add(f);
                    // Keyed by full class name, so a later fragment of the same class replaces an
                    // earlier one in the map while both stay in the list.
                    fragmentMap.put(f.getClass().getName(), f);
                }
                // Children are searched even when the parent itself is in the back stack and left
                // out of the list.
                collectChildFragments(f, traceFragments, fragmentMap);
            }
        }

        return false;
    }

    /**
     * 收集所有可见的Fragment，包括子Fragment，并检查BackStack
     */
    public static List<Fragment> collectVisibleFragments(Activity activity, Map<String, Fragment> fragmentMap) {

        // Anything other than a FragmentActivity, or one with no fragments, yields an empty list,
        // never null. Top-level fragments are checked in manager order, each followed by its
        // visible children, using the same filter and back-stack test as collectChildFragments.
        List<Fragment> traceFragments = new LinkedList();

        if (!(activity instanceof FragmentActivity)) {
            return traceFragments;
        }

        FragmentActivity currentActivity = (FragmentActivity) activity;
        if (currentActivity.getSupportFragmentManager() == null) {
            return traceFragments;
        }

        List<Fragment> fragmentList = currentActivity.getSupportFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.isEmpty()) {
            return traceFragments;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getUserVisibleHint() && fragment.getView() != null) {

                if (isNotInBackStack(fragment)) {
                    traceFragments.add(fragment);
                    fragmentMap.put(fragment.getClass().getName(), fragment);
                }
                collectChildFragments(fragment, traceFragments, fragmentMap);
            }
        }

        return traceFragments;
    }

    /**
     * 通过一定的热点策略找到最符合的一个Fragment，跳过欢迎页
     */
    public static Fragment findTargetFragment(List<Fragment> fragmentList, TraceUtils.TraceInfo traceInfo) {

        // Screening runs from the end of the list back, so later fragments, and children after
        // their parents, are tried first. The first one that has a view, is not a welcome page, is
        // not configured as common and is measured larger than a quarter of the screen height and
        // half its width is returned. On a 1080x1920 screen a view must exceed 480 px tall and 540
        // px wide.
        if (fragmentList == null || fragmentList.isEmpty()) {
            return null;
        }

        // Only the first fragment's simple class name decides the main-tab mode; its reflectively
        // found current fragment then becomes the sole candidate.
        boolean isMainTab = TextUtils.equals(fragmentList.get(0).getClass().getSimpleName(), "ManageFragment");
        Fragment currentFragment = null;
        int height = AppUtils.getScreenHeight() / 4;
        int width = AppUtils.getScreenWidth() / 2;

        if (isMainTab) {
            currentFragment = getCurrentFragment(fragmentList.get(0));

            if (currentFragment != null) {
                //判断配置和该页面是否需要排除上报
                String currentFragmentTitle = TraceUtils.getPageTitle(currentFragment.getView());
                ConfigModel configModel = ConfigDataModel.findPageConfigModel(currentFragment.getClass().getCanonicalName(), currentFragmentTitle, traceInfo);
                // A common page is dropped as the tab's current fragment, so the loop below runs
                // without the main-tab restriction.
                if (configModel != null && configModel.isCommon == 1) {//公共页面
                    currentFragment = null;
                }
            }
        }

        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment f = fragmentList.get(i);
            if (f.getView() == null) {
                continue;
            }

            String pageName = f.getClass().getCanonicalName();
            if (pageName.endsWith(".WelcomeFragment")) { //欢迎页
                continue;
            }

            String pageTitle = TraceUtils.getPageTitle(f.getView());
            ConfigModel configModel = ConfigDataModel.findPageConfigModel(pageName, pageTitle, traceInfo);
            if (configModel != null && configModel.isCommon == 1) {
                continue;
            }

            // In main-tab mode with a known current fragment, every other fragment is skipped even
            // if it is larger.
            if (isMainTab && currentFragment != null && currentFragment != f) {
                continue;
            }

            if (f.getView().getMeasuredHeight() > height && f.getView().getMeasuredWidth() > width) {
                return f;
            }
        }

        return null;
    }

    /**
     * Calls a no-argument getCurrentFragment declared on the object's class through reflection; a
     * missing method, an access failure or a result that is not a Fragment all return null.
     */
    private static Fragment getCurrentFragment(Object o) {
        Class clazz = o.getClass();

        try {
            Method method = currentFragmentMethodRef != null ? currentFragmentMethodRef.get() : null;
            if (method == null) {
                method = clazz.getDeclaredMethod("getCurrentFragment");
                method.setAccessible(true);
                currentFragmentMethodRef = new WeakReference<>(method);
            }
            return (Fragment) method.invoke(o);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 查找当前显示的页面名
     */
    public static String getCurrentPageName(TraceUtils.TraceInfo currentTraceInfo) {

        // Tries three sources in turn: a visible play-page fragment found by exact class name,
        // then findTargetFragment, then a breadth-first walk of the content view's tree. Returns
        // null when there is no top activity or when none of these finds a page.
        Activity activity;
        activity = AppUtils.getTopActivity();
        if (activity == null) {
            return null;
        }

        Map<String, Fragment> fragmentMap = new HashMap();
        List<Fragment> fragmentList = collectVisibleFragments(activity, fragmentMap);

        //收集当前寄居页面
        if (fragmentMap.containsKey("com.ximalaya.ting.android.main.playModule.PlayFragment")) { //早期声音页面
            return fragmentMap.get("com.ximalaya.ting.android.main.playModule.PlayFragment").getClass().getCanonicalName();
        } else if (fragmentMap.containsKey("com.ximalaya.ting.android.main.playpage.fragment.AudioPlayFragment")) { //新的声音页面
            return fragmentMap.get("com.ximalaya.ting.android.main.playpage.fragment.AudioPlayFragment").getClass().getCanonicalName();
        }


        //尝试Fragment热点查找模式，精度更高
        Fragment fragment = findTargetFragment(fragmentList, currentTraceInfo);
        if (fragment != null) {
            return fragment.getClass().getCanonicalName();
        }

        // android.R.id.content is the activity's content container and serves as the root of the
        // view walk.
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        //兜底，看能不能View热点
        List<PageViewNode> lowerLevelViews = new ArrayList<>();

        PageViewNode pageViewNode = new PageViewNode();
        pageViewNode.viewRef = new WeakReference<>(view);
        LinkedList<PageViewNode> que = new LinkedList<>();

        que.add(pageViewNode);

        Intent intent = activity.getIntent();

        while (!que.isEmpty()) {

            PageViewNode node = que.poll();
            if (node == null) {
                continue;
            }
            View nodeView = node.viewRef.get();
            if (nodeView == null) {
                continue;
            }

            // needBind is false here, so only names, visibility and page-root state are filled,
            // not bundles or bound data.
            fillViewNode(intent, fragmentList, node, nodeView, false);

            // A node marked invisible stops the walk below it; its subtree is never queued.
            if (node.isVisible) {
                if (node.isPageRoot) {
                    // Roots are recorded in breadth-first order, so deeper roots tend to sit later
                    // in the list.
                    lowerLevelViews.add(node);
                }
                collectChildViews(nodeView, node, que);
            }
        }

        if (lowerLevelViews.size() == 0) {
            return null;
        }

        //尝试热点查找
        int height = AppUtils.getScreenHeight() / 4;
        int width = AppUtils.getScreenWidth() / 2;

        // Scanning from the end prefers the last recorded root; the size threshold matches
        // findTargetFragment's, a quarter of the screen height and half its width.
        for (int i = lowerLevelViews.size() - 1; i >= 0; i--) {

            PageViewNode pageViewNode1 = lowerLevelViews.get(i);

            if (pageViewNode1.viewRef == null || pageViewNode1.viewRef.get() == null) {
                continue;
            }

            View itView = pageViewNode1.viewRef.get();
            if (itView.getMeasuredHeight() > height && itView.getMeasuredWidth() > width) {
                return pageViewNode1.pageClassName;
            }
        }

        return null;
    }

    public static String getViewIdName(View view) {
        // View.NO_ID is -1, so views without an id give null instead of a resource lookup.
        int idNum = view.getId();
        return -1 == idNum ? null : TraceUtils.getResourceName(view.getContext(), idNum);
    }

    /**
     * Matches on both the canonical class name and the very same view instance, so another
     * fragment of that class with a different view does not match.
     */
    public static Fragment findFragmentByView(List<Fragment> fragmentList, String pageClassName, View pageView) {

        if (fragmentList == null || fragmentList.isEmpty()) {
            return null;
        }

        for (Fragment f : fragmentList) {
            if (f.getClass().getCanonicalName().equals(pageClassName) && f.getView() == pageView) {
                return f;
            }
        }

        return null;
    }

    /**
     * Reads the trace tags set on the view to decide whether it is a visible page root; with
     * needBind it also gathers page arguments and bound data. Unmarked views stay visible but are
     * never roots.
     */
    private static void fillViewNode(Intent intent, List<Fragment> fragmentList, PageViewNode pageViewNode, View nodeView, boolean needBind) {

        Fragment fragment = null;
        String pageClassName = null;
        String pageViewIdName = null;
        boolean isPageRootView = false;

        Bundle bundle = null;
        Object appendData = null;
        Map dataMap = null;

        String viewIdName = getViewIdName(nodeView);
        pageViewNode.viewIdName = viewIdName;
        pageViewNode.viewClassName = nodeView.getClass().getCanonicalName();

        Object isPageRootViewObj = nodeView.getTag(R.id.trace_mark_view_is_page_root_view);
        // The tag is cast as a Boolean when present; absence counts as unmarked.
        boolean isMarkedPageRootView = isPageRootViewObj != null ? (Boolean) isPageRootViewObj : false;
        pageViewNode.isVisible = true;


        if (isMarkedPageRootView) {
            Object classNameObj = nodeView.getTag(R.id.trace_record_page_class_current);
            pageClassName = classNameObj != null ? (String) classNameObj : null;
            // The activity's content view and views without a recorded class skip the fragment
            // check and keep their mark.
            if (pageClassName != null && !"content".equals(viewIdName)) {
                fragment = findFragmentByView(fragmentList, pageClassName, nodeView);
                // The mark survives only if the matching fragment is added, visible, not hidden
                // and user-visible.
                isMarkedPageRootView = fragment != null && fragment.isAdded() && fragment.isVisible() && !fragment.isHidden() && fragment.getUserVisibleHint();
            }

            // A marked root whose fragment is gone or hidden makes the whole node invisible and
            // returns before any other field is set, which prunes its subtree from the walk.
            if (!isMarkedPageRootView) {
                pageViewNode.isVisible = false;
                return;
            } else {
                //排除空的容器View
                if (nodeView instanceof ViewGroup && ((ViewGroup) nodeView).getChildCount() == 0) {
                    // An empty container stays visible for traversal but is not counted as a page
                    // root.
                    isMarkedPageRootView = false;
                }
            }
        }

        isPageRootView = isMarkedPageRootView;
        pageViewNode.pageClassName = pageClassName;

        // For a fragment root the page title comes from the fragment's view; arguments and the
        // provider's data are merged into one map only when binding.
        if (isPageRootView && fragment != null) {
            pageViewIdName = TraceUtils.getPageTitle(fragment.getView());
            if (needBind) {
                bundle = fragment.getArguments();
                AutoTraceHelper.IDataProvider dataProvider = TraceUtils.getDataProvider(fragment.getView());
                if (dataProvider != null) {
                    appendData = dataProvider.getData();
                }
                if (bundle != null || appendData != null) {
                    dataMap = mergeBundleData(bundle, appendData);
                }
            }
        } else if (needBind && isPageRootView && "content".equals(viewIdName)) { //Activity容器

            // For the activity container the intent extras and the root data provider feed
            // dataMap, and both are also stored separately on the node.
            dataMap = getIntentData(intent, nodeView);

            bundle = intent != null ? intent.getExtras() : null;

            AutoTraceHelper.IDataProvider dataProvider = TraceUtils.getRootDataProvider(nodeView);
            appendData = dataProvider != null ? dataProvider.getData() : null;

        } else if (needBind) {
            // Any other view, when binding, just carries its own bound data.
            appendData = TraceUtils.getBoundData(nodeView);
        }

        pageViewNode.isPageRoot = isPageRootView;
        pageViewNode.pageViewIdName = pageViewIdName;

        pageViewNode.bundle = bundle;
        pageViewNode.dataObject = appendData;
        pageViewNode.dataMap = dataMap;

    }

    /**
     * 收集子View
     */
    private static void collectChildViews(View parentView, PageViewNode parentNode, LinkedList<PageViewNode> que) {

        // Queues only visible ViewGroup children; plain views, and list, grid and recycler views
        // together with everything under them, are never walked. Each child starts with its
        // parent's page class, which fillViewNode then sets from the child's own tags.
        if (!(parentView instanceof ViewGroup)) {
            return;
        }

        ViewGroup parentVg = (ViewGroup) parentView;
        if (parentVg.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < parentVg.getChildCount(); i++) {

            View childView = parentVg.getChildAt(i);
            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (childView instanceof AbsListView || childView instanceof RecyclerView || childView instanceof GridView) {
                continue;
            }

            if (childView instanceof ViewGroup) {
                PageViewNode pageViewNode = new PageViewNode();
                pageViewNode.pageClassName = parentNode.pageClassName;
                pageViewNode.viewRef = new WeakReference<>(childView);
                que.add(pageViewNode);
            }
        }
    }

    /**
     * Reads the bundle's internal mMap field by reflection: on API 20 and below it is declared on
     * Bundle, and from API 21 on its superclass. The appended object is stored in that map under
     * the key append#data. Returns that map when it has entries, otherwise a new empty map;
     * reflection failures are logged and also yield the empty map. Example: a null bundle with
     * appended object X gives a map holding only append#data mapped to X.
     */
    public static Map mergeBundleData(Bundle bundle, Object appendObj) {
        Map args = new HashMap<>();

        if (bundle == null && appendObj == null) {
            return args;
        }

        try {

            Object bundleObj = null;
            if (bundle != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    Field mapFiled = bundle.getClass().getDeclaredField("mMap");

                    mapFiled.setAccessible(true);

                    bundleObj = mapFiled.get(bundle);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Field mapFiled = bundle.getClass().getSuperclass().getDeclaredField("mMap");

                    mapFiled.setAccessible(true);

                    bundleObj = mapFiled.get(bundle);
                }
            }
            // No bundle, or a null field value, falls back to a fresh map so the appended object
            // can still be returned.
            if (bundleObj == null) {
                bundleObj = new HashMap();
            }

            if (!(bundleObj instanceof Map)) {
                return args;
            }

            Map argsMap = (Map) bundleObj;
            if (appendObj != null) {
                argsMap.put("append#data", appendObj);
            }
            if (argsMap.size() == 0) {
                return args;
            } else {
                args = (Map) bundleObj;
            }
        } catch (NoSuchFieldException e) {
            TraceUtils.logError(e);
        } catch (IllegalAccessException e) {
            TraceUtils.logError(e);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
        return args;
    }

    /**
     * Returns null, not an empty map, when the intent has no extras and the root view has no data
     * provider; otherwise returns the merged map.
     */
    public static Map getIntentData(Intent intent, View rootView) {
        //intent数据收集
        Bundle bundle = null;

        AutoTraceHelper.IDataProvider dataProvider = TraceUtils.getRootDataProvider(rootView);
        bundle = intent != null ? intent.getExtras() : null;
        Object appendObj = dataProvider != null ? dataProvider.getData() : null;
        if (bundle == null && appendObj == null) {
            return null;
        }

        Map map = mergeBundleData(bundle, appendObj);
        return map;
    }

    /**
     * One record per view visited in the page walk. The view is held weakly, isVisible false
     * prunes the node's subtree, and isPageRoot marks a candidate page.
     */
    public static class PageViewNode {

        public WeakReference<View> viewRef;
        public String viewClassName;
        public String viewIdName;

        public String pageClassName;
        public String pageViewIdName;
        public boolean isPageRoot;

        public boolean isVisible;
        public Map dataMap;
        public Object dataObject;
        public Bundle bundle;
    }
}

/*
 * Runs exposure tracking for views cached per page. It finds the page that a view tree or view
 * belongs to and reads that page's ViewTraceInfo map from ViewTraceManager. For each live module
 * in the map, it walks the module's subtree and builds exposure events for clickable, on-screen
 * views. Page scans run as queued tasks: PageScanTask wraps the page root, and RecheckTask walks
 * it breadth-first, hooking list, RecyclerView and ViewPager containers with listeners that are
 * deduplicated through reflection. Those listeners start exposure again when scrolling settles or
 * a page is selected. Most work is posted to ViewTraceManager under the page's pageKey, so it is
 * tied to that page's queue.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.xmtrace.ViewTraceManager.ViewTraceInfo;
import com.ximalaya.ting.android.xmtrace.cache.PageTracker;
import com.ximalaya.ting.android.xmtrace.cache.UbtSourceManager;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.utils.AppUtils;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;
import com.ximalaya.ting.android.xmtrace.utils.ViewVisibilityUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ExposureTracker {

    /**
     * Work item for traverseTree. For a list or RecyclerView node, pending becomes the active flag
     * of the module built for that node. The flag is then cleared on the node before its children
     * are handed to enqueueChildViews.
     */
    public static class QueueItem {
        public View view;
        public boolean pending;
    }

    /**
     * 曝光队列辅助类
     */
    private static class TraverseNode {
        View view;        //自身view
        /**
         * pageKey and pageName are copied from the parent node in enqueueVisibleChildren. A node
         * therefore carries the nearest page root's values until a deeper root overrides them.
         */
        String pageKey;   //所在的页面Key
        String pageName;  //所在的页面Title
    }

    /**
     * 以曝光类型"3"延时检测View树中页面的曝光
     *
     * @param rootView
     * @param delay
     */
    static boolean traceViewDelayed(View rootView, long delay) {
        // The delay is passed through unchanged. A delay of 0 exposes the found page at once; any
        // other value posts the exposure under that page's key.
        return traceViewTree(rootView, delay, "3");
    }

    /**
     * 遍历View树，找到页面根View后对其缓存的控件进行曝光，已处理则返回true
     * */
    static boolean traceViewTree(View rootView, long delay, String exploreType) {
        //未开启曝光检测时直接返回
        if(!XMTraceApi.getInstance().isExposureEnabled()){
            return false;
        }

        if(rootView == null){
            return false;
        }

        // Breadth-first search from rootView. The first page root that has cached view infos and
        // is not a listed page is exposed and the method returns true, so the shallowest matching
        // page wins. If the queue drains, the method returns false.
        TraverseNode node = new TraverseNode();
        node.view = rootView;

        LinkedList<TraverseNode> queue = new LinkedList<>();
        queue.add(node);
        while(true) {
            final TraverseNode current = queue.poll();
            if(current == null){
                return false;
            }
            if(AutoTraceHelper.isPageRootView(current.view)) {
                // A page root whose id name is "content" is only a container. Its visible children
                // are enqueued, and it is never checked for a title, a pageKey or visibility
                // itself.
                if(TextUtils.equals(TraceUtils.getViewIdName(current.view), "content")) {
                    //content节点: 子节点入列
                    enqueueVisibleChildren(current, queue);
                    continue;
                }
                // A page root that is not shown is dropped without enqueuing its children, so
                // nothing beneath it can be exposed in this pass.
                if(!AutoTraceHelper.isViewShown(current.view)) {
                    //Root & 未显示: continue
                    continue;
                }

                //更新当前处理的View所在的页面标识符PageKey
                Object final_title_ = current.view.getTag(R.id.trace_record_fragment_title);
                // The title tag replaces the inherited pageName only when it is a String;
                // otherwise the ancestor's name stays.
                if(final_title_ != null && final_title_ instanceof String) {
                    current.pageName = final_title_.toString();
                }
                Map<String, String> traceMap = AutoTraceHelper.getTraceStatus(current.view);
                // Without a "pageKey" entry in the trace status, the node keeps the key it
                // inherited from an ancestor.
                if(traceMap != null && traceMap.containsKey("pageKey")) {
                    current.pageKey = traceMap.get("pageKey");
                }

                //跳过首页、我听、播放条等页面
                if (current.pageKey != null && !isTracedPage(current.pageKey)) {
                    // This point is reached only for pages whose key matches none of
                    // pageClassNames. A listed page, or one with a null or empty cache, falls
                    // through so its children are still searched.
                    final Map<String, ViewTraceManager.ViewTraceInfo> viewTraceInfoMap = ViewTraceManager.getInstance().getViewInfos(current.pageKey);
                    if (viewTraceInfoMap != null && !viewTraceInfoMap.isEmpty()) {

                        //按传入的延时进行曝光
                        if(delay == 0L) {
                            exposeMapWithType(current.pageKey, current.pageName, viewTraceInfoMap, exploreType);
                        }
                        else {
                            // The delayed task captures the map instance fetched here, together
                            // with the node's key and name as they are at this moment.
                            ViewTraceManager.getInstance().postDelayed(current.pageKey, new Runnable() {
                                @Override
                                public void run() {
                                    exposeMapWithType(current.pageKey, current.pageName, viewTraceInfoMap, exploreType);
                                }
                            }, delay);
                        }

                        // True means exposure was run or scheduled. It does not mean any module
                        // passed the idle check.
                        return true;
                    }
                }
            }

            //可见时入列子节点继续检测
            if(current.view.getVisibility() == View.VISIBLE) {
                // Children are enqueued only under a VISIBLE node, whether or not that node was a
                // page root, so invisible subtrees are pruned.
                enqueueVisibleChildren(current, queue);
            }
        }
    }

    /**
     * Fixes the exposure type to "2". It is used by the deferred exposure in deferIfCached.
     */
    private static void exposeMap(String pageKey, String pageName, Map<String, ViewTraceInfo> viewTraceInfoMap) {
        exposeMapWithType(pageKey, pageName, viewTraceInfoMap, "2");
    }

    /**
     * Walks one page's cached modules. Null entries are skipped, and modules whose view is null or
     * has no parent are released. Attached modules that pass ViewTraceManager's idle check get
     * their time recorded and their subtree traced with the given exposure type.
     */
    private static void exposeMapWithType(String pageKey, String pageName, Map<String, ViewTraceInfo> viewTraceInfoMap, String exploreType){
        if(!XMTraceApi.getInstance().isExposureEnabled()){
            return;
        }

        //检测控件可见性并防抖动
        for(Map.Entry<String, ViewTraceInfo> entry: viewTraceInfoMap.entrySet()) {
            ViewTraceInfo available = entry.getValue();
            if(available == null) {
                continue;
            }
            else if(available.view != null && available.view.getParent() != null) {
                // The idle check and recordTime are paired per pageKey and view. The time is
                // recorded before the key split below, so it is recorded even when that split
                // fails and nothing is traced.
                if(ViewTraceManager.getInstance().isViewIdle(pageKey, available.view)) {
                    ViewTraceManager.getInstance().recordTime(pageKey, available.view);
                    SpecialProperty property = new SpecialProperty();
                    property.exploreType = exploreType;
                    // pageKey must split on "#" into exactly two parts. For example, "EventA#12"
                    // gives event "EventA". A key with no "#", or with more than one, traces
                    // nothing.
                    String[] keys = pageKey.split("#");
                    if(keys != null && keys.length == 2) {
                        String currPage = PageTracker.getCurrentPageName();
                        String event = keys[0];
                        String tagEvent = TraceUtils.appendTag(event, pageName);
                        // The tagged name (event plus pageName through appendTag) is used only if
                        // the scroll config lists it. Otherwise the bare first part becomes the
                        // page name that traceChildViews checks.
                        if(ConfigDataModel.pageScrollConfigs != null && ConfigDataModel.pageScrollConfigs.hasPage(tagEvent)) {
                            event = tagEvent;
                        }
                        // sourceKey is the fixed string "viewId". currPage is the current page
                        // name, which traceChildViews adds to each event's properties.
                        traceChildViews(pageKey, event, available.view, "viewId", property, currPage);
                    }
                }
            }
            else {
                available.release();
            }
        }
    }

    /**
     * Plain substring test over pageClassNames. A true result makes traceViewTree skip exposing
     * that page while it still searches beneath it.
     */
    private static boolean isTracedPage(String pageKey) {
        for(String pageClassName : pageClassNames) {
            if(pageKey.contains(pageClassName)) {
                return true;
            }
        }
        return false;
    }

    private static void enqueueVisibleChildren(TraverseNode parentNode, LinkedList<TraverseNode> linkedList) {
        // A null parent or a non-ViewGroup parent adds nothing. Only VISIBLE children are queued,
        // each one inheriting the parent's pageKey and pageName.
        if(parentNode != null && parentNode.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentNode.view;
            if(viewGroup.getChildCount() == 0) {
                return;
            }
            for(int index = 0; index < viewGroup.getChildCount(); index++) {
                View child = viewGroup.getChildAt(index);
                if(child.getVisibility() == View.VISIBLE) {
                    TraverseNode node = new TraverseNode();
                    node.view = child;
                    node.pageKey = parentNode.pageKey;
                    node.pageName = parentNode.pageName;
                    linkedList.offer(node);
                }
            }
        }
    }

    /**
     * Fully qualified class names matched by substring in isTracedPage. A page whose key contains
     * one of them is never exposed by traceViewTree.
     */
    private static final String[] pageClassNames = {
            "com.ximalaya.ting.android.main.fragment.find.HomePageFragment", //首页
            "com.ximalaya.ting.android.framework.fragment.ManageFragment", //我听
            "com.ximalaya.ting.android.host.fragment.play.PlayBarFragment"}; //底部播放条

    /**
     * 点击/点击返回/复苏 后的曝光延时检测
     */
    static void traceAncestorPage(View view, long delay) {
        // After the delay, climbs from the view's parent to the first ancestor ViewGroup whose
        // trace status has a pageKey. That page's cached modules are then exposed with type "3".
        if(!XMTraceApi.getInstance().isExposureEnabled()){
            return;
        }

        if(view == null){
            return;
        }

        //弱引用view
        WeakReference<View> viewRef = new WeakReference<>(view);
        // The view is held only weakly, so the delayed task does not keep it alive. If the view
        // has been collected by the time the task runs, the task does nothing.
        AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断view是否被回收
                if(viewRef == null || viewRef.get() == null) {
                    return;
                }

                ViewParent viewParent = viewRef.get().getParent();
                // The climb ends at a parent that is not a ViewGroup, such as the window's root
                // ViewParent, without exposing anything.
                while(viewParent != null && viewParent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) viewParent;
                    Map<String, String> traceMap = AutoTraceHelper.getTraceStatus(group);
                    if(traceMap != null && traceMap.containsKey("pageKey")) {
                        String pageKey = traceMap.get("pageKey");
                        String pageName = null;
                        Object final_title_ = group.getTag(R.id.trace_record_fragment_title);
                        if(final_title_ != null && final_title_ instanceof String) {
                            pageName = final_title_.toString();
                        }
                        Map<String, ViewTraceInfo> viewTraceInfoMap = ViewTraceManager.getInstance().getViewInfos(pageKey);
                        if(viewTraceInfoMap != null && !viewTraceInfoMap.isEmpty()) {
                            exposeMapWithType(pageKey, pageName, viewTraceInfoMap, "3");
                        }
                        // Stops at the nearest ancestor carrying a pageKey even when its cache is
                        // empty, so outer pages are never tried.
                        break;
                    }
                    viewParent = viewParent.getParent();
                }
            }
        }, delay);
    }

    /**
     * =============================== 页面主动上报[1/1] ===============================
     */
    static void tracePage(final Object page) {
        // The title is read only for a Fragment; an Activity or any other object keeps a null
        // title. If the page already has cached modules, they are exposed after a delay. Otherwise
        // a PageScanTask is queued to find and hook the page's containers.
        String pageKey = TraceUtils.describeObject(page);
        String pageTitle = null;
        if(page instanceof Fragment){
            View root = ((Fragment) page).getView();
            pageTitle = TraceUtils.getPageTitle(root);
        }

        boolean deferred = deferIfCached(pageKey, pageTitle);
        if(deferred){
            return;
        }

        //加入消息队列排队，稍后扫描页面View树
        ViewTraceManager.getInstance().post(pageKey, new PageScanTask(page));
    }

    /**
     * Returns false, posting nothing, when pageKey has a null or empty cache. Otherwise it
     * schedules exposeMap 200 ms later under pageKey and returns true, so tracePage skips the full
     * scan.
     */
    private static boolean deferIfCached(final String pageKey, final String pageTitle) {
        //如果已有缓存的控件信息,则延时曝光后返回
        final Map<String, ViewTraceInfo> viewTraceInfoMap = ViewTraceManager.getInstance().getViewInfos(pageKey);
        if(viewTraceInfoMap == null || viewTraceInfoMap.isEmpty()) {
            return false;
        }

        ViewTraceManager.getInstance().postDelayed(pageKey, new Runnable() {
            @Override
            public void run() {
                exposeMap(pageKey, pageTitle, viewTraceInfoMap);
            }
        }, 200);

        return true;
    }

    /**
     * 对页面已缓存的控件重新检测，已脱离布局树的控件释放
     */
    static void refreshPage(String pageKey) {
        // This path never checks isExposureEnabled. Attached modules are triggered with the
        // config's enabled flag, which is false when no config is set. Detached or view-less
        // modules are released.
        Map<String, ViewTraceInfo> viewTraceInfoMap = ViewTraceManager.getInstance().getViewInfos(pageKey);
        if(viewTraceInfoMap != null && !viewTraceInfoMap.isEmpty()) {
            boolean enabled = XMTraceApi.getInstance().getConfig() != null
                    && XMTraceApi.getInstance().getConfig().isEnabled();
            for(Map.Entry<String, ViewTraceInfo> entry: viewTraceInfoMap.entrySet()) {
                ViewTraceInfo available = entry.getValue();
                if(available == null) {
                    continue;
                }
                if(available.view != null && available.view.getParent() != null) {
                    available.trigger(enabled);
                    continue;
                }
                available.release();
            }
        }
    }


    private static class PageScanTask implements Runnable {
        /**
         * Held weakly so a page destroyed before the task runs is not retained; run then returns
         * at once.
         */
        WeakReference<Object> pageRef;

        PageScanTask(Object page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void run() {
            Object page = pageRef.get();
            if(page == null) {
                return;
            }

            String pageClass;
            String pageKey;
            String pageName = null;
            View contentView;

            pageKey = TraceUtils.describeObject(page);

            if (page instanceof Fragment) {
                Fragment fragment = (Fragment) page;
                contentView = fragment.getView();
                pageName = TraceUtils.getPageTitle(fragment.getView());
                pageClass = fragment.getClass().getCanonicalName();
                // A Fragment is scanned only if its class and title are scroll-configured. An
                // Activity is checked by class alone, with a null title.
                if (!ViewVisibilityUtils.isScrollConfigured(pageClass, pageName)) {
                    return;
                }
            }
            else if(page instanceof Activity){
                //Activity：直接检测DecorView布局树
                Activity activity = (Activity)page;
                // For an Activity, the whole decor view of the window is the scan root.
                contentView = activity.getWindow().getDecorView();
                pageClass = activity.getClass().getCanonicalName();
                if(!ViewVisibilityUtils.isScrollConfigured(pageClass, null)){
                    return;
                }
            }
            else{
                // Pages that are neither a Fragment nor an Activity are ignored.
                return;
            }

            //整个View树开始遍历,这里是检测曝光
            if(contentView != null && !TextUtils.isEmpty(pageClass)) {
                // The root module is marked active, so lists found in this first recursive pass
                // get registered with ViewTraceManager through prepareTrace.
                ViewTraceInfo moduleInfo = new ViewTraceInfo(contentView, pageKey, pageClass, null, pageName);
                moduleInfo.active = true;
                //延时200ms检测View树
                ViewTraceManager.getInstance().postDelayed(pageKey, new RecheckTask(moduleInfo, true), 200);
            }
        }
    }

    /**
     * 模块内的View树递归埋点
     */
    private static class RecheckTask implements Runnable {
        ViewTraceInfo item;
        /**
         * recursive is true for the first scan from PageScanTask and false for the rechecks posted
         * by ExploreTask. It seeds the root item's pending flag.
         */
        boolean recursive;

        RecheckTask(ViewTraceInfo info, boolean recursive) {
            this.recursive = recursive;
            this.item = info;
        }

        @Override
        public void run() {
            View rootView = item.view;
            if(rootView == null) {
                return;
            }

            try {
                // If hooking a container throws, the whole traversal ends here and the exception
                // is only logged. Containers later in the queue stay unhooked until the next
                // recheck.
                traverseTree(item, rootView, recursive);
            } catch (Exception e) {
                TraceUtils.logError(e);
            }
        }
    }

    /**
     * 遍历模块内的View树，为列表、RecyclerView绑定滚动监听，为ViewPager绑定翻页监听
     * @param target
     * @param recursive
     */
    private static void traverseTree(ViewTraceInfo target, View treeRoot, boolean recursive) throws Exception {
        // Breadth-first walk of the module subtree. Only the root item receives the recursive flag
        // directly as pending.
        Queue<QueueItem> queue = new LinkedList<>();

        QueueItem item = new QueueItem();
        item.view = treeRoot;
        item.pending = recursive;

        queue.offer(item);

        QueueItem parentView;

        while ((parentView = queue.poll()) != null) {

            //检查是否为需要监听滚动/翻页的容器
            if(TraceUtils.isPagedContainer(parentView.view)) {
                //Sub ViewTraceInfo TraceKey
                String traceKey;
                try {
                    // Builds a traceKey for the container. If that fails, continue skips the node
                    // and also skips enqueuing its children, so the whole subtree is left out.
                    TraceUtils.TraceInfo traceInfo = TraceUtils.buildTraceInfo(parentView.view, TraceUtils.getViewIdName(parentView.view), new SpecialProperty());
                    traceKey = traceInfo.traceKey;
                } catch (Exception e) {
                    TraceUtils.logError(e);
                    continue;
                }

                if ((parentView.view instanceof AbsListView)) {
                    // The list becomes a child module of target, keyed by traceKey. Its active
                    // flag decides in prepareTrace whether it is registered and hooked for
                    // pull-to-refresh.
                    ViewTraceInfo listModule = new ViewTraceInfo(target, parentView.view, traceKey);
                    listModule.active = parentView.pending;
                    attachScrollListener(listModule);
                    // Cleared after attaching and before the children are enqueued, so
                    // enqueueChildViews sees false for this node.
                    parentView.pending = false;
                }
                else if(parentView.view instanceof RecyclerView) {
                    ViewTraceInfo listModule = new ViewTraceInfo(target, parentView.view, traceKey);
                    listModule.active = parentView.pending;
                    attachRecyclerListener(listModule, parentView.view);
                    parentView.pending = false;
                }
                else if(parentView.view instanceof ViewPager) {
                    // A ViewPager gets no module of its own and keeps its pending flag. Only a
                    // page-change listener is attached, carrying target's pageKey and eventKey.
                    attachPageListener(target.pageKey, parentView.view, target.eventKey, traceKey);
                }
            }

            //Enqueue
            ViewVisibilityUtils.enqueueChildViews(queue, parentView);
        }
    }

    /**
     * 为ListView等绑定滚动监听(非侵入式代码)
     *
     * @param listModule
     */
    private static void attachScrollListener(ViewTraceInfo listModule) throws IllegalAccessException, Exception {
        // Wraps the list's current scroll listener in a ListScrollTracker, which forwards every
        // callback to it, so the existing listener keeps working.
        AbsListView view = (AbsListView) listModule.view;

        //获取原有滚动监听器
        AbsListView.OnScrollListener delegate = null;
        Field scrollField = null;

        //通过反射获取ListView的原有滚动监听
        @SuppressWarnings("rawtypes") Class clazz = view.getClass();
        // Searches for a declared field named mOnScrollListener from the runtime class upward, so
        // subclasses of AbsListView are handled. The search stops at the first class that declares
        // it.
        while (scrollField == null && clazz != null) {
            try {
                scrollField = clazz.getDeclaredField("mOnScrollListener");
            } catch (NoSuchFieldException ignore) {
            }
            clazz = clazz.getSuperclass();
        }

        if (scrollField != null) {
            scrollField.setAccessible(true);
            // If the field is not found, or holds no OnScrollListener, delegate stays null and the
            // tracker has nothing to forward to.
            Object o = scrollField.get(view);
            if (o instanceof AbsListView.OnScrollListener) {
                delegate = (AbsListView.OnScrollListener) o;
            }
        }

        //已绑定过监听则返回
        if ((delegate instanceof ListScrollTracker)) {
            // A tracker is already installed, so the list is left alone. Repeated rechecks
            // therefore never wrap one tracker inside another.
            return;
        }

        //注册控件可见性检测
        prepareTrace(listModule);

        //绑定爬屏监听
        view.setOnScrollListener(new ListScrollTracker(listModule, delegate, ViewVisibilityUtils.hasScrollDepthConfig(view)));
    }

    /**
     * 活性模块：注册滚屏检测Listener + 自身检测
     * @param moduleInfo
     */
    private static void prepareTrace(ViewTraceInfo moduleInfo) {
        // Only active modules are registered for visibility checks and hooked for pull-to-refresh.
        // Every module, active or not, is triggered once with type "1".
        if(moduleInfo.active) {
            //注册控件可见性检测
            ViewTraceManager.getInstance().registerViewInfo(moduleInfo);

            ViewTraceManager.hookPullToRefresh(moduleInfo.view, moduleInfo);
        }

        //独立曝光检测
        ViewTraceManager.triggerTrace(moduleInfo, "1");
    }

    private static void attachRecyclerListener(ViewTraceInfo listModule, View view) {
        RecyclerView recyclerView = (RecyclerView) view;

        //获取原有滚动监听器
        Field scrollField = null;

        //通过反射获取RecyclerView的原有滚动监听
        @SuppressWarnings("rawtypes") Class clazz = recyclerView.getClass();
        // Climbs to RecyclerView.class itself, because the private listener list is looked up as a
        // field declared on that class, not on subclasses.
        while (clazz != null && clazz != RecyclerView.class){
            clazz = clazz.getSuperclass();
        }
        if(clazz == null) {
            return ;
        }

        try {
            //隐藏field为：mScrollListeners
            scrollField = clazz.getDeclaredField("mScrollListeners");
            // On NoSuchFieldException scrollField stays null, and the duplicate check below is
            // skipped.
            scrollField.setAccessible(true);
        } catch (NoSuchFieldException ignore) {
        }

        Object o;
        try {
            // A null list (for example, when no listener was ever added) also skips the duplicate
            // check, so a tracker is always added in that case.
            o = scrollField != null ? scrollField.get(recyclerView) : null;
            if (o != null && o instanceof List) {
                List<RecyclerView.OnScrollListener> list = (List<RecyclerView.OnScrollListener>) o;
                for(RecyclerView.OnScrollListener item : list) {
                    if(item instanceof RecyclerScrollTracker){
                        RecyclerScrollTracker tracker = (RecyclerScrollTracker)item;
                        // A duplicate is an existing RecyclerScrollTracker whose module has the
                        // same sourceKey. A tracker with a different sourceKey does not block
                        // adding another.
                        if(tracker.item != null && TextUtils.equals(listModule.sourceKey, tracker.item.sourceKey)) {
                            return;
                        }
                    }
                }
            }
        } catch (IllegalAccessException ignore) {
        }

        //注册控件可见性检测
        prepareTrace(listModule);

        //绑定爬屏监听
        recyclerView.addOnScrollListener(new RecyclerScrollTracker(listModule, ViewVisibilityUtils.hasScrollDepthConfig(recyclerView)));
    }

    /**
     * 为ViewPager绑定翻页监听，已绑定过相同traceKey的监听则跳过
     */
    private static void attachPageListener(final String pageKey, View view, final String eventKey, final String traceKey) throws Exception {
        // Adds a PageChangeTracker unless one with the same traceKey is already in the pager's
        // listener list.
        final ViewPager pager = (ViewPager) view;
        try {
            @SuppressWarnings("rawtypes") Class clazz = pager.getClass();
            // Climbs to ViewPager.class, where the field mOnPageChangeListeners is looked up.
            while (clazz != null && clazz != ViewPager.class) {
                clazz = clazz.getSuperclass();
            }
            if (clazz == null) {
                return;
            }

            Field listenersField = clazz.getDeclaredField("mOnPageChangeListeners");
            listenersField.setAccessible(true);
            Object o = listenersField.get(pager);
            if (o instanceof List) {
                for (ViewPager.OnPageChangeListener listener : (List<ViewPager.OnPageChangeListener>) o) {
                    // The tracker's exploreType field holds the traceKey given here, so comparing
                    // it with traceKey finds an existing hook.
                    if (listener instanceof PageChangeTracker && ((PageChangeTracker) listener).exploreType.equals(traceKey)) {
                        return;
                    }
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException ignore) {
        }

        // If the field lookup or access fails, the error is ignored and the listener is added with
        // no duplicate check. The add runs later through pager.post, not during this traversal.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.addOnPageChangeListener(new PageChangeTracker(pageKey, eventKey, traceKey, pager));
            }
        });
    }

    /**
     * Posted by both scroll trackers when scrolling ends, always with type "0".
     */
    private static class ExploreTask implements Runnable {
        ViewTraceInfo item;
        String exploreType;

        ExploreTask(ViewTraceInfo info, String exploreType) {
            this.item = info;
            this.exploreType = exploreType;
        }

        @Override
        public void run() {
            if(item == null || item.view == null) {
                return;
            }

            // Does nothing if item.tryRecordClick() returns false.
            if(!item.tryRecordClick()){
                return;
            }

            String pageKey = item.pageKey;

            // Records the time for the module's view. It then traces the view's children, using
            // the module's eventKey as page name and its sourceKey. Finally, 200 ms later, it runs
            // RecheckTask without recursion, so the root item starts with pending false.
            ViewTraceManager.getInstance().recordTime(pageKey, item.view);

            SpecialProperty property = new SpecialProperty();
            property.exploreType = exploreType;

            //检测模块内子控件的曝光
            ExposureTracker.traceChildViews(pageKey, item.eventKey, item.view, item.sourceKey, property, null);

            //不递归，活性检测
            ViewTraceManager.getInstance().postDelayed(item.pageKey, new RecheckTask(item, false), 200);
        }
    }

    private static class ListScrollTracker implements AbsListView.OnScrollListener {
        AbsListView.OnScrollListener delegate;
        ViewTraceInfo item;
        boolean enabled;
        /**
         * visibleHead is the list's scroll Y at the last touch-scroll or fling start. scrollOffset
         * is set at idle to 1 if the list ended above that position, otherwise 0.
         */
        int visibleHead;
        int scrollOffset;
        /**
         * ListScrollTracker never changes direction, so scroll events from lists always report 1,
         * which RecyclerScrollTracker's comment marks as vertical.
         */
        int direction = 1;

        public ListScrollTracker(ViewTraceInfo listModule, AbsListView.OnScrollListener delegate, boolean enabled) {
            this.delegate = delegate;
            this.item = listModule;
            this.enabled = enabled;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {
            if (this.delegate != null) {
                // The original listener is called first, before any tracking work.
                this.delegate.onScrollStateChanged(view, scrollState);
            }

            //爬屏状态监听
            item.detachDrawListener();
            // The draw listener is detached and the new state is stored on every state change,
            // including idle.
            item.triggerState = scrollState;
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int firstItemIndex = view.getFirstVisiblePosition();
                ClickEventCollector.getInstance().onEnd(view, firstItemIndex);

                //Rescan: 爬屏结束后重新检测曝光
                item.view = view;
                // item.view is set to this list before the exposure task is posted. The task is
                // posted even when scroll-depth reporting is off.
                ViewTraceManager.getInstance().post(item.pageKey, new ExploreTask(item, "0"));
                if(!enabled) {
                    return;
                }

                scrollOffset = 0;
                int listScrollY = ViewVisibilityUtils.getListScrollY(view, view.getFirstVisiblePosition());
                if(listScrollY < visibleHead) {
                    // Example: visibleHead 300 and listScrollY 120 at idle give scrollOffset 1;
                    // listScrollY 450 leaves it at 0.
                    scrollOffset = 1;
                }
                //触发自定义爬屏事件
                ViewTraceManager.getInstance().post(item.pageKey, new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads direction and scrollOffset when it runs, not when it
                        // is posted.
                        ViewVisibilityUtils.reportScrollEvent(view, item.eventKey, direction, scrollOffset);
                    }
                });
                // Reset so the next gesture measures from its own start.
                visibleHead = 0;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                item.triggerDelayed();

                int firstItemIndex = view.getFirstVisiblePosition();
                ClickEventCollector.getInstance().onStart(view, firstItemIndex);
                if(!enabled) {
                    return;
                }
                // A fling that follows a touch scroll records visibleHead again, so idle compares
                // against the fling's start position.
                visibleHead = ViewVisibilityUtils.getListScrollY(view, view.getFirstVisiblePosition());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(this.delegate != null){
                // Forwards to the original listener, then caches the heights of the visible
                // children on every scroll callback.
                this.delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            //缓存当前view所有显示item的高度
            ViewVisibilityUtils.cacheChildHeights(view);
        }
    }

    /**
     * Unlike ListScrollTracker, keeps no delegate, because RecyclerView supports multiple
     * listeners. It throttles exposure to at most one run per second.
     */
    private static class RecyclerScrollTracker extends RecyclerView.OnScrollListener {
        ViewTraceInfo item;
        boolean enabled;
        long lastExposeTime = 0;
        int scrollOffset;
        int direction;
        /**
         * pendingState -10 means a drag was seen, or no idle has occurred since creation; values
         * of 0 or more sum the non-idle states that followed an idle without a drag.
         */
        int pendingState = -10;

        public RecyclerScrollTracker(ViewTraceInfo module, boolean enabled) {
            this.item = module;
            this.enabled = enabled;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            /**
             * 未经SCROLL_STATE_DRAGGING直接进入滚动状态时累加状态值，随后的SCROLL_STATE_IDLE不做检测
             */
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                pendingState = -10;
            }
            if(newState == RecyclerView.SCROLL_STATE_IDLE && pendingState == -10){
                // The first idle after a drag turns -10 into 0, and the exposure below then
                // proceeds.
                pendingState = 0;
            }
            if((newState != RecyclerView.SCROLL_STATE_IDLE) && (pendingState >= 0)){
                // Example: idle sets 0, then SETTLING (2) without DRAGGING gives 2, and the next
                // idle sees 2, resets to -10 and skips exposure. With DRAGGING first, the value
                // stays -10 until idle.
                pendingState += newState;
            }

            /**
             * 爬屏状态监听
             */
            item.detachDrawListener();
            item.triggerState = newState;

            long curTime;
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                //未经拖动的滚动结束时不检测
                if(pendingState > 0) {
                    // A settle that was not started by a drag, such as a programmatic scroll, ends
                    // here with no exposure or scroll event.
                    pendingState = -10;
                    return;
                }
                int childFirstPosition = ViewVisibilityUtils.getFirstVisibleItemPosition(recyclerView);
                ClickEventCollector.getInstance().onEnd(recyclerView, childFirstPosition);

                //避免频繁检测
                item.view = recyclerView;
                curTime = System.currentTimeMillis();
                // Example: an idle at 5000 ms exposes; one at 5800 ms is skipped (a gap of 800 ms
                // is at most 1000), and so is its scroll event. One at 6100 ms runs. item.view is
                // updated before this check either way.
                if (lastExposeTime > 0 && curTime - lastExposeTime <= 1000) {
                    return;
                }
                lastExposeTime = curTime;
                ViewTraceManager.getInstance().post(item.pageKey, new ExploreTask(item, "0"));

                //不需要埋点滚屏事件则直接返回
                if (!enabled) {
                    return;
                }

                //触发自定义爬屏事件
                ViewTraceManager.getInstance().post(item.pageKey, new Runnable() {
                    @Override
                    public void run() {
                        // Reports 0 when the net offset is zero or positive and 1 when it is
                        // negative. The value is read when the runnable runs.
                        ViewVisibilityUtils.reportScrollEvent(recyclerView, item.eventKey, direction, scrollOffset >= 0 ? 0 : 1 );
                    }
                });
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                item.triggerDelayed();

                // Both DRAGGING and SETTLING restart the offset sum, so a fling measures only from
                // its settle start.
                scrollOffset = 0;

                //重置滚动方向：0-横向，1-纵向
                direction = (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().canScrollVertically()) ? 1 : 0;

                int childFirstPosition = ViewVisibilityUtils.getFirstVisibleItemPosition(recyclerView);
                ClickEventCollector.getInstance().onStart(recyclerView, childFirstPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(!enabled) {
                return;
            }

            // Sums dy for vertical lists and dx otherwise, and only when scroll-depth reporting is
            // enabled.
            if (direction == 1) {
                scrollOffset += dy;
            } else {
                scrollOffset += dx;
                direction = 0;
            }
        }
    }

    /**
     * Fields are filled from attachPageListener's pageKey, eventKey and traceKey, in that order.
     * The dedupe check in attachPageListener reads exploreType as the traceKey.
     */
    private static class PageChangeTracker implements ViewPager.OnPageChangeListener {
        String pageKey;
        String pageName;
        String exploreType;
        WeakReference<ViewPager> pagerRef;

        /**
         * The pager is held weakly, so this listener does not keep it alive.
         */
        public PageChangeTracker(String pageKey, String pageName, String exploreType, ViewPager view) {
            this.pageKey = pageKey;
            this.pageName = pageName;
            this.exploreType = exploreType;
            this.pagerRef = new WeakReference<>(view);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float pixel, int offset) {
        }

        @Override
        public void onPageSelected(int position) {
            // On each selection, the whole pager's children are traced, with pageName as the page
            // name and exploreType passed as the sourceKey.
            if(pagerRef != null && pagerRef.get() != null) {
                ExposureTracker.traceChildViews(pageKey, pageName, pagerRef.get(), exploreType, new SpecialProperty(), null);
            }
        }
    }

    /**
     * Only pages listed in the scroll config and ViewGroup roots are traced. The walk itself runs
     * later through postIfValid under pageKey.
     */
    private static void traceChildViews(final String pageKey, final String pageName, final View root, final String sourceKey,
                                        final SpecialProperty property, final String currPage) {
        //仅处理配置了滚屏曝光的页面
        if(ConfigDataModel.pageScrollConfigs == null || !ConfigDataModel.pageScrollConfigs.hasPage(pageName)){
            return;
        }

        if(!(root instanceof ViewGroup)){
            return;
        }

        if(TextUtils.isEmpty(property.exploreType)){
            // An empty exposure type defaults to "0". This changes the caller's property object in
            // place.
            property.exploreType = "0";
        }

        // The root is held weakly, so if it is collected before the posted task runs, the task
        // does nothing.
        final WeakReference<ViewGroup> groupRef = new WeakReference<>((ViewGroup)root);

        ViewTraceManager.getInstance().postIfValid(pageKey, new Runnable() {

            @Override
            public void run() {
                ViewGroup group = groupRef.get();
                if(group == null) {
                    return;
                }

                Queue<View> queue = new LinkedList<>();
                View view;

                //第一个View放入队列,递归检测
                TraceUtils.enqueueChildren(queue, group);

                //以metaId为键，用Map缓存Event
                Map<Integer, Event> eventMap = new HashMap<>(16);

                //进行View的新一轮遍历插装
                while ((view = queue.poll()) != null) {
                    try {

                        //仅记录控件坐标以及点击埋点维度
                        if((TraceUtils.isClickableView(view) || TraceUtils.isInAdapterView(view)) && ViewVisibilityUtils.isViewVisibleOnScreen(view)){
                            // Each view gets its own copy of the non-empty property values, so
                            // values set for one view do not leak into the next.
                            SpecialProperty specialProperty = property.copyNotEmptyValue();
                            TraceUtils.TraceInfo traceInfo = TraceUtils.buildTraceInfo(view, TraceUtils.getViewIdName(view), specialProperty);

                            if (XMTraceApi.getInstance().isClickTraceOn()) {
                                // When wrapEvents gives no event, continue skips the rest of the
                                // loop body. The view's children are therefore never enqueued.
                                Event event = PluginAgent.wrapEvents(view, traceInfo, specialProperty, 5, pageName, sourceKey);
                                if (event == null) {
                                    continue;
                                }

                                //设置pageid
                                event.setPageName(traceInfo.pageClass);
                                event.setPageId(pageName);
                                event.findAndParseScrollEvent();

                                // Only events that carry a trackEvent after
                                // findAndParseScrollEvent are kept for sending. The others are
                                // dropped here.
                                if(event.trackEvent != null) {
                                    //添加source
                                    UbtLocalSourceModel sourceModel = UbtSourceManager.buildSourceModel(view, event.metaId, traceInfo.pageKey);

                                    //添加property
                                    Event preEvent = eventMap.get(event.metaId);
                                    HashMap<String, String> properties = event.getProperties();
                                    //添加当前页面的名字
                                    if (!TextUtils.isEmpty(currPage) && properties != null) {
                                        // currPage is added only when it is non-empty and the
                                        // event has a properties map.
                                        properties.put("currPage", currPage);
                                    }
                                    // Events are merged by metaId. The first event with a metaId
                                    // gets the previous trace id and the sources and is stored.
                                    // Later views with the same metaId add only their properties
                                    // to that stored event.
                                    if(preEvent == null) {
                                        //添加上一个页面最后一个UbtTraceId
                                        if(sourceModel != null) {
                                            event.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
                                        }
                                        else {
                                            event.ubtPrevTraceId = UbtSourceManager.getSecondPreviousTraceId();
                                        }

                                        //添加ubtSources
                                        event.addSources(UbtSourceManager.buildUbtSources());

                                        event.addProperties(sourceModel == null ? null : sourceModel.ubtTraceId, properties);

                                        eventMap.put(event.metaId, event);
                                    }
                                    else {
                                        preEvent.addProperties(sourceModel == null ? null : sourceModel.ubtTraceId, properties);
                                    }
                                }

                            }
                            else {
                                // With click tracing off, each view is wrapped with type 2 on the
                                // spot. Nothing is merged or collected for the batch send below.
                                PluginAgent.wrapEvent(view, traceInfo, specialProperty, 2, pageName, sourceKey, false);
                            }
                        }

                    } catch (Exception e) {
                        // An exception is only logged, and the view's children are still enqueued
                        // if the view is VISIBLE.
                        TraceUtils.logError(e);
                    }

                    //仅可见的View继续检测子节点
                    if(view.getVisibility() == View.VISIBLE){
                        // Only VISIBLE views have their children searched.
                        TraceUtils.enqueueChildren(queue, view);
                    }
                }

                if(eventMap.isEmpty()) {
                    return;
                }

                for(Event item : eventMap.values()) {
                    if(item == null) {
                        continue;
                    }

                    // One event is sent per metaId, after the whole tree has been walked.
                    PluginAgent.sendEvent(item);
                }
            }
        });
    }


    /**
     * 根据传入的Root View直接遍历控件布局树进行曝光
     *
     * @param rootView
     */
    static void traceViewGroup(final ViewTraceInfo cacheInfo, final WeakReference<ViewGroup> rootView, final String exploreType) {
        // Runs on the caller's thread, unlike traceChildViews. It requires a scroll config and a
        // root that has not been collected.
        if(ConfigDataModel.pageScrollConfigs == null || rootView == null || rootView.get() == null) {
            return;
        }

        String pageName = cacheInfo.eventKey;
        //匹配页面名
        if(!ConfigDataModel.pageScrollConfigs.hasPage(pageName)){
            //兜底：匹配追加标签后的页面名
            pageName = TraceUtils.appendTag(cacheInfo.eventKey, cacheInfo.extraData);
            // Falls back to eventKey tagged with extraData when the bare eventKey is not
            // configured. If neither is configured, the method returns.
            if(!ConfigDataModel.pageScrollConfigs.hasPage(pageName)){
                return;
            }
        }

        String sourceKey = cacheInfo.sourceKey;
        SpecialProperty property = new SpecialProperty();
        property.exploreType = exploreType;

        ViewGroup root = rootView.get();
        // Read again because the referent can be cleared between the first check and here.
        if(root == null) {
            return;
        }

        Queue<View> queue = new LinkedList<>();
        View view;

        //第一个View放入队列,递归检测
        TraceUtils.enqueueChildren(queue, root);

        //以metaId为键，用Map缓存Event
        Map<Integer, Event> eventMap = new HashMap<>(16);

        //进行View的遍历插装
        while ((view = queue.poll()) != null) {
            // traceView returns false only when wrapEvents gave no event, so only that view's
            // subtree is skipped.
            if(!traceView(view, property, cacheInfo.pageKey, pageName, sourceKey, eventMap)) {
                continue;
            }
            if(view.getVisibility() == View.VISIBLE) {
                TraceUtils.enqueueChildren(queue, view);
            }
        }

        if(eventMap.isEmpty()) {
            return;
        }

        for(Event item : eventMap.values()) {
            if(item == null) {
                continue;
            }

            PluginAgent.sendEvent(item);
        }
    }

    /**
     * 自动埋点：原生组件逻辑，返回false时不再检测其子节点
     */
    private static boolean traceView(View view, SpecialProperty property, String pageKey, String pageName, String sourceKey, Map<Integer, Event> eventMap) {
        // Returns true for views that are not clickable, not in an adapter view, or not on screen,
        // so their children are still searched. Exceptions are logged and also return true.
        try {
            //仅处理可点击的控件
            if(!TraceUtils.isClickableView(view) && !TraceUtils.isInAdapterView(view)){
                return true;
            }
            //仅检测曝光控件
            if(!ViewVisibilityUtils.isGlobalRectOnScreen(view)){
                return true;
            }
            //开始检测
            SpecialProperty specialProperty = property.copyNotEmptyValue();
            TraceUtils.TraceInfo traceInfo = TraceUtils.buildTraceInfo(view, TraceUtils.getViewIdName(view), specialProperty);

            if (XMTraceApi.getInstance().isClickTraceOn()) {
                Event event = PluginAgent.wrapEvents(view, traceInfo, specialProperty, 5, pageName, sourceKey);
                if (event == null) {
                    return false;
                }

                // Also sets the pageKey on the event, which the traceChildViews path does not do.
                event.setPageKey(pageKey);

                //设置pageid
                event.setPageName(traceInfo.pageClass);
                event.setPageId(pageName);
                event.findAndParseScrollEvent();

                if(event.trackEvent != null) {
                    //添加source
                    UbtLocalSourceModel sourceModel = UbtSourceManager.buildSourceModel(view, event.metaId, traceInfo.pageKey);

                    //添加property
                    Event preEvent = eventMap.get(event.metaId);
                    HashMap<String, String> properties = event.getProperties();
                    if(preEvent == null) {
                        //添加上一个页面最后一个UbtTraceId
                        if(sourceModel != null) {
                            event.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
                        }
                        else {
                            event.ubtPrevTraceId = UbtSourceManager.getSecondPreviousTraceId();
                        }

                        //添加ubtSources
                        event.addSources(UbtSourceManager.buildUbtSources());

                        event.addProperties(sourceModel == null ? null : sourceModel.ubtTraceId, properties);

                        eventMap.put(event.metaId, event);
                    }
                    else {
                        // Same merge rule as traceChildViews: only the first event per metaId is
                        // kept, and later ones add their properties to it.
                        preEvent.addProperties(sourceModel == null ? null : sourceModel.ubtTraceId, properties);
                    }
                }

            }
            else {
                PluginAgent.wrapEvent(view, traceInfo, specialProperty, 2, pageName, sourceKey, false);
            }

        } catch (Exception e) {
            TraceUtils.logError(e);
        }
        return true;
    }

    /**
     * Posts, under the fragment's key, a synchronous walk of each cached module's view with type
     * "1". Fragments with no cached modules are skipped.
     */
    static void traceFragment(Fragment fragment) {
        if(fragment == null) {
            return;
        }
        String pageKey = TraceUtils.describeObject(fragment);
        final Map<String, ViewTraceInfo> viewTraceInfoMap = ViewTraceManager.getInstance().getViewInfos(pageKey);
        if(viewTraceInfoMap == null || viewTraceInfoMap.isEmpty()) {
            return ;
        }

        ViewTraceManager.getInstance().postIfValid(pageKey, new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<String, ViewTraceInfo> entry: viewTraceInfoMap.entrySet()) {
                    ViewTraceInfo available = entry.getValue();
                    if(available == null) {
                        continue;
                    }
                    else if(available.view != null && available.view.getParent() != null) {
                        // The cast requires the module view to be a ViewGroup.
                        ViewGroup root = (ViewGroup)available.view;
                        traceViewGroup(available, new WeakReference<ViewGroup>(root), "1");
                    }
                    else {
                        // Modules whose view is null or detached are released instead of traced.
                        available.release();
                    }
                }
            }
        });
    }
}

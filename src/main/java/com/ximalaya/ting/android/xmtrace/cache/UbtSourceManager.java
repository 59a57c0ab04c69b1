/*
 * Tracks user-behaviour trace ids and source chains for views and pages, all in static state
 * shared across callers. getViewTraceId caches one trace id per page key and meta id, and
 * getPageKey resolves a view's page by walking its parents, falling back to the last recorded page
 * key. attachEventSource and attachUploadSource give an event its trace id, previous trace id and
 * up to three recent sources. They then push the event's model onto pageTraceStack and, when a
 * resource config matches, onto localSources. Sources are built before the current model is added,
 * so an event never lists itself; removeSourcesForPage and popPageKey trim the stacks when a page
 * goes away.
 */
package com.ximalaya.ting.android.xmtrace.cache;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.ResouceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.model.ViewResourceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UbtSourceManager {
    // 源页面或者元素栈。最上层是source的顶层
    private static List<UbtLocalSourceModel> localSources = new CopyOnWriteArrayList<>();
    /**
     * Holds copies of source models in push order, top at the end; getPreviousTraceId and
     * getSecondPreviousTraceId read trace ids relative to a page's position here.
     */
    private static List<UbtLocalSourceModel> pageTraceStack = new CopyOnWriteArrayList<>();
    // 缓存view的traceId.
    private static Map<String, Map<Integer, TraceIdEntry>> viewTraceIds = new ConcurrentHashMap<>();
    // 保存PageKey
    private static List<String> pageKeys = new CopyOnWriteArrayList<>();

    /**
     * Wraps one cached trace id string so it can sit in the per-page map.
     */
    private static class TraceIdEntry {
        String traceId;

        public TraceIdEntry(String traceId) {
            this.traceId = traceId;
        }
    }

    /**
     * 删除pageKey对应的一组TraceId信息
     *
     * @param pageKey
     * @param view    未使用
     */
    public static void clearViewTraces(String pageKey, View view) {
        if (TextUtils.isEmpty(pageKey)) {
            return;
        }
        // Only the inner map is emptied; the page key stays in viewTraceIds with an empty map.
        if (viewTraceIds.containsKey(pageKey)) {
            // 删除一组TraceId.
            viewTraceIds.get(pageKey).clear();
        }
    }

    /**
     * Returns a fresh random UUID string, used as the last fallback for a view's trace id.
     */
    private static synchronized String generateUuid() {
        String id = UUID.randomUUID() + "";
        return id;
    }

    /**
     * Returns null when the view's page key cannot be resolved or nothing is cached for it; a null
     * view still resolves through the most recent page key.
     */
    private static TraceIdEntry getViewTraceEntry(View view, int metaId) {
        String pageKey = UbtSourceManager.getPageKey(view);
        if (TextUtils.isEmpty(pageKey)) {
            return null;
        }
        Map<Integer, TraceIdEntry> viewTraceIdPairs = viewTraceIds.get(pageKey);
        if (viewTraceIdPairs != null) {
            TraceIdEntry traceIdEntry = viewTraceIdPairs.get(metaId);
            return traceIdEntry;
        }
        return null;
    }

    private static void pushPageKey(String pageKey) {
        if (TextUtils.isEmpty(pageKey)) {
            return;
        }

        // Appends only when the key differs from the current top, e.g. pushing "p1" onto [...,
        // "p1"] leaves the list unchanged.
        if (pageKeys.isEmpty()) {
            pageKeys.add(pageKey);
        } else if (!TextUtils.equals(pageKeys.get(pageKeys.size() - 1), pageKey)) {
            pageKeys.add(pageKey);
        }
    }

    /**
     * Skips caching when no page key resolves, so later calls for such a view produce a new id
     * each time.
     */
    private static synchronized void putViewTraceId(View view, int metaId, String content) {
        String pageKey = UbtSourceManager.getPageKey(view);
        if (TextUtils.isEmpty(pageKey)) {
            return;
        }
        Map<Integer, TraceIdEntry> viewTraceIdPairs = viewTraceIds.get(pageKey);
        if (viewTraceIdPairs == null) {
            viewTraceIdPairs = new ConcurrentHashMap<>();
            viewTraceIds.put(pageKey, viewTraceIdPairs);
        }
        viewTraceIdPairs.put(metaId, new TraceIdEntry(content));
    }

    /**
     * 获取view的TraceId，没有则生成一个新的。
     *
     * @param view
     * @param metaId
     * @return
     */
    public static String getViewTraceId(View view, int metaId) {
        String traceId = null;
        TraceIdEntry traceIdEntry = getViewTraceEntry(view, metaId);
        if (traceIdEntry != null && !TextUtils.isEmpty(traceIdEntry.traceId)) {
            traceId = traceIdEntry.traceId;
        }
        if (TextUtils.isEmpty(traceId) && view != null && (traceIdEntry == null || TextUtils.isEmpty(traceIdEntry.traceId))) {
            traceId = AutoTraceHelper.getUbtTraceId(view);
            if (!TextUtils.isEmpty(traceId)) {
                UbtSourceManager.putViewTraceId(view, metaId, traceId);
            }
        }

        if (TextUtils.isEmpty(traceId)) {
            traceId = generateUuid();
            if (!TextUtils.isEmpty(traceId)) {
                UbtSourceManager.putViewTraceId(view, metaId, traceId);
            }
        }

        return traceId;
    }

    // build local ubt-source.
    public static UbtLocalSourceModel buildSourceModel(View view, int metaId, String pageKey) {
        if (ConfigDataModel.traceMetaIdMap.containsKey(metaId)) {
            String traceId = getViewTraceId(view, metaId);
            UbtLocalSourceModel newModel = new UbtLocalSourceModel();
            newModel.ubtTraceId = traceId;
            newModel.metaId = metaId;
            newModel.pageKey = pageKey;
            newModel.ubtPrevTraceId = getPreviousTraceId(view);
            setSourceModelTag(view, newModel);
            return newModel;
        } else {
            resetViewState(view);
            // 使用上一层页面的traceid
            UbtLocalSourceModel oldModel = new UbtLocalSourceModel();
            oldModel.ubtTraceId = getPreviousTraceId(view);
            oldModel.ubtPrevTraceId = getSecondPreviousTraceId();
            oldModel.metaId = metaId;
            oldModel.pageKey = pageKey;
            return oldModel;
        }
    }

    /**
     * Resolves the page key from the view's ancestors or the last recorded key before building.
     */
    public static UbtLocalSourceModel createSourceModel(View view, int noneMetaId) {
        String pageKey = UbtSourceManager.getPageKey(view);
        return UbtSourceManager.buildSourceModel(view, noneMetaId, pageKey);
    }

    public static void setSourceModelTag(View view, Object model) {
        // Stores the model on the view so later events on the same view reuse its trace ids
        // instead of rebuilding them.
        view.setTag(R.id.trace_id_key_for_view_ubt_source, model);
    }

    private static UbtLocalSourceModel getSourceModelTag(View view) {
        Object model = view.getTag(R.id.trace_id_key_for_view_ubt_source);
        if (model instanceof UbtLocalSourceModel) {
            return (UbtLocalSourceModel) model;
        }
        return null;
    }

    // for UBT3.0
    public static void attachEventSource(View view, Event event, String pageKey) {
        ConfigModel.TrackEvent trackEvent = null;

        UbtLocalSourceModel sourceModel = getSourceModelTag(view);
        // 查找View.
        trackEvent = event.findViewTraceConfig(null);
        // 解析XM-Trace.比如弹窗的拦截点击。
        if (trackEvent != null) {
            event.parseViewTraceData(trackEvent);
            event.metaId = trackEvent.metaId;
        }

        // With no tagged model, a blank one is made; it gets ids and a tag only for traced meta
        // ids, and otherwise the fallbacks below fill the event.
        if (sourceModel == null) {
            sourceModel = new UbtLocalSourceModel();
            if (ConfigDataModel.traceMetaIdMap.containsKey(event.metaId)) {
                String traceId = getViewTraceId(view, event.metaId);
                sourceModel.ubtTraceId = traceId;
                sourceModel.metaId = event.metaId;
                sourceModel.pageKey = getPageKey(view);
                sourceModel.ubtPrevTraceId = getPreviousTraceId(view);
                setSourceModelTag(view, sourceModel);
            }
        }

        if (sourceModel != null) {
            // Empty ids on the model fall back to the page stack: the previous trace id becomes
            // the event's id and the second-previous its parent.
            if (!TextUtils.isEmpty(sourceModel.ubtTraceId)) {
                event.ubtTraceId = sourceModel.ubtTraceId;
            } else {
                event.ubtTraceId = getPreviousTraceId(view);
            }
            if (!TextUtils.isEmpty(sourceModel.ubtPrevTraceId)) {
                event.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
            } else {
                event.ubtPrevTraceId = getSecondPreviousTraceId();
            }
            // 当前项始终为源数据。
            sourceModel.metaId = event.metaId;
            sourceModel.pageKey = pageKey;
        }
        // Sources are collected before this model is pushed, so they describe earlier actions
        // only.
        event.addSources(buildUbtSources());
        // Adds the model to the trace stack only if it has a non-zero meta id and a trace id;
        // fillProps then adds it to localSources only if a resource config exists.
        pushSourceModel(view, sourceModel);
        fillProps(sourceModel, event.getProperties());
    }

    /**
     * When the resource config for the meta id lists attrs, only those keys are copied from the
     * event's props into a fresh map on the model. For example, attrs [a, b] with props {a=1, c=3}
     * give {a=1}. The model is stored only when a config exists, and the method returns true
     * either way.
     */
    private static boolean fillProps(UbtLocalSourceModel sourceModel, Map<String, String> props) {
        ResouceModel resouceModel = ConfigDataModel.gResoucesMap.get(sourceModel.metaId);
        if (resouceModel != null && resouceModel.metaId == sourceModel.metaId) {
            List<String> atts = resouceModel.attrs;
            if (atts != null && !atts.isEmpty()) {
                sourceModel.props = new HashMap<>(8);

                for (String attr : atts) {
                    String value = props.get(attr);
                    if (value != null) {
                        sourceModel.props.put(attr, value);
                    }
                }
            }
            addLocalSource(sourceModel);
        }
        return true;
    }

    /**
     * Same flow as attachEventSource for upload events, except an empty trace id falls back to the
     * current page's trace id and the page key always comes from the view.
     */
    public static void attachUploadSource(View view, UploadEvent uploadEvent) {
        if (null == view) {
            return;
        }
        UbtLocalSourceModel sourceModel = getSourceModelTag(view);
        if (sourceModel == null) {
            sourceModel = new UbtLocalSourceModel();
            if (ConfigDataModel.traceMetaIdMap.containsKey(uploadEvent.metaId)) {
                String traceId = getViewTraceId(view, uploadEvent.metaId);
                sourceModel.ubtTraceId = traceId;
                sourceModel.metaId = uploadEvent.metaId;
                sourceModel.pageKey = getPageKey(view);
                sourceModel.ubtPrevTraceId = getPreviousTraceId(view);
                setSourceModelTag(view, sourceModel);
            }
        }

        if (sourceModel != null) {
            if (!TextUtils.isEmpty(sourceModel.ubtTraceId)) {
                uploadEvent.ubtTraceId = sourceModel.ubtTraceId;
            } else {
                uploadEvent.ubtTraceId = getCurrentTraceId();
            }
            if (!TextUtils.isEmpty(sourceModel.ubtPrevTraceId)) {
                uploadEvent.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
            } else {
                uploadEvent.ubtPrevTraceId = getSecondPreviousTraceId();
            }
            // 当前项始终为源数据。
            sourceModel.metaId = uploadEvent.metaId;
            sourceModel.pageKey = getPageKey(view);
        }

        uploadEvent.ubtSource = buildUbtSources();
        pushSourceModel(view, sourceModel);

        fillProps(sourceModel, uploadEvent.props);
    }

    public static boolean pushSourceModel(View view, final UbtLocalSourceModel sourceModel) {
        // A model without a meta id or trace id cannot serve as a link in the trace chain, so it
        // is rejected with false.
        if (sourceModel.metaId == 0 || TextUtils.isEmpty(sourceModel.ubtTraceId)) {
            return false;
        }

        if (!pageTraceStack.isEmpty()) {
            // 保持稳定。连续页面跳转，项目不重复。
            UbtLocalSourceModel lastModel = pageTraceStack.get(pageTraceStack.size() - 1);
            // A new entry is added only when both meta id and trace id differ from the top. With
            // top (5, A), pushing (5, B) or (6, A) is skipped, and (6, B) is added. The stored
            // item is a copy, so later edits to the model do not change the stack.
            if (lastModel.metaId != sourceModel.metaId && !TextUtils.equals(lastModel.ubtTraceId, sourceModel.ubtTraceId)) {
                pageTraceStack.add(sourceModel.copyModelForTraceId());
            }
        } else {
            pageTraceStack.add(sourceModel.copyModelForTraceId());
        }

        return true;
    }

    /**
     * The loop does not break, so removeIndex ends at the lowest matching index. With [a, b, a, c]
     * and pop "a", everything from index 0 up is removed, leaving an empty list; with no match
     * nothing changes.
     */
    public static synchronized void popPageKey(String pageKey) {
        if (pageKeys.isEmpty()) {
            return;
        }
        int size = pageKeys.size();
        if (size == 0) {
            return;
        }

        int removeIndex = -1;
        int lastIndex = size - 1;
        for (int i = lastIndex; i >= 0; i--) {
            if (TextUtils.equals(pageKeys.get(i), pageKey)) {
                removeIndex = i;
            }
        }
        if (removeIndex != -1) {
            // 清除对等的pageKey.
            for (int i = lastIndex; i >= removeIndex; i--)
                pageKeys.remove(i);
        }
    }

    /**
     * 销毁比pageKey之上的页面。
     *
     * @param pageKey
     */
    public static boolean removeFromTraceStack(String pageKey) {
        if (TextUtils.isEmpty(pageKey)) {
            return false;
        }
        return trimListByPageKey(pageTraceStack, pageKey);
    }

    /**
     * 获取 pageKey 的前一个TraceId.
     *
     * @param view
     * @return
     */
    public static String getPreviousTraceId(View view) {
        // Uses the first (lowest) stack entry with the view's page key. With stack [A(p1), B(p2),
        // C(p3)], a view on p2 gives A, a view on p1 gives null, and a view on a page absent from
        // the stack gives the top, C.
        String pageKey = getPageKey(view);
        if (TextUtils.isEmpty(pageKey) || pageTraceStack.isEmpty()) {
            return null;
        }

        int findIndex = -1;
        for (int i = 0, size = pageTraceStack.size(); i < size; i++) {
            UbtLocalSourceModel sourceModel = pageTraceStack.get(i);
            if (TextUtils.equals(sourceModel.pageKey, pageKey)) {
                findIndex = i;
                break;
            }
        }

        String prevTraceId = null;
        if (findIndex > 0) {
            // 上一层UbtSource
            UbtLocalSourceModel preSourceModel = pageTraceStack.get(findIndex - 1);
            prevTraceId = preSourceModel.ubtTraceId;
        } else if (findIndex == -1) {
            // 最上层.
            prevTraceId = pageTraceStack.get(pageTraceStack.size() - 1).ubtTraceId;
        }
        return prevTraceId;
    }

    /**
     * A null view makes getPageKey return the latest recorded page key, so this reads the trace
     * relative to the current page, or the top of the stack if that page is absent.
     */
    public static String getCurrentTraceId() {
        if (pageTraceStack.isEmpty()) {
            return null;
        }
        return getPreviousTraceId(null);
    }

    /**
     * Always measured from the latest recorded page key. With stack [A(p1), B(p2), C(p3)], page p3
     * gives A, p2 or p1 gives null, and an absent page gives B, the second entry from the top.
     */
    public static String getSecondPreviousTraceId() {
        String pageKey = getPageKey(null);
        if (TextUtils.isEmpty(pageKey) || pageTraceStack.isEmpty()) {
            return null;
        }

        int findIndex = -1;
        for (int i = 0, size = pageTraceStack.size(); i < size; i++) {
            UbtLocalSourceModel sourceModel = pageTraceStack.get(i);
            if (TextUtils.equals(sourceModel.pageKey, pageKey)) {
                findIndex = i;
                break;
            }
        }

        String prevTraceId = null;
        if (findIndex > 1) {
            // 上上层UbtSource
            UbtLocalSourceModel preSourceModel = pageTraceStack.get(findIndex - 2);
            prevTraceId = preSourceModel.ubtTraceId;
        } else if (findIndex == -1 && pageTraceStack.size() >= 2) {
            // 最上层.
            prevTraceId = pageTraceStack.get(pageTraceStack.size() - 2).ubtTraceId;
        }
        return prevTraceId;
    }

    /**
     * Stores a copy so the caller's later changes to metaId or pageKey do not alter recorded
     * sources.
     */
    public static boolean addLocalSource(UbtLocalSourceModel sourceModel) {
        if (sourceModel.metaId == 0) {
            return false;
        }
        localSources.add(sourceModel.copyModel());
        return true;
    }

    /**
     * Trims both the page trace stack and localSources from the page's first entry upward; the
     * result reflects only localSources.
     */
    public static boolean removeSourcesForPage(String pageKey) {
        if (TextUtils.isEmpty(pageKey)) {
            return false;
        }
        removeFromTraceStack(pageKey);
        return trimListByPageKey(localSources, pageKey);
    }

    // remove from pageKey to top.
    private static boolean trimListByPageKey(List<UbtLocalSourceModel> datas, String pageKey) {
        int lastIndex = datas.size() - 1;
        if (lastIndex == -1) {
            return false;
        }

        int removeIndex = -1;
        for (int i = lastIndex; i >= 0; i--) {
            if (TextUtils.equals(datas.get(i).pageKey, pageKey)) {
                removeIndex = i;
            }
        }
        if (removeIndex != -1) {
            // 清除对等的pageKey.
            for (int i = lastIndex; i >= removeIndex; i--)
                datas.remove(i);
        }
        return true;
    }

    // 构建上报ubtSources.
    public static List<UbtSourceModel> buildUbtSources() {
        // Walks localSources from newest to oldest and stops after three. With [s1, s2, s3, s4]
        // the result is [s4, s3, s2]. Each props map is copied, so changes to the result do not
        // reach localSources.
        List<UbtSourceModel> sources = new ArrayList<>();
        if (!localSources.isEmpty()) {
            int size = 0;
            for (int i = localSources.size() - 1; i >= 0; i--) {
                UbtLocalSourceModel localSourceModel = localSources.get(i);
                UbtSourceModel ubtSourceModel = new UbtSourceModel();
                ubtSourceModel.metaId = localSourceModel.metaId;
                ubtSourceModel.props = new HashMap<>(8);
                if (localSourceModel.props != null) {
                    ubtSourceModel.props.putAll(localSourceModel.props);
                }
                sources.add(ubtSourceModel);
                size++;
                // 最多上传3层的深度依赖。
                if (size >= 3) {
                    break;
                }
            }
        }
        return sources;
    }

    /**
     * 沿父View查找pageKey，找不到时使用最近保存的PageKey。
     *
     * @param view
     * @return
     */
    public static synchronized String getPageKey(View view) {
        View currentView = view;
        boolean containsPopWindow = false;
        String findPageId = null;
        // Climbs through ViewGroup parents only; a parent that is not a ViewGroup ends the walk.
        for (; currentView != null; ) {
            ViewGroup parentGroup = null;
            if (currentView.getParent() != null) {
                if (currentView.getParent() instanceof ViewGroup) {
                    parentGroup = (ViewGroup) currentView.getParent();
                }
            }

            // Lookup stops once any view at or below the current one carried the popup tag, so a
            // popup's page key is taken from its own views and not from the window hosting it. The
            // tag check runs after this lookup, so the tagged view itself is still searched.
            if (!containsPopWindow && TextUtils.isEmpty(findPageId)) {
                // 查找pageId.
                findPageId = AutoTraceHelper.getPageKey(currentView);
            }
            // 若包含PopWindows.
            if (currentView.getTag(R.id.trace_id_key_pop_class_name) != null) {
                containsPopWindow = true;
            }
            currentView = parentGroup;
            if (currentView == null)
                break;
        }
        // 未找到pageId.
        if (TextUtils.isEmpty(findPageId) && !pageKeys.isEmpty()) {
            // 使用上一个PageKey来获取。
            findPageId = pageKeys.get(pageKeys.size() - 1);
        }
        return findPageId;
    }

    /**
     * The page key is pushed first so getCurrentTraceId and getSecondPreviousTraceId resolve
     * against this page. Nothing is stored when the stack yields no current trace id.
     */
    public static void attachResourceTrace(View parentView, String pageKey) {
        pushPageKey(pageKey);
        String currentTraceId = getCurrentTraceId();
        if (TextUtils.isEmpty(currentTraceId)) {
            return;
        }
        ViewResourceModel resourceInfo = new ViewResourceModel();
        resourceInfo.ubtTraceId = currentTraceId;
        resourceInfo.ubtPrevTraceId = getSecondPreviousTraceId();
        resourceInfo.ubtSource = buildUbtSources();
        AutoTraceHelper.setViewResource(parentView, resourceInfo);
    }

    /**
     * Overwrites the event's trace ids with those stored by attachResourceTrace and appends its
     * stored sources when there are any; a view without a stored resource leaves the event
     * unchanged.
     */
    public static void applyResourceModel(View view, Event event) {
        if (null == view) {
            return;
        }
        ViewResourceModel resourceInfo = AutoTraceHelper.getViewResource(view);
        if (resourceInfo == null) {
            return;
        }

        event.ubtTraceId = resourceInfo.ubtTraceId;
        event.ubtPrevTraceId = resourceInfo.ubtPrevTraceId;
        if (resourceInfo.ubtSource != null && !resourceInfo.ubtSource.isEmpty()) {
            event.addSources(resourceInfo.ubtSource);
        }
    }

    public static void resetViewState(View view) {

    }
}

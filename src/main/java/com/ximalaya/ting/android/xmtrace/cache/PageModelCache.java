/*
 * Caches configured models per page key and resolves a TraceInfo to one model. Each page key holds
 * a list of entries, and each entry's props condition decides whether its models apply. addModels
 * fills the cache. getModelWithState first picks a page through lookupModels, which tries the
 * suffixed full key, the suffixed short key, the full key and then the short key. It then tries
 * the element path, the trace key with and without the fragment suffix, pageKey, leftover
 * candidates and finally auto-trace path matching. MatchState carries data between these steps:
 * the page id, the suffix, the chosen page key, the last lookup key, whether key properties were
 * seen, and the candidates. The maps are concurrent and the lists copy-on-write.
 */
package com.ximalaya.ting.android.xmtrace.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.android.xmtrace.model.BaseModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageModelCache<T extends BaseModel> {

    /**
     * Keyed by page class name or by the viewId prefix of foreign models; each key has its own
     * list of entries, each gated by props.
     */
    public Map<String, List<PageEntry<T>>> pageEntries;

    public PageModelCache() {
        pageEntries = new ConcurrentHashMap<>();
    }

    public void clear() {
        pageEntries.clear();
    }

    /**
     * Each call appends one new entry with the given props, which may be null and then matches
     * without conditions. A model whose viewId starts with the page's simple name goes into that
     * new entry. Any other model goes into another page's first entry, keyed by the viewId text
     * before the first "-". For pageClass "a.b.Home", viewId "Home-btn" stays here, and
     * "Play-like" goes to page "Play". Models with an empty viewId are skipped.
     */
    public void addModels(List<Map<String, String>> props, List<T> models, String pageClass) {
        if(models == null || models.isEmpty() || TextUtils.isEmpty(pageClass)) {
            return;
        }

        List<PageEntry<T>> pageEntries = this.pageEntries.get(pageClass);
        if(pageEntries == null) {
            pageEntries = new CopyOnWriteArrayList<>();
            this.pageEntries.put(pageClass, pageEntries);
        }
        PageEntry<T> targetEntry = new PageEntry<>();
        targetEntry.props = props;
        pageEntries.add(targetEntry);

        // Simple name after the last dot, or the whole string when there is no dot.
        String pageTag = pageClass.contains(".") ? pageClass.substring(pageClass.lastIndexOf(".") + 1):pageClass;
        for(T model : models) {
            if (TextUtils.isEmpty(model.viewId)) {
                continue;
            }
            if (model.viewId.startsWith(pageTag)) {
                addModel(targetEntry.viewModels, model);
            } else {
                int tagIdx = model.viewId.indexOf("-");
                String otherPageClass = tagIdx != -1 ? model.viewId.substring(0, tagIdx) : model.viewId;
                List<PageEntry<T>> pageEntry = this.pageEntries.get(otherPageClass);
                if (pageEntry == null) {
                    pageEntry = new CopyOnWriteArrayList<>();
                    // Foreign models always go into the first entry of the other page, and that
                    // entry has null props. If the page has no list yet, the new list gets an
                    // entry without props so that findModels can return it unconditionally; an
                    // existing list whose first entry has props gets one put in front.
                    pageEntry.add(new PageEntry<T>());
                    this.pageEntries.put(otherPageClass, pageEntry);
                } else if (pageEntry.get(0).props != null) {
                    pageEntry.add(0, new PageEntry<T>());
                }
                addModel(pageEntry.get(0).viewModels, model);
            }
        }
    }

    public boolean hasPage(String page) {
        return pageEntries.containsKey(page);
    }

    /**
     * Groups models by viewId and keeps them in insertion order, so the first model added for a
     * viewId is the one the later get(0) lookups return.
     */
    private void addModel(Map<String, List<T>> viewModels, T model) {
        List<T> models = viewModels.get(model.viewId);
        if(models == null) {
            models = new CopyOnWriteArrayList();
            viewModels.put(model.viewId, models);
        }
        models.add(model);
    }

    /**
     * Returns the first entry whose props match the trace info. An unconditional match happens
     * only when the page's first entry has no props; otherwise the result is null.
     */
    public Map<String, List<T>> findModels(String pageClass, String viewId, TraceUtils.TraceInfo traceInfo) {
        if(TextUtils.isEmpty(pageClass)) {
            return null;
        }
        if (!TextUtils.isEmpty(viewId)) {
            pageClass = TraceUtils.appendTag(pageClass, viewId);
        }
        List<PageEntry<T>> pageEntries = this.pageEntries.get(pageClass);
        if(pageEntries == null || pageEntries.isEmpty()) {
            return null;
        }
        // Props are checked only when the trace info carries a bundle or a data provider;
        // otherwise only a first entry without props can answer. traceInfo must not be null.
        if (traceInfo.bundle != null || traceInfo.dataProvider != null) {
            for (PageEntry<T> entry : pageEntries) {
                if (ConfigDataModel.findProperties(entry.props, traceInfo)) {
                    return entry.viewModels;
                }
            }
        }
        if (pageEntries.get(0).props == null) {
            return pageEntries.get(0).viewModels;
        }
        return null;
    }

    /**
     * Fills pageId from PageTracker when it is empty, then tries keys from most to least specific.
     * For pageClass "a.b.Home" with title "Tab", the order is "a.b.Home:Tab#", "Home:Tab#",
     * "a.b.Home", "Home". The last result is returned even when it is an empty map, but pageKey is
     * set only for a non-empty one.
     */
    private Map<String, List<T>> lookupModels(TraceUtils.TraceInfo traceInfo, MatchState<T> state) {
        if (TextUtils.isEmpty(state.pageId)) {
            state.pageId = com.ximalaya.ting.android.xmtrace.cache.PageTracker.getCurrentPageName();
        }
        String pageClass = traceInfo.pageClass;
        state.suffix = traceInfo.fragmentTitle;
        // 先查带后缀的精确 key
        if (!TextUtils.isEmpty(state.suffix)) {
            String suffixPageKey = buildKey(pageClass, state.suffix);
            Map<String, List<T>> result = findModels(suffixPageKey, null, traceInfo);
            if (result != null && !result.isEmpty()) {
                state.pageKey = suffixPageKey;
                return result;
            }
            // 再查带后缀的短名 key
            String suffixShortKey = buildShortKey(pageClass, state.suffix);
            result = findModels(suffixShortKey, null, traceInfo);
            if (result != null && !result.isEmpty()) {
                state.pageKey = suffixShortKey;
                return result;
            }
        }
        // 精确 key
        Map<String, List<T>> result = findModels(pageClass, null, traceInfo);
        if (result != null && !result.isEmpty()) {
            state.pageKey = pageClass;
            return result;
        }
        // 短名 key
        String shortKey = simpleName(pageClass);
        result = findModels(shortKey, null, traceInfo);
        if (result != null && !result.isEmpty()) {
            state.pageKey = shortKey;
        }
        return result;
    }

    /**
     * Every listed property must match, and any entry with an empty name or value fails the whole
     * model. "special." names compare the String that TraceUtils.getFieldValue returns for the
     * text after the last dot, for example "currPage" from "special.currPage". "datas." names
     * compare ConfigDataModel.getProperty on traceData for the text after "datas.". Names with
     * neither prefix are not checked.
     */
    private boolean matchesKeyProperties(T viewModel, Object traceData, SpecialProperty specialProperty) {
        if (viewModel.keyProperties == null || viewModel.keyProperties.isEmpty()) {
            return false;
        }
        for (Map<String, String> item : viewModel.keyProperties) {
            String name = item.get("name");
            String value = item.get("value");
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                return false;
            }
            if (name.contains("special.")) {
                String fieldName = name.substring(name.lastIndexOf(".") + 1);
                Object fieldValue = TraceUtils.getFieldValue(specialProperty, fieldName);
                if (fieldValue == null || !(fieldValue instanceof String) || !TextUtils.equals(value, (String) fieldValue)) {
                    return false;
                }
            } else if (name.contains("datas.")) {
                String[] split = name.split("datas.");
                if (split.length > 1) {
                    String s = ConfigDataModel.getProperty(traceData, split[1]);
                    if (!TextUtils.equals(value, s)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An exact elementPath key wins first. With auto trace on and a "/" in the path, same-length
     * keys are compared by segment, and the first matching map entry is taken; ConcurrentHashMap
     * gives no fixed iteration order.
     */
    private T findModel(Map<String, List<T>> viewModels, TraceUtils.TraceInfo traceInfo, SpecialProperty specialProperty, MatchState<T> state) {
        T ret = null;
        if(traceInfo == null || TextUtils.isEmpty(traceInfo.elementPath) || viewModels.isEmpty()) {
            return ret;
        }
        List<T> list = viewModels.get(traceInfo.elementPath);
        if (list != null && !list.isEmpty()) {
            ret = list.get(0);
            if (ret != null) {
                return ret;
            }
        }
        if (!XMTraceApi.getInstance().isAutoTraceEnabled() || !traceInfo.elementPath.contains("/")) {
            return ret;
        }

        String[] configElementPath = traceInfo.elementPath.split("/");
        for (Map.Entry<String, List<T>> entry : viewModels.entrySet()) {
            String elementPath = entry.getKey();
            List<T> value = entry.getValue();
            if (pathMatches(elementPath.split("/"), configElementPath) && value != null && !value.isEmpty()) {
                ret = value.get(0);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Compares from the last segment to the first, including segment 0. A page segment containing
     * "[*]" compares only the text before "[", so "list[*]" matches "list[3]".
     */
    private static boolean pathMatches(String[] pagePath, String[] configPath) {
        if (pagePath == null || configPath == null || configPath.length != pagePath.length) {
            return false;
        }
        for (int i = pagePath.length - 1; i >= 0; i--) {
            String target = configPath[i];
            String source = pagePath[i];
            if (source.contains("[*]")) {
                source = source.split("\\[")[0];
                target = target.split("\\[")[0];
            }
            if (!TextUtils.equals(target, source)) {
                return false;
            }
        }
        return true;
    }

    public T getModel(TraceUtils.TraceInfo traceInfo, SpecialProperty specialProperty) {
        return getModelWithState(traceInfo, specialProperty, new MatchState<T>());
    }

    /**
     * Returns null unless pageClass and traceKey are set and some page key resolves. Pass your own
     * state to read pageKey and lookupKey afterwards.
     */
    public T getModelWithState(TraceUtils.TraceInfo traceInfo, SpecialProperty specialProperty, MatchState<T> state) {
        if (TextUtils.isEmpty(traceInfo.pageClass) || TextUtils.isEmpty(traceInfo.traceKey)) {
            return null;
        }

        Map<String, List<T>> viewModels = lookupModels(traceInfo, state);
        if (viewModels == null) {
            return null;
        }

        // Copies the page id into specialProperty before any key-property check reads from it.
        if (!TextUtils.isEmpty(state.pageId) && specialProperty != null) {
            specialProperty.currPage = state.pageId;
        }

        T model = null;
        // An element-path model ends the lookup only if isMarkId is set. Otherwise it stays only
        // when there is no suffix: the suffixed lookup below replaces it, and without a suffix its
        // non-null value skips the trace-key lookup.
        if (XMTraceApi.getInstance().isPageTraceEnabled()) {
            model = findModel(viewModels, traceInfo, specialProperty, state);
            if (model != null && model.isMarkId) {
                return model;
            }
        }

        // 构建带后缀的 viewId
        String benId = traceInfo.traceKey.split("-")[0];
        String suffixViewId = null;
        if (!TextUtils.isEmpty(state.suffix)) {
            suffixViewId = benId + state.suffix + traceInfo.traceKey.substring(benId.length());
            state.lookupKey = suffixViewId;
            model = findModelInList(viewModels.get(suffixViewId), traceInfo.traceData, specialProperty, state);
        }
        if (model == null) {
            state.lookupKey = traceInfo.traceKey;
            model = findModelInList(viewModels.get(traceInfo.traceKey), traceInfo.traceData, specialProperty, state);
        }
        // fallback: 用 pageKey 查找
        if (model == null && !TextUtils.isEmpty(traceInfo.pageKey) && !TextUtils.equals(traceInfo.traceKey, traceInfo.pageKey)) {
            state.lookupKey = traceInfo.pageKey;
            model = findModelInList(viewModels.get(traceInfo.pageKey), traceInfo.traceData, specialProperty, state);
        }

        // 有 keyProperties 时直接返回匹配结果
        if (state.keyPropsChecked) {
            return model;
        }

        // 没有 keyProperties：从候选中按 viewId 取 fallback
        if (model == null && state.candidates != null && !state.candidates.isEmpty()) {
            for (T candidate : state.candidates) {
                if ((!TextUtils.isEmpty(suffixViewId) && TextUtils.equals(suffixViewId, candidate.viewId))
                        || TextUtils.equals(candidate.viewId, traceInfo.traceKey)
                        || TextUtils.equals(candidate.viewId, traceInfo.pageKey)) {
                    model = candidate;
                    break;
                }
            }
        }

        // 自动埋点：路径匹配
        T fallback = null;
        if (XMTraceApi.getInstance().isAutoTraceEnabled() && model == null
                && !TextUtils.isEmpty(traceInfo.viewPath) && traceInfo.traceKey.contains("/")) {
            // This branch changes traceInfo: it sets reserved to 1 and appends "-moduleType" to
            // viewPath before splitting it.
            traceInfo.reserved = 1;
            String pageSimpleName = traceInfo.pageClass.substring(traceInfo.pageClass.lastIndexOf(".") + 1);
            String pageClassName = traceInfo.pageClass.substring(traceInfo.pageClass.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(traceInfo.moduleType)) {
                traceInfo.viewPath += "-" + traceInfo.moduleType;
            }
            String[] target = traceInfo.viewPath.split("/");

            // Both prefixes use the simple name, and pageKey1 adds fragmentTitle when one exists.
            // For "Home", layoutId "L", viewIdName "btn" and position "2", pageKey2 is
            // "Home-L-btn-2-".
            String pageKey1 = buildViewIdSuffix(traceInfo, TextUtils.isEmpty(traceInfo.fragmentTitle) ? pageSimpleName : pageSimpleName + traceInfo.fragmentTitle);
            String pageKey2 = buildViewIdSuffix(traceInfo, pageClassName);

            outer:
            for (Map.Entry<String, List<T>> entry : viewModels.entrySet()) {
                String elementPath = entry.getKey();
                List<T> value = entry.getValue();
                String[] source = elementPath.split("/");

                if (source == null || source.length == 0 || target == null || target.length == 0
                        || source.length != target.length) {
                    continue;
                }
                if (!TextUtils.equals(source[0], pageKey1) && !TextUtils.equals(source[0], pageKey2)) {
                    continue;
                }
                // For the last segment split on "-": with two parts the second must equal
                // moduleType, and with one part moduleType must be empty. Three or more parts are
                // not checked, so "item-card" passes only for moduleType "card".
                String[] elementSuffix = source[source.length - 1].split("-");
                if (elementSuffix != null) {
                    if (elementSuffix.length == 2 && !TextUtils.equals(traceInfo.moduleType, elementSuffix[1])) {
                        continue;
                    }
                    if (elementSuffix.length == 1 && !TextUtils.isEmpty(traceInfo.moduleType)) {
                        continue;
                    }
                }
                boolean match = true;
                // Stops before index 0, because the first segment was already checked against the
                // two prefixes.
                for (int i = source.length - 1; i > 0; i--) {
                    String target1 = target[i];
                    String source1 = source[i];
                    if (source1.contains("[*]")) {
                        source1 = source1.split("\\[")[0];
                        target1 = target1.split("\\[")[0];
                    }
                    if (!TextUtils.equals(target1, source1)) {
                        match = false;
                        break;
                    }
                }
                // A key-property or single-model match ends the search. Otherwise the first model
                // of the first matching list is kept as a fallback, unless key properties were
                // seen.
                if (match && value != null && !value.isEmpty()) {
                    model = findModelInList(value, traceInfo.traceData, specialProperty, state);
                    if (model != null) {
                        break outer;
                    }
                    if (fallback == null && !state.keyPropsChecked) {
                        fallback = value.get(0);
                    }
                }
            }
        }

        // Candidates are cleared so that a reused state does not carry them into the next lookup.
        state.candidates = null;
        return model != null ? model : fallback;
    }

    /**
     * Any model with key properties sets keyPropsChecked on the state, and it stays set. Without
     * any, the list is saved as candidates, and it is returned directly only when it holds exactly
     * one model.
     */
    private T findModelInList(List<T> models, Object traceData, SpecialProperty specialProperty, MatchState<T> state) {
        if (models == null || models.isEmpty()) {
            return null;
        }
        for (T vm : models) {
            if (vm.keyProperties != null && !vm.keyProperties.isEmpty()) {
                state.keyPropsChecked = true;
                if (matchesKeyProperties(vm, traceData, specialProperty)) {
                    return vm;
                }
            }
        }
        if (!state.keyPropsChecked) {
            state.candidates = models;
            if (models.size() == 1) {
                return models.get(0);
            }
        }
        return null;
    }

    /**
     * ("a.b.Home", "Tab") gives "a.b.Home:Tab#", and ("a.b.Home", "Tab#") gives "a.b.HomeTab#". A
     * class already ending in "#" is returned unchanged.
     */
    public static String buildKey(String pageClass, String fragmentTitle) {
        if (TextUtils.isEmpty(pageClass)) {
            return null;
        }
        if (!TextUtils.isEmpty(fragmentTitle) && !pageClass.endsWith("#")) {
            if (fragmentTitle.endsWith("#")) {
                return pageClass + fragmentTitle;
            }
            return pageClass + ":" + fragmentTitle + "#";
        }
        return pageClass;
    }

    /**
     * Same rules as buildKey, applied to the simple name: ("a.b.Home", "Tab") gives "Home:Tab#".
     */
    public static String buildShortKey(String pageClass, String fragmentTitle) {
        if (TextUtils.isEmpty(pageClass)) {
            return null;
        }
        String simpleName = pageClass.substring(pageClass.lastIndexOf(".") + 1);
        if (!TextUtils.isEmpty(fragmentTitle) && !simpleName.endsWith("#")) {
            if (fragmentTitle.endsWith("#")) {
                return simpleName + fragmentTitle;
            }
            return simpleName + ":" + fragmentTitle + "#";
        }
        return simpleName;
    }


    public static String simpleName(String pageClass) {
        if (TextUtils.isEmpty(pageClass)) {
            return null;
        }
        return pageClass.substring(pageClass.lastIndexOf(".") + 1);
    }

    /**
     * Always ends with "-". viewIdName is left out when hasMultiSameSubView is set, so repeated
     * sub-views share one prefix.
     */
    private static String buildViewIdSuffix(TraceUtils.TraceInfo traceInfo, String pageTag) {
        StringBuilder sb = new StringBuilder(pageTag);
        if (!TextUtils.isEmpty(traceInfo.layoutId)) {
            sb.append("-").append(traceInfo.layoutId);
        }
        if (!TextUtils.isEmpty(traceInfo.viewIdName) && !traceInfo.hasMultiSameSubView) {
            sb.append("-").append(traceInfo.viewIdName);
        }
        if (!TextUtils.isEmpty(traceInfo.position)) {
            sb.append("-").append(traceInfo.position);
        }
        sb.append("-");
        return sb.toString();
    }

    /**
     * One props condition plus the models it gates, keyed by viewId; null props mean the entry has
     * no condition.
     */
    private static class PageEntry<T> {
        Map<String, List<T>> viewModels = new ConcurrentHashMap<>();
        public List<Map<String, String>> props;
    }

    public static class MatchState<T extends com.ximalaya.ting.android.xmtrace.model.BaseModel> {
        public String pageId;
        public String suffix;
        public String pageKey;
        public String lookupKey;
        private boolean keyPropsChecked;
        private List<T> candidates;
    }
}

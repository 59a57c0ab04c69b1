/*
 * Loads the tracking configuration and turns it into static lookup tables shared by the whole
 * process. initLogicPages copies the instance lists into those tables, and it must run before any
 * lookup. Page lookup then goes from findPageConfigModel to getPageConfigModel, which tests each
 * candidate through findProperties, matchPropertys and getProperty. The static maps and caches are
 * cleared and refilled on each initLogicPages call that has configs, so the newest loaded instance
 * decides what lookups see.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmtrace.cache.PageModelCache;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigDataModel extends BaseModel{

    private static final String  TAG_DOT_CHAR = ".";
    private static final String SPLIT_DOT_CHAR = "\\.";
    private static final String TAG_PROPERTY_PAGEDATAS = "pageData" + TAG_DOT_CHAR;
    private static final String TAG_PROPERTY_DATAS = "datas" + TAG_DOT_CHAR;
    private static final String TAG_PROPERTY_NAME = "name";
    private static final String TAG_PROPERTY_VALUE = "value";
    public String platform;
    public String version;
    public String appVersion;
    public Map<String,String> pathMap;

    @SerializedName("configs")
    public List<ConfigModel> configModels;
    /**
     * Groups config models by pageId. Several models may share one pageId and differ only by their
     * key properties.
     */
    private static Map<String,List<ConfigModel>> pageConfigModels = new ConcurrentHashMap<>();
    /**
     * Used as a set: the keys are resolved scroll path strings and every value is an empty string.
     */
    public static Map<String,String> viewScrollConfigs = new ConcurrentHashMap<>();

    /**
     * These metaId maps are used as sets, and every stored value is true.
     */
    public static Map<Integer,Boolean> realTimeMetaIdMap = new ConcurrentHashMap<>();
    public static Map<Integer,Boolean> traceMetaIdMap = new ConcurrentHashMap<>();
    public static Map<Integer,Boolean> clickMetaIdMap = new ConcurrentHashMap<>();

    @SerializedName("realTimeMetaIds")
    public List<Integer> realTimeMetaIds;
    @SerializedName("traceIds")
    public List<TrackClickModel> traceIdMetaIds;
    @SerializedName("gResources")
    public List<ResouceModel> gResouces;
    public static Map<Integer,ResouceModel> gResoucesMap = new ConcurrentHashMap<>();
    public static PageModelCache<ConfigModel.TrackEvent> trackEventConfigs = new PageModelCache<>();
    public static PageModelCache<ConfigModel.ScrollDepths> scrollDepthConfigs = new PageModelCache<>();
    public static PageModelCache<ConfigModel.Scroll> pageScrollConfigs = new PageModelCache<>();
    public List<ConfigModel.DialogView> dialogs;

    /**
     * Rebuilds every static table from this instance and returns this so calls can be chained.
     */
    public ConfigDataModel initLogicPages(){
        // An empty or missing configs list returns before anything is cleared, so the tables from
        // an earlier load stay in effect.
        if(configModels == null || configModels.isEmpty()){
            return this;
        }
        trackEventConfigs.clear();
        scrollDepthConfigs.clear();
        pageScrollConfigs.clear();
        pageConfigModels.clear();
        viewScrollConfigs.clear();
        realTimeMetaIdMap.clear();
        traceMetaIdMap.clear();
        clickMetaIdMap.clear();
        gResoucesMap.clear();
        if(realTimeMetaIds != null && !realTimeMetaIds.isEmpty()){
            for(Integer integer:realTimeMetaIds){
                if(integer != null){
                    realTimeMetaIdMap.put(integer,true);
                }
            }
        }
        if(traceIdMetaIds != null && !traceIdMetaIds.isEmpty()){
            for(TrackClickModel trackIdModel:traceIdMetaIds){
                if(trackIdModel != null){
                    traceMetaIdMap.put(trackIdModel.traceIdMetaId,true);
                    clickMetaIdMap.put(trackIdModel.clickMetaId,true);
                }
            }
        }

        if(gResouces != null && !gResouces.isEmpty()){
            for (ResouceModel model:gResouces) {
                if(model != null){
                    gResoucesMap.put(model.metaId,model);
                }
            }
        }

        for (ConfigModel model:configModels) {
            // Logic pages are derived first, so each model's logicPagesSet is filled before the
            // model is registered in the caches below.
            model.findLogicPages();

            trackEventConfigs.addModels(model.keyProperties,model.trackEvens,model.pageId);
            scrollDepthConfigs.addModels(model.keyProperties,model.scrollDepths,model.pageId);
            pageScrollConfigs.addModels(model.keyProperties,model.scrolls,model.pageId);
            if(!TextUtils.isEmpty(model.pageId)) {
                // Get-or-create followed by put appends the model to the list for its pageId,
                // keeping models with the same pageId in config order.
                List<ConfigModel> list = pageConfigModels.get(model.pageId);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                }
                list.add(model);
                pageConfigModels.put(model.pageId, list);
            }
            if(model.scrolls != null && !model.scrolls.isEmpty()){
                for(ConfigModel.Scroll scroll:model.scrolls){
                    if(scroll.scrollPaths == null){
                        continue;
                    }
                    for(Integer path:scroll.scrollPaths){
                        // pathMap is keyed by the decimal string of the path number, so path 12
                        // looks up the key "12". Paths that resolve to nothing or to an empty
                        // string are skipped.
                        String strPath = pathMap.get(path+"");
                        if(TextUtils.isEmpty(strPath)){
                            continue;
                        }
                        viewScrollConfigs.put(strPath,"");
                    }
                }
            }
        }
        return this;
    }

    public static boolean hasPageConfig(){
        return !pageConfigModels.isEmpty();
    }

    /**
     * Looks up the config for the fragment-specific tag built from pageId and fragmentTag first.
     * If that finds nothing, it retries with the bare pageId.
     */
    public static ConfigModel findPageConfigModel(String pageId, String fragmentTag, TraceUtils.TraceInfo traceInfo){
        if(traceInfo == null || TextUtils.isEmpty(pageId)){
            return null;
        }
        ConfigModel  model = getPageConfigModel(pageId,fragmentTag,traceInfo);
        if(model != null){
            return model;
        }
        return getPageConfigModel(pageId,null,traceInfo);
    }

    /**
     * Returns the first model in the list whose key properties all match traceInfo. If none
     * matches, it falls back only when the list holds exactly one model and that model has no key
     * properties. Otherwise it returns null.
     */
    public static ConfigModel getPageConfigModel(String pageId, String fragmentTag, TraceUtils.TraceInfo traceInfo){
        if(traceInfo == null || TextUtils.isEmpty(pageId)){
            return null;
        }
        String pageTag = pageId;
        if(!TextUtils.isEmpty(fragmentTag)){
            pageTag = TraceUtils.appendTag(pageId,fragmentTag);
        }
        List<ConfigModel> list = pageConfigModels.get(pageTag);
        if(list != null && !list.isEmpty()){
            // Property matching needs something to read values from, so it is skipped when
            // traceInfo has neither a bundle nor a data provider.
            if(traceInfo.bundle != null || traceInfo.dataProvider != null) {
                for (ConfigModel model : list) {
                    if (findProperties(model.keyProperties, traceInfo)) {
                        return model;
                    }
                }
            }
            if(list.size() == 1 && list.get(0).keyProperties == null){
                return list.get(0);
            }
        }
        return null;
    }

    // true when every "datas." / "pageData." key property matches the trace info
    public static boolean findProperties(List<Map<String, String>> mapProperties,TraceUtils.TraceInfo traceInfo) {
        // A null list fails, but an empty list passes because the loop never runs. Any entry with
        // an empty name or value fails the whole check, and names without either prefix are
        // ignored. split takes a regex, so for "datas.albumId" tmp[1] is "albumId".
        if (mapProperties == null) {
            return false;
        }
        for (Map<String, String> map : mapProperties) {
            String name = map.get(TAG_PROPERTY_NAME);
            String value = map.get(TAG_PROPERTY_VALUE);
            if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(value))) {
                if (name.contains(TAG_PROPERTY_DATAS)) {
                    String[] tmp = name.split(TAG_PROPERTY_DATAS);
                    if (tmp.length > 1 && matchPropertys(value, tmp[1], traceInfo)) {
                        continue;
                    }
                } else if (name.contains(TAG_PROPERTY_PAGEDATAS)) {
                    String[] tmp = name.split(TAG_PROPERTY_PAGEDATAS);
                    if (tmp.length > 1 && matchPropertys(value, tmp[1], traceInfo)) {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // Reached for an entry with an empty name or value, or for a prefixed entry whose key
            // did not match.
            return false;
        }
        return true;
    }

    /**
     * A simple key with no dot is tried against the bundle first. If that does not match, the key
     * is resolved as a path in the data provider's data and compared as a string.
     */
    private static boolean matchPropertys(String value, String key, TraceUtils.TraceInfo traceInfo) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return false;
        }
        if (traceInfo.bundle != null && !key.contains(TAG_DOT_CHAR)) {
            String f = traceInfo.bundle.getString(key);
            if (TextUtils.equals(value, f)) {
                return true;
            }
        }

        if(traceInfo.dataProvider == null){
            return false;
        }
        if (TextUtils.equals(value, getProperty(traceInfo.dataProvider.getData(), key))) {
            return true;
        }
        return false;
    }

    /**
     * Walks a dotted path one segment at a time: Maps are read with get, and other objects go
     * through TraceUtils.getFieldValue. For "album.id", the value under "album" is read, then its
     * "id", and the result is returned as String.valueOf, or null if the walk ends on null.
     */
    public static String getProperty(Object ret, String args) {
        String items[] = args.split(SPLIT_DOT_CHAR);
        if (items == null || items.length == 0) {
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (ret instanceof Map) {
                ret = ((Map) ret).get(item);
            } else {
                ret = TraceUtils.getFieldValue(ret, item);
            }
        }
        if (ret == null) {
            return null;
        }
        return String.valueOf(ret);
    }
}

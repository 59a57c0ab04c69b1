/*
 * Builds one tracking event (view click, page show or leave, scroll, scroll depth, dialog exposure
 * or dialog click) and fills its property map from the matching configuration entry. A factory
 * method creates the event, and the constructor stamps its times and takes a snapshot of the
 * current page. A find...Config method then matches a ConfigDataModel entry, and a parse... method
 * evaluates each attribute expression against the event data, the page Bundle, the page's appended
 * data or SpecialProperty, using map lookups and reflection. Static state shared by every event
 * holds the latest page show event, a stack of shown pages, per-page show counts and previous
 * pages, show timestamps for stay time, and a pending source module. View and scroll events
 * therefore take their current page from whichever page show was parsed last.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.android.xmtrace.cache.PageModelCache;
import com.ximalaya.ting.android.xmtrace.cache.PageTracker;
import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 埋点事件
 */
public class Event {
    /**
     * Values for eventType. initPageData takes a snapshot of page data only for 0 (trace) and 2
     * (scroll), and parseProperties records a source module only for 0, 1 and 3.
     */
    public static final int EVENT_TYPE_TRACE_EVENT = 0;
    public static final int EVENT_TYPE_EXPOSURE_EVENT = 1;
    public static final int EVENT_TYPE_SCROLL_EVENT = 2;
    public static final int EVENT_TYPE_DIALOG_TRACE_EVENT = 3;
    public static final int EVENT_TYPE_DIALOG_VIEW_EVENT = 4;
    public static final int EVENT_TYPE_SCROLL_MULTI_EVENT = 5;
    public static final int EVENT_TYPE_NO_TRACK_EVENT = 6;
    public static final int EVENT_TYPE_SCROLL_DEPTH_EVENT = 7;

    /**
     * Prefixes of attribute expressions: "datas" points into the event data, "pageData" into the
     * page Bundle, "append#data" (after the pageData prefix) into the page's appended data, and
     * "special" into SpecialProperty fields.
     */
    public static final String DATA_TYPE_NORMAL = "datas";
    public static final String DATA_DATA_TYPE_NORMAL = "datas.data";
    public static final String DATA_TYPE_PAGE = "pageData";
    public static final String DATA_PRE_PAGE = "append#data";
    public static final String DATA_TYPE_SPECIAL = "special";

    /**
     * Attribute type codes. Type "2" uses the expression text itself as the value. Type "3" does
     * the same and, for some event types, also stores it as the pending source module. Any other
     * type is evaluated as an expression.
     */
    public static final String VALUE_TYPE_FINAL_ATTR_VALUE = "2"; //固定值的Attr类型
    public static final String VALUE_TYPE_SOURCE_MODULE = "3";

    /**
     * Maps a page id to the source module bound when that page was shown with a pending module, so
     * later shows of the same page id reuse it in checkSrcModule. removeSrcModule drops an entry.
     */
    private static Map<String, SrcModule> sSrcModuleMap = new ConcurrentHashMap<>();//按页面记录来源模块
    /**
     * Pending one-shot source module, set by setSrcModuleStr, saveCurrModule or a type "3"
     * attribute. checkSrcModule and getSrcModuleStr clear it once they have read it.
     */
    private static SrcModule srcModule = null;
    /**
     * Maps a page object string to the elapsedRealtime of its latest show. computePageStayTime
     * removes the entry, so each show yields at most one non-zero stay time.
     */
    private static Map<String, Long> sPageStayTimeMap = new ConcurrentHashMap<>();
    /**
     * Maps a page object string to its previous page and show count. checkPrePageLeftEvent creates
     * the entry on the first show, and it stays until removePageShowInfo is called.
     */
    private static Map<String, PageShowInfo> pageShowInfoMap = new ConcurrentHashMap<>();

    /**
     * Shown pages in show order, newest last. getTopPage reads the end, and a leave event removes
     * its own entry wherever it sits. Being copy-on-write, the list can be iterated while another
     * thread changes it.
     */
    public static List<PageShowStack> pageShowStacks = new CopyOnWriteArrayList<>();

    /**
     * Last-resort current page for checkCurrPageEvent, used only when there is neither a current
     * page event nor a pageName. Every parsed page show clears it.
     */
    private static transient String externalCurrPage; //外部设置的currPage

    /**
     * Last resolved previous page, returned by getPrePageStr. checkPrePageLeftEvent overwrites it
     * on every page show, possibly with null.
     */
    private static String prePageStr = null;
    /**
     * One-shot previous page from setExternalPrePageStr. The next page show that has no explicit
     * or remembered previous page consumes it and resets it to null.
     */
    private static String externalPrePageStr = null; //外部设置的prePage

    /**
     * Page event of the most recent show. View and scroll events read its name, Bundle and
     * appended data. A leave of that same page object replaces it with the new top of the show
     * stack.
     */
    private static CachePageEvent currPageEvent; // 当前页面的缓存，包含此页面的显示时间

    @Expose
    private String serviceId;
    /**
     * Overwritten from the scroll-depth configuration by the scroll-depth parsers, or through
     * setDataId.
     */
    @Expose
    public int dataId = 0;//默认0

    private String pageKey;
    @Expose
    private String pageName;
    /**
     * Event-time inputs. pageId and pageTitle drive the page config lookup, viewId and
     * scrollViewId drive the view and scroll lookups, and data is the payload read by "datas"
     * expressions.
     */
    private transient String pageId;
    private transient String pageTitle;
    private transient String viewId;
    private transient String scrollViewId;
    private transient String appendPageId;
    private transient Object data;

    /**
     * Each of these is a new object holding a few fields copied from the matched configuration, so
     * editing them leaves the configuration itself untouched.
     */
    @Expose
    public ConfigModel.TrackEvent trackEvent; //viewEvent的配置对象
    @Expose
    public ConfigModel.DialogExposure dialogExposure;//dialogExposure的配置的对应类
    @Expose
    public ConfigModel.ExposureEvent exposureEvent;
    /**
     * Non-null after the full constructor. An event from createEmptyEvent leaves it null, which
     * addDefaultProps and parsePageTraceData() both check for.
     */
    @Expose
    private HashMap<String, String> properties; //存储该事件下的所有属性K-V
    public List<UbtSourceModel> ubtSource = new ArrayList<>();

    /**
     * clientTime is the server-synced wall time sent with the event. cpuTime is elapsedRealtime at
     * creation; it is used only for stay-time differences, so wall-clock changes do not affect
     * them.
     */
    @Expose
    private long clientTime;
    private transient long cpuTime;

    /**
     * -1 until the full constructor sets it, so an event from createEmptyEvent matches none of the
     * type checks.
     */
    private transient int eventType = -1;
    private long seq;
    /**
     * Attribute list of the matched configuration. parseTraceProperties points it at another list
     * for the duration of one parse and then restores it.
     */
    private transient List<ConfigModel.Attr> attrs = null;

    public transient int metaId;
    /**
     * Resource groups, each holding properties evaluated from its own attrs. When a configuration
     * has none, this may point at the static ConfigModel.GRes.greses list that the last parse
     * published.
     */
    @Expose
    public List<ConfigModel.GRes> greses;
    public List<UploadEvent.PropsM> propsM;
    /**
     * Name of the current page captured at construction for trace and scroll events. When set, it
     * wins over every other source in checkCurrPageEvent and checkPrePageLeftEvent.
     */
    private transient String currPage; //整个事件流过程中的currPage，这个字段不通过Gson序列化
    private int cid;
    public transient Map<String, String> logTag;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    /**
     * Identifies one page instance. It keys the stay-time map, the show-info map and the entries
     * of the show stack.
     */
    private transient String pageObjStringValue = null;//页面对象的字符串值，用于计算停留时间等
    /**
     * Set when a leave event computes a stay time of zero seconds or less.
     */
    private transient boolean invalid = false;

    /**
     * pageDataObj is the page's argument Bundle, pageAppendData is extra data from a data
     * provider, and dialogData is the dialog object that pageData expressions read for dialog
     * events.
     */
    private transient Bundle pageDataObj;
    private transient Object pageAppendData;
    private transient Object dialogData;
    private transient String dialogId;
    private transient String prePage;
    private transient String viewPath;
    private transient TraceUtils.TraceInfo wrapView;  //事件流过程中都可以使用这个ViewTree
    private transient String viewIndex;
    public transient String heatMapIndex;
    public String triggerPage = null;
    private boolean isCommonPage = false;
    /**
     * Never null after the full constructor. It holds the values that "special.<field>"
     * expressions read by reflection.
     */
    private transient SpecialProperty specialProperty;
    /**
     * Held weakly so that the event does not keep the provider reachable after its owner drops it.
     */
    private transient WeakReference<AutoTraceHelper.IDataProvider> dataProviderWeakReference;
    /**
     * Null until createErrorInfo is called. Until then setError does nothing, and once it exists
     * updatePageShowNum stops counting shows.
     */
    private transient ErrorInfo error;


    /**
     * Null or empty lists are ignored; other lists are appended after any sources already held.
     */
    public void addSources(List<UbtSourceModel> ubtSourceModels) {
        if (ubtSourceModels != null && !ubtSourceModels.isEmpty()) {
            ubtSource.addAll(ubtSourceModels);
        }
    }

    private Event() {

    }

    public void addDefaultProps(String key, String value) {
        // An empty key or value is ignored, as is an event whose properties map is null (one from
        // createEmptyEvent).
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && properties != null) {
            properties.put(key, value);
        }
    }

    public void addProperties(String key, Map<String, String> properties) {
        // Each call appends a new PropsM group, so adding the same key twice yields two groups
        // rather than a merge.
        if (properties != null && !properties.isEmpty()) {
            if (propsM == null) {
                propsM = new ArrayList<>();
            }
            propsM.add(new UploadEvent.PropsM(key, properties));
        }
    }


    /**
     * Stored on the event and, when present, on specialProperty, where "special.heatMapIndex"
     * expressions can read it.
     */
    public void addHeatMapIndex(String index) {
        if (specialProperty != null) {
            specialProperty.heatMapIndex = index;
        }
        this.heatMapIndex= index;
    }

    public void addViewIndex(String index) {
        // Only updates specialProperty.index, which parseProperties uses in place of a "position"
        // value of 0.
        if (specialProperty != null) {
            specialProperty.index = index;
        }
    }

    public TraceUtils.TraceInfo getWrapView() {
        return wrapView;
    }

    public void setPageKey(String key) {
        this.pageKey = key;
    }

    public String getPageKey() {
        return pageKey;
    }

    public boolean getIsCommonPage() {
        return isCommonPage;
    }

    public String getTriggerPage() {
        return triggerPage;
    }

    public void setTriggerPage(String triggerPage) {
        // Null and empty strings both leave the trigger page null.
        if (!TextUtils.isEmpty(triggerPage)) {
            this.triggerPage = "" + triggerPage;
        } else {
            this.triggerPage = null;
        }
    }

    public void setWrapViewData(TraceUtils.TraceInfo wrapView) {
        this.wrapView = wrapView;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }
    //////////////////////////////////////// createEvent series ///////////////////////////////////////////////////


    public static Event createPageEvent(String pageRefObjStr, Bundle dataObj, String pageId, String pageTitle, String pageLoadId,
                                        SpecialProperty specialProperty, int eventType, long seq, int dType) {
        // A clientTime of 0 makes the constructor use server time. createExposureEvent then builds
        // an Exposure for dType 0 or a Departure otherwise, which selects the show or leave branch
        // later.
        Event event = new Event(0, pageRefObjStr, dataObj, null,
                pageId, pageTitle,
                pageLoadId, null, null, null, specialProperty, eventType, seq);
        event.createExposureEvent(dType);
        return event;
    }

    public static Event createViewEvent(long clientTime, String pageId, String viewId, String pageTitle, String pageLoadId, Object data,
                                        SpecialProperty specialProperty, int eventType, long seq) {
        // A clientTime of 0 or less falls back to server time. For type 0 or 2, the constructor
        // also captures the current page name and data.
        return new Event(clientTime, null, null, null,
                pageId, pageTitle,
                pageLoadId, viewId, null, data, specialProperty, eventType, seq);
    }

    public static Event createScrollEvent(String pageId, String viewId, String pageTitle, String pageLoadId, String scrollObjValue, Object data,
                                          SpecialProperty specialProperty, int eventType, long seq) {
        // scrollObjValue goes into scrollViewId, which findScrollEventConfig requires to be
        // non-empty together with pageId.
        return new Event(0, null, null, null,
                pageId, pageTitle,
                pageLoadId, viewId, scrollObjValue, data, specialProperty, eventType, seq);
    }


    public static Event createDialogExposureEvent(Object dialogObj,  String dialogName
            , int eventType, long seq) {
        // Only the dialog object and its name are set. Page fields stay null, and the dialog name
        // is later matched against DialogView.path.
        Event newEvent = new Event(0, null, null, null,
                null, null,
                null, null, null, null, null, eventType, seq);
        newEvent.dialogData = dialogObj;
        newEvent.dialogId = dialogName;
        return newEvent;
    }

    public static Event createDialogTraceEvent(String dialogName, String viewId, Object data,
                                               SpecialProperty specialProperty, int eventType, long seq) {
        Event newEvent = new Event(0, null, null, null,
                null, null,
                null, viewId, null, data, specialProperty, eventType, seq);
        newEvent.dialogId = dialogName;
        return newEvent;
    }

    /**
     * Every field keeps its default: properties and specialProperty are null and eventType is 0.
     */
    public static Event createEmptyEvent() {
        return new Event();
    }

    /**
     * All factory methods except createEmptyEvent go through here. It stamps clientTime and
     * cpuTime, guarantees non-null properties and specialProperty, and then captures page data for
     * trace and scroll events.
     */
    private Event(long clientTime, String pageRefObjStr, Bundle dataObj, String pageName, String pageId, String pageTitle,
                  String appendPageId, String viewId, String scrollObjValue, Object data,
                  SpecialProperty specialProperty, int eventType, long seq) {
        this.pageObjStringValue = pageRefObjStr;
        this.pageDataObj = dataObj;
        this.pageName = pageName;
        this.pageId = pageId;
        this.pageTitle = pageTitle;
        this.appendPageId = appendPageId;
        this.viewId = viewId;
        this.scrollViewId = scrollObjValue;
        this.data = data;
        this.eventType = eventType;
        this.properties = new HashMap<>();//进行初始化防止出现，直接插入的时候提示NULL
        this.clientTime = clientTime;
        // A zero or negative time means the caller has none, so server-synchronised time is used
        // instead.
        if (clientTime <= 0) {
            this.clientTime = ServerTimeSync.getServerTime();
        }
        this.cpuTime = SystemClock.elapsedRealtime();
        this.attrs = null;
        this.seq = seq;
        // A fresh SpecialProperty keeps later "special" lookups and index writes from failing on
        // null.
        if (specialProperty == null) {
            this.specialProperty = new SpecialProperty();
        } else {
            this.specialProperty = specialProperty;
        }

        // Copied first. The value is kept when attributes are parsed later, because
        // parseTraceProperties fills this same map for the event's own attrs.
        if (this.specialProperty.exploreType != null && eventType == EVENT_TYPE_SCROLL_EVENT) {
            properties.put("exploreType", this.specialProperty.exploreType);
        }
        //对入参进行修改
        if (data instanceof String) {
            Map<String, String> data1 = new HashMap<>();
            data1.put("property", (String) data);
            this.data = data1;
        }
        initPageData();
    }

    private void initPageData() {
        // Only trace and scroll events capture these values, so they keep the page that was
        // current when the event was created. Each value falls back to currPageEvent when the
        // event has none of its own.
        if (eventType == EVENT_TYPE_TRACE_EVENT || eventType == EVENT_TYPE_SCROLL_EVENT) {
            currPage = getCurrPageStr();
            pageDataObj = getCurrPageDataObj();
            pageAppendData = getCurrPageAppendDataObj();
        }
    }

    ///////////////////////////// static properties ///////////////////////////
    public static class PageStayTime {
        public String pageId;
        public long startTime;

        public PageStayTime(String pageId, long startTime) {
            this.pageId = pageId;
            this.startTime = startTime;
        }
    }


    /**
     * Pair of a module name and value. Only moduleValue is read here, and an empty value counts as
     * absent.
     */
    public static class SrcModule {
        public String moduleName;
        public String moduleValue;

        public SrcModule(String moduleName, String moduleValue) {
            this.moduleName = moduleName;
            this.moduleValue = moduleValue;
        }
    }

    ///////////////////////////// make public properties ///////////////////////////
    /**
     * 检查该事件是否已被标记为无效
     *
     * @return 是否无效
     */
    public boolean isInvalid() {
        return invalid;
    }

    //////////////////////////////////  解决Event内部问题  ////////////////////////////////////////////////////

    public void findViewTraceConfigAndPackData(ConfigDataModel configData) throws Exception {
        // The view config lookup also rewrites pageName, pageId and viewId. Attributes are parsed
        // only when a configuration matched.
        clearSrcModule();
        ConfigModel.TrackEvent trackEvent = findViewTraceConfig(configData);
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    public ConfigModel.TrackEvent findViewTraceConfig(ConfigDataModel configData) {
        // The lookup fills matchState with the page and view keys it used, and these are copied
        // onto the event below.
        PageModelCache.MatchState matchState = new PageModelCache.MatchState();
        ConfigModel.TrackEvent trackEvent = ConfigDataModel.trackEventConfigs.getModelWithState(
                wrapView, specialProperty, matchState);

        //记录log
        TraceLogger.logDebug("FindConfig", "寻找配置项：\n" + (
                trackEvent == null ?
                        "没有找到相关的配置项 viewid: " + viewId
                        : trackEvent.toString()));

        // Assigned from matchState even when nothing matched, so a failed lookup can still change
        // these fields. The assignment takes pageName from matchState.pageId, pageId from
        // matchState.pageKey and viewId from matchState.lookupKey.
        pageName = matchState.pageId;
        pageId = matchState.pageKey;
        viewId = matchState.lookupKey;
        // Only a non-empty matched page becomes the trigger page; otherwise the earlier value
        // remains.
        if (!TextUtils.isEmpty(pageName)) {
            setTriggerPage(pageName);
        }
        return trackEvent;
    }


    //////////////////////////////////  解决ScrollEvent内部问题  ////////////////////////////////////////////////////

    public void findAndParseScrollEvent() throws Exception {
        // A missing scroll configuration leaves the event unparsed without raising an error.
        ConfigModel.TrackEvent trackEvent = findScrollEventConfig();
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    public ConfigModel.TrackEvent findScrollEventConfig() throws Exception {
        ConfigModel.TrackEvent trackEvent = null;
        // Scroll configurations are looked up only when both the scroll view id and the page id
        // are non-empty; otherwise the result is null.
        if (!TextUtils.isEmpty(scrollViewId) && !TextUtils.isEmpty(pageId)) {
            trackEvent = ConfigDataModel.pageScrollConfigs.getModel(wrapView, specialProperty);
        }
        return trackEvent;
    }


    /**
     * Copies the configuration identity, resolves the current page, then evaluates attrs and
     * resource groups. checkCurrPageEvent runs before the attributes so that "special.currPage"
     * expressions see the current page.
     */
    public void parseViewTraceData(ConfigModel.TrackEvent trackEvent) {
        this.attrs = trackEvent.attrs;
        this.trackEvent = new ConfigModel.TrackEvent();
        this.metaId = trackEvent.metaId;
        partCloneTraceEvent(trackEvent, this.trackEvent);
        checkCurrPageEvent(); //首先检查该事件此时所在的页面
        if (attrs != null && attrs.size() > 0) {
            // The returned map is this.properties itself, because the argument is this.attrs, so
            // earlier entries such as exploreType survive.
            properties = (HashMap) parseTraceProperties(attrs);
        }
        // Without groups of its own, the event reuses the groups that the last parseGSrc call
        // published statically.
        if (trackEvent.greses != null) {
            parseGSrc(true, trackEvent.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * Runs exactly the same steps as parseViewTraceData, including the static group fallback.
     */
    public void parseViewTraceDataForCheck(ConfigModel.TrackEvent trackEvent) {
        this.attrs = trackEvent.attrs;
        this.trackEvent = new ConfigModel.TrackEvent();
        this.metaId = trackEvent.metaId;
        partCloneTraceEvent(trackEvent, this.trackEvent);
        checkCurrPageEvent(); //首先检查该事件此时所在的页面
        if (attrs != null && attrs.size() > 0) {
            properties = (HashMap) parseTraceProperties(attrs);
        }
        if (trackEvent.greses != null) {
            parseGSrc(true, trackEvent.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    private void createExposureEvent(int dType) {
        // dType 0 means page show and anything else means page leave. The stored eventType is what
        // findPageConfig and parsePageTraceData branch on.
        if (dType == 0) {
            exposureEvent = new ConfigModel.Exposure();
        } else {
            exposureEvent = new ConfigModel.Departure();
        }
        exposureEvent.eventType = dType;
    }

    /**
     * Copies only the identity fields; attrs and greses are handled separately by the caller.
     */
    private void partCloneTraceEvent(ConfigModel.TrackEvent trackEvent, ConfigModel.TrackEvent target) {
        target.desc = trackEvent.desc;
        target.name = trackEvent.name;
        target.type = trackEvent.type;
        target.viewId = trackEvent.viewId;
        target.dataId = trackEvent.dataId;
        target.metaId = trackEvent.metaId;
    }

    private void partCloneExposureEvent(ConfigModel.ExposureEvent exposureEvent, ConfigModel.ExposureEvent target) {
        target.name = exposureEvent.name;
        target.eventType = exposureEvent.eventType;
        target.desc = exposureEvent.desc;
    }

    ///////////////////////////////////////// deal with pageEvent /////////////////////////////////
    public boolean findPageEventConfigAndParseValue(ConfigDataModel config) throws Exception {
        // Returns true when a page configuration matched, even if parsing then defers on missing
        // data or marks the event invalid.
        ConfigModel.ExposureEvent configEvent = findPageConfig(config);
        if (configEvent != null) {
            parsePageTraceData(configEvent);
            return true;
        }
        return false;
    }

    public ConfigModel.ExposureEvent findPageConfig(ConfigDataModel configData) {
        // Without any page configuration there is nothing to match, and the event keeps its fields
        // unchanged.
        if (!ConfigDataModel.hasPageConfig()) { //配置为空时直接返回
            return null;
        }
        if (specialProperty != null) {
            // Records the tracker's previous page so that "special.lastPage" expressions can read
            // it.
            specialProperty.lastPage = PageTracker.getPreviousPageName();
        }
        ConfigModel pageConfigModel = null;
        // A title-specific match is tried first; pageId is reassigned only when it succeeds.
        if (!TextUtils.isEmpty(pageTitle)) {
            pageConfigModel = ConfigDataModel.getPageConfigModel(pageId, pageTitle, wrapView);
            if (pageConfigModel != null) {
                pageId = TraceUtils.coalesce(pageId, pageTitle);
            }
        }
        if (pageConfigModel == null) {
            // Otherwise the match is tried by page id alone, with any suffix after the first colon
            // removed; for example "Home:42" becomes "Home".
            if (!TextUtils.isEmpty(pageId) && pageId.contains(":")) {
                pageId = pageId.split(":")[0];
            }
            pageConfigModel = ConfigDataModel.getPageConfigModel(pageId, null, wrapView);
        }
        if (pageConfigModel == null) {
            return null;
        }
        ConfigModel.ExposureEvent pageConfig = null;
        // Show events take the page's exposure configuration and leave events its departure
        // configuration; either may be null, which yields null.
        if (exposureEvent.eventType == 0) {
            pageConfig = pageConfigModel.exposureEvent;
        } else {
            pageConfig = pageConfigModel.departureEvent;
        }
        // isCommon must equal exactly 1 to mark a common page. The page name is taken from the
        // configuration even when the chosen event configuration is null.
        isCommonPage = pageConfigModel.isCommon == 1 ? true : false;
        this.pageName = pageConfigModel.pageName;
        //记录log
        TraceLogger.logDebug("FindConfig", "寻找页面：\n" + (
                pageConfig == null ?
                        "没有找到相关的配置项 pageId: " + pageId
                        : pageConfig.toString()));
        return pageConfig;
    }

    /**
     * Second pass for a page event that parsePageTraceData deferred because its data provider had
     * no data. It retries the provider once and evaluates the attributes whatever that retry
     * returns.
     */
    public void parseWaitingPageEvent(ConfigModel.ExposureEvent pageTraceEvent) {
        if (pageTraceEvent == null) {
            return;
        }
        this.attrs = pageTraceEvent.attrs;
        exposureEvent.name = pageTraceEvent.name;
        exposureEvent.dataId = pageTraceEvent.dataId;
        exposureEvent.desc = pageTraceEvent.desc;
        metaId = pageTraceEvent.metaId;
        exposureEvent.metaId = pageTraceEvent.metaId;
        if (attrs != null && attrs.size() > 0) {
            // Only fills currPage when nothing set it earlier, so a value from checkCurrPageEvent
            // or checkPrePageLeftEvent is kept.
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }

            AutoTraceHelper.IDataProvider provider = getDataProvider();
            if (pageAppendData == null && provider != null) {
                pageAppendData = provider.getData();
            }
            // Cleared before parsing, so the event is not deferred a second time even when the
            // provider still returns null.
            exposureEvent.setNeedWaiting(false);
            properties = (HashMap) parsePageProperties(attrs);
        }

        if (pageTraceEvent.greses != null) {
            parseGSrc(false, pageTraceEvent.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }


    /**
     * Redoes the page bookkeeping without looking up configuration or touching currPageEvent or
     * the previous page. Shows update the stay-time start and show count; leaves compute the stay
     * time and pop the stack.
     */
    public void parsePageTraceData() {
        if (exposureEvent.eventType == 0) {
            // Show path: records the start time, counts the show and copies the count into
            // properties. The count rises only if this page object already has a PageShowInfo and
            // no ErrorInfo exists.
            savePageShowEventForStayTime();
            updatePageShowNum();
            checkPageShowNum();
            if (properties != null && specialProperty != null && !TextUtils.isEmpty(specialProperty.pageShowNum)) {
                properties.put("pageShowNum", specialProperty.pageShowNum);
            }
        } else {
            // Leave path: the stay time is stored as durationTime in seconds. For example, a show
            // at elapsed 5000 ms and a leave at 7300 ms gives "3".
            specialProperty.currPage = pageName;
            long stayTime = checkPageStayTime();
            if (properties != null) {
                properties.put("durationTime", "" + stayTime);
            }
            // The page leaves the show stack even when the stay time is zero, so a discarded event
            // still updates navigation state.
            popByPageObjString(pageObjStringValue);
            if (stayTime <= 0) { //这类数据直接抛弃
                invalid = true;
                return;
            }
        }
        if (specialProperty.currPage == null) {
            specialProperty.currPage = pageName;
        }

        if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * Applies a page configuration and updates all shared page state: current page, source module,
     * stay-time start, previous page, show count and show stack. It may stop early and mark the
     * event as waiting for provider data.
     */
    public void parsePageTraceData(ConfigModel.ExposureEvent pageEventConfig) {
        if (pageEventConfig == null) {
            return;
        }
        this.attrs = pageEventConfig.attrs;
        exposureEvent.name = pageEventConfig.name;
        exposureEvent.dataId = pageEventConfig.dataId;
        exposureEvent.desc = pageEventConfig.desc;
        metaId = pageEventConfig.metaId;
        exposureEvent.metaId = pageEventConfig.metaId;
        if (exposureEvent.eventType == 0) {
            // Becomes the current page first, so later view events resolve their current page,
            // Bundle and appended data from this event.
            currPageEvent = new CachePageEvent(clientTime, this);
            externalCurrPage = null;
            checkSrcModule();
            savePageShowEventForStayTime();
            // Resolves the previous page from the stack top before this page is pushed, so the top
            // is still the page shown before. This also creates the PageShowInfo, so a first show
            // counts from 0 to 1.
            checkPrePageLeftEvent(getTopPage());
            updatePageShowNum();
            checkPageShowNum();
            // Pushed last, with this event's clientTime as the show time, which is later reused if
            // this page becomes current again.
            putPageShow(new PageShowStack(pageObjStringValue, pageName, pageId, PageShowStack.PageState.PAGE_SHOWING, clientTime));
            checkCurrPageEvent();
        } else {
            specialProperty.currPage = pageName;
            // Removing the start time means a second leave for the same show yields 0 and is
            // discarded as invalid.
            long stayTime = checkPageStayTime();
            popByPageObjString(pageObjStringValue);
            if (stayTime <= 0) { //这类数据直接抛弃
                invalid = true;
                return;
            }

            // If the page leaving was the current page, the new stack top becomes current again,
            // rebuilt as a minimal event with its name, class name and original show time.
            if (currPageEvent != null && currPageEvent.pageEvent != null
                    && TextUtils.equals(currPageEvent.pageEvent.pageObjStringValue, pageObjStringValue)) {
                PageShowStack pageShowInfo = getTopPage();
                if (pageShowInfo != null) {
                    Event pageEvent = new Event();
                    pageEvent.pageObjStringValue = pageShowInfo.pageObjStringValue;
                    pageEvent.pageName = pageShowInfo.pageName;
                    pageEvent.pageId = pageShowInfo.pageClassName;
                    currPageEvent = new CachePageEvent(pageShowInfo.showTime, pageEvent);
                }
            }
        }
        if (attrs != null && attrs.size() > 0) {
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }
            // A provider that exists but returns null defers the event. It returns before
            // properties and groups are filled, and parseWaitingPageEvent completes it later.
            AutoTraceHelper.IDataProvider provider = getDataProvider();
            if (pageAppendData == null && provider != null) {
                pageAppendData = provider.getData();
                if (pageAppendData == null) {
                    exposureEvent.setNeedWaiting(true);
                    return;
                }
                exposureEvent.setNeedWaiting(false);
            } else {
                exposureEvent.setNeedWaiting(false);
            }
            properties = (HashMap) parsePageProperties(attrs);
        }

        if (pageEventConfig.greses != null) {
            parseGSrc(false, pageEventConfig.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    ///////////////////////////////////////// deal with scrollDepthEvent /////////////////////////////////
    public boolean findAndParseScrollDepthsEvent() {
        // Matches on the view tree and special properties. On a match it copies the identity into
        // metaId, dataId and serviceId (from the config name) and parses into the event's own
        // properties map.
        ConfigModel.ScrollDepths scrollDepths = null;
        scrollDepths = ConfigDataModel.scrollDepthConfigs.getModel(wrapView, specialProperty);
        if (scrollDepths == null) {
            return false;
        }
        this.metaId = scrollDepths.metaId;
        this.dataId = scrollDepths.dataId;
        this.serviceId = scrollDepths.name;

        ////////////////////////////////////////////////
        this.attrs = scrollDepths.attrs;
        properties = (HashMap) parseTraceProperties(attrs);
        return true;
    }
    /**
     * Performs the same steps as findAndParseScrollDepthsEvent but returns the matched
     * configuration, or null when nothing matched.
     */
    public ConfigModel.ScrollDepths findAndParseScrollDepthsConfig() {
        ConfigModel.ScrollDepths scrollDepths = null;
        scrollDepths = ConfigDataModel.scrollDepthConfigs.getModel(wrapView, specialProperty);
        if (scrollDepths == null) {
            return null;
        }
        this.metaId = scrollDepths.metaId;
        this.dataId = scrollDepths.dataId;
        this.serviceId = scrollDepths.name;

        ////////////////////////////////////////////////
        this.attrs = scrollDepths.attrs;
        properties = (HashMap) parseTraceProperties(attrs);
        return scrollDepths;
    }

    ///////////////////////////////////////// deal with dialogTraceEvent /////////////////////////////////
    public void findAndParseDialogTraceEvent(ConfigDataModel configData) {
        // A dialog click is parsed only when both the dialog name and the view id match an entry.
        ConfigModel.TrackEvent trackEvent = findDialogTrace(configData);
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    private ConfigModel.TrackEvent findDialogTrace(ConfigDataModel config) {
        // Dialogs are scanned in order. The first one whose path equals dialogId but has no track
        // events ends the search with null, and later dialogs are not checked.
        if (config.dialogs == null || config.dialogs.size() == 0) {
            return null;
        }
        ConfigModel.TrackEvent targetEvent = null;
        for (ConfigModel.DialogView dialogView : config.dialogs) {
            if (dialogView.path.equals(dialogId)) {
                if (dialogView.trackEvens == null) {
                    return null;
                } else {
                    for (ConfigModel.TrackEvent trackEvent : dialogView.trackEvens) {
                        if (trackEvent.viewId.equals(this.viewId)) {
                            targetEvent = trackEvent;
                            return targetEvent;
                        }
                    }
                }
            }
        }
        return null;
    }

    ///////////////////////////////////////// deal with dialogViewEvent /////////////////////////////////
    public void findAndParseDialogViewEvent(ConfigDataModel configData) {
        // The first dialog whose path matches and whose exposure configuration is non-null is
        // used; matching dialogs without one are skipped. Attributes are parsed only when the
        // exposure defines some.
        if (configData.dialogs != null && configData.dialogs.size() != 0) {
            for (ConfigModel.DialogView dialogView : configData.dialogs) {
                if (dialogView.path.equals(dialogId)) {
                    //要求配置项不为空进行add
                    if (dialogView.dialogExposure != null) {
                        ConfigModel.DialogExposure dialogExposure = new ConfigModel.DialogExposure();

                        dialogExposure.dataId = dialogView.dialogExposure.dataId;
                        dialogExposure.metaId = dialogView.dialogExposure.metaId;
                        dialogExposure.name = dialogView.dialogExposure.name;

                        this.metaId = dialogExposure.metaId;

                        this.dialogExposure = dialogExposure;

                        if (dialogView.dialogExposure.exposureAttrs != null
                                && dialogView.dialogExposure.exposureAttrs.size() > 0) {
                            checkCurrPageEvent(); //首先检查该事件此时所在的页面
                            this.attrs = dialogView.dialogExposure.exposureAttrs;
                            properties = (HashMap) parseTraceProperties(attrs);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * For the event's own attrs the result is the event's own properties map when present, so
     * parsing mutates it in place; other attribute lists get a fresh map. A
     * DataWrap payload supplies the list index for "datas.data.index" expressions and the real
     * data.
     */
    private Map<String, String> parseTraceProperties(List<ConfigModel.Attr> attributes) {
        // For group attrs this gives a fresh map, so group properties never mix into the event's
        // main properties.
        Map<String, String> tprops = attributes == attrs ? properties : null;
        if (tprops == null) {
            tprops = new HashMap<>();
        }
        if (attributes != null && !attributes.isEmpty()) {
            int index = -1;
            Object source = data;
            if (data instanceof AutoTraceHelper.DataWrap) {
                index = ((AutoTraceHelper.DataWrap) data).getIndex();
                source = ((AutoTraceHelper.DataWrap) data).getData();
            }
            // parseProperties iterates this.attrs, so the list is swapped in and restored in
            // finally, even when parsing throws.
            List<ConfigModel.Attr> eventAttrs = attrs;
            attrs = attributes;
            try {
                parseProperties(source, index, tprops);
            } finally {
                attrs = eventAttrs;
            }
        }
        return tprops;
    }

    /**
     * Evaluates page-side expressions only: fixed values, "special" fields and pageData or
     * appended-data paths. Each attribute is guarded on its own, so one failure records an error
     * code (2 for a missing field, 3 otherwise) and parsing continues.
     */
    private Map<String, String> parsePageProperties(List<ConfigModel.Attr> attributes) {
        Map<String, String> tprops = new HashMap<>();
        for (ConfigModel.Attr attr : attributes) {
            String type = attr.type;
            String name = attr.name;
            String express = attr.express;
            try {
                if (VALUE_TYPE_FINAL_ATTR_VALUE.equals(type)) {
                    getFinalAttValue(attr, tprops);
                    continue;
                } else {
                    // A "source:" prefix is dropped; for example "page:pageData.title" is
                    // evaluated as "pageData.title".
                    if (express.contains(":")) {
                        String[] pieces = express.split(":");
                        String sourceType = pieces[0];
                        express = pieces[1];
                    }
                    if (express.startsWith(DATA_TYPE_SPECIAL)) {
                        parseSpecialValue(express, name, tprops, error);
                    } else {
                        parsePageData(pageDataObj, express, name, tprops, error);
                    }
                }

            } catch (Exception e) {
                TraceUtils.logError(e);
                if (e instanceof NoSuchFieldException) {
                    setError(name, 2);
                } else {
                    setError(name, 3);
                }
            }
        }
        return tprops;
    }

    /**
     * 固定值类型的attr，直接使用express作为值
     *
     * @param attr     attr info
     * @param proMaps  存放结果的属性表
     * @throws Exception
     */
    private void getFinalAttValue(ConfigModel.Attr attr, Map<String, String> proMaps) throws Exception {
        proMaps.put(attr.name, attr.express);
    }

    /**
     * A null value records error code 0 and yields null, which callers still store under the key.
     * Other values become String.valueOf(obj).
     */
    private String checkValueType(Object obj, String name, ErrorInfo error) {
        try {
            if (obj == null) {
                setError(name, 0);
                return null;
            }
            return String.valueOf(obj);
        } catch (Exception e) {
            setError(name, 1);
        }
        return "errorValue";
    }

    /**
     * Reads a SpecialProperty field by reflection. "special.pageShowNum" reads that field;
     * "special.extras.k" reads field extras and, if it is a Map, the entry "k". Segments after the
     * second are ignored. A null field records error code 0 but stores nothing.
     */
    private void parseSpecialValue(String express, String name, Map<String, String> props, ErrorInfo error) throws NoSuchFieldException, IllegalAccessException {
        //通过反射读取SpecialProperty中的字段
        // exp:special.xxx 或 special.xxx.mapKey
        String realField = express.substring(DATA_TYPE_SPECIAL.length() + 1, express.length());
        String mapKey = null;
        if (realField.contains(".")) {
            String[] splits = realField.split("\\.");
            realField = splits[0];
            mapKey = splits[1];
        }
        // getDeclaredField throws NoSuchFieldException for an unknown name; callers turn this into
        // error code 2.
        final Field declaredField = specialProperty.getClass().getDeclaredField(realField);
        declaredField.setAccessible(true);
        Object dataObj = declaredField.get(specialProperty);
        if (dataObj != null) {
            if (dataObj instanceof Map && mapKey != null) {
                dataObj = ((Map) dataObj).get(mapKey);
            }
            String valueStr = checkValueType(dataObj, name, error);
            props.put(name, valueStr);
        } else {
            checkValueType(dataObj, name, error);
        }
    }

    /**
     * Iterates this.attrs, which parseTraceProperties points at the list being parsed, so
     * resource-group attrs are evaluated on their own.
     */
    private void parseProperties(Object data, int dataIndex, Map<String, String> tprops) {
        // Evaluates each attribute against the payload: fixed values, source modules, "special"
        // fields, pageData paths (the dialog object first for dialog events) and "datas" paths
        // into the payload. Any exception is logged, marks an error and is reported through
        // trackParamError, and the remaining attributes are still parsed.
        for (ConfigModel.Attr attr : attrs) {
            String attrType = attr.type;
            String name = attr.name;
            String express = attr.express;
            Map errProps = new HashMap<>(3);
            String field = null;
            Object dataObj = null;
            try {
                if (VALUE_TYPE_FINAL_ATTR_VALUE.equals(attrType)) {
                    getFinalAttValue(attr, tprops);
                } else if (VALUE_TYPE_SOURCE_MODULE.equals(attrType)) {
                    if (attr == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(attr.express)) {
                        // Stored statically so that the next page show picks it up in
                        // checkSrcModule as its source module.
                        if (eventType == EVENT_TYPE_EXPOSURE_EVENT || eventType == EVENT_TYPE_TRACE_EVENT || eventType == EVENT_TYPE_DIALOG_TRACE_EVENT) {
                            saveSrcModule(attr);
                        }
                        tprops.put(attr.name, attr.express);
                    }
                } else {
                    // Keeps only the part after the first colon, as in parsePageProperties.
                    if (express.contains(":")) {
                        express = express.split(":")[1];
                    }
                    if (express.startsWith(DATA_TYPE_SPECIAL)) {
                        parseSpecialValue(express, name, tprops, error);
                    } else if (express.startsWith(DATA_TYPE_PAGE)) {
                        // Dialog events evaluate pageData paths against the dialog object when
                        // they have one, and otherwise against the page Bundle.
                        if (eventType == EVENT_TYPE_DIALOG_TRACE_EVENT ||
                                eventType == EVENT_TYPE_DIALOG_VIEW_EVENT) {
                            if (dialogData != null) {
                                parsePageData(dialogData, express, name, tprops, error);
                            } else {
                                parsePageData(pageDataObj, express, name, tprops, error);
                            }
                        } else {
                            parsePageData(pageDataObj, express, name, tprops, error);
                        }
                    } else {
                        // An expression without a dot uses the whole payload. A wrapped string
                        // yields its "property" value; any other map yields nothing; a non-map
                        // yields String.valueOf, which gives "null" for a null payload.
                        if (!express.contains(".")) {
                            if (data instanceof Map) {
                                Map _temp = (Map) data;
                                if (_temp != null && _temp.size() == 1) {
                                    Object specialValue = _temp.get("property");
                                    if (specialValue instanceof String) {
                                        tprops.put(name, String.valueOf(specialValue));
                                    }
                                }
                            } else {
                                tprops.put(name, String.valueOf(data));
                            }
                            continue;
                        }
                        // Drops the "datas." prefix; for example "datas.data.title" becomes
                        // "data.title".
                        express = express.substring(DATA_TYPE_NORMAL.length() + 1, express.length());
                        // "data.index" takes the list position supplied by a DataWrap payload.
                        // Without one the index is -1 and the path is resolved normally.
                        if (TextUtils.equals("data.index", express) && dataIndex != -1) {
                            tprops.put(name, dataIndex + "");
                            continue;
                        }
                        dataObj = data;

                        // 这里仅是普通字段的取值，不会用#的格式化
                        String[] fields = express.split("\\.");
                        int start = 0;
                        if (fields.length > 1) {
                            // A leading "data" segment steps into the payload's "data" entry or
                            // field. If the field is absent or unreadable, the walk starts from
                            // the payload itself, so "data.title" also works on a flat object.
                            if (TextUtils.equals(fields[0], "data")) {
                                try {
                                    if (dataObj instanceof Map) {
                                        dataObj = ((Map) dataObj).get("data");
                                    } else {
                                        Object filedGet = TraceUtils.getFieldValue(dataObj, "data");
                                        if (filedGet == null) {
                                            dataObj = data; //将dataObj设置为根路径
                                        } else {
                                            dataObj = filedGet;
                                        }
                                    }
                                    start = 1;
                                } catch (Exception e) {
                                    TraceUtils.logError(e);
                                    dataObj = data;
                                }
                            }
                        }
                        // Walks one segment at a time through maps, lists (by numeric index) and
                        // objects (by reflective field). A null step stops the walk without
                        // storing a value.
                        for (int i = start; i < fields.length; i++) {
                            field = fields[i];
                            Object tempObj = null;
                            if (dataObj instanceof Map) {
                                tempObj = ((Map) dataObj).get(field);
                            } else if (dataObj instanceof List) {
                                try {
                                    List sourceList = (List) dataObj;
                                    int index = Integer.parseInt(field);
                                    if (sourceList != null && !sourceList.isEmpty()) {
                                        // 列表元素直接作为下一级对象
                                        dataObj = sourceList.get(index);
                                        continue;
                                    }
                                } catch (Exception e) {
                                    TraceUtils.logError(e);
                                }
                            } else {
                                tempObj = TraceUtils.getFieldValue(dataObj, field);
                            }
                            if (tempObj == null) {
                                break;
                            }
                            if (i == fields.length - 1) {//最终的结果
                                // A "position" attribute whose index or position field reads "0"
                                // takes specialProperty.index instead; for example a field value 0
                                // with index "5" stores "5".
                                if (TextUtils.equals(name, "position") && (TextUtils.equals(field, "index") || TextUtils.equals(field, "position"))) {
                                    if (tempObj == null || TextUtils.equals(String.valueOf(tempObj), "0")) {
                                        tprops.put(name, "" + specialProperty.index);
                                        break;
                                    }
                                }
                                String valueStr = checkValueType(tempObj, name, error);
                                tprops.put(name, valueStr);
                                break;
                            } else {
                                if (tempObj != null) {
                                    dataObj = tempObj;
                                }
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                TraceUtils.logError(e);
                setError(name, 2);
                errProps.put("metaId", metaId);
                errProps.put("viewId", viewId);
                errProps.put("type", express + ": " + "no such field ");
                errProps.put("dataObj", data != null ? data.getClass().getSimpleName() : "data is null");
                errProps.put("oex", attr.express);
            } catch (IllegalAccessException e) {
                TraceUtils.logError(e);
                setError(name, 3);
                errProps.put("metaId", metaId);
                errProps.put("viewId", viewId);
                errProps.put("type", express + ": " + e.getMessage());
                errProps.put("dataObj", data != null ? data.getClass().getSimpleName() : "data is null");
                errProps.put("oex", attr.express);
            } catch (Exception e) {
                TraceUtils.logError(e);
                setError(name, 3);
                errProps.put("metaId", metaId);
                errProps.put("viewId", viewId);
                errProps.put("type", express + ": " + e.getMessage());
                errProps.put("dataObj", data != null ? data.getClass().getSimpleName() : "data is null");
                errProps.put("oex", attr.express);
            }
            // errProps is filled only in the catch blocks, so a parameter error is reported once
            // for each failing attribute and never for a successful one.
            if (errProps.size() > 0) {
                XMTraceApi.getInstance().trackParamError(errProps);
            }
        }
    }

    /**
     * Each group with attributes gets its own property map, from parseTraceProperties for view
     * events or parsePageProperties for page events. Groups without attributes are dropped. The
     * list is then published as ConfigModel.GRes.greses, which later events without groups reuse.
     */
    private void parseGSrc(boolean isViewEvent, List<ConfigModel.GRes> gResList) {
        if (gResList != null && !gResList.isEmpty()) {
            if (greses == null) {
                greses = new ArrayList<>();
            }
            for (ConfigModel.GRes gRes : gResList) {
                String groupName = gRes.name;
                if (gRes.attrs != null && gRes.attrs.size() > 0) {
                    Map<String, String> props;
                    if (isViewEvent) {
                        props = parseTraceProperties(gRes.attrs);
                    } else {
                        props = parsePageProperties(gRes.attrs);
                    }
                    ConfigModel.GRes gres = new ConfigModel.GRes();
                    gres.name = groupName;
                    gres.props = props;
                    greses.add(gres);
                }
            }
            ConfigModel.GRes.greses = greses;
        }
    }

    /**
     * Resolves a pageData or append#data path into props under key. The root is a non-empty Bundle
     * on the view tree first, then pageData, then the current page's Bundle. Appended data comes
     * first from the view tree's provider, then the event, then the current page.
     */
    private void parsePageData(Object pageData, String express, String key, Map<String, String> props, ErrorInfo error) throws Exception {
        Object dataObj = pageData;
        if (wrapView != null && wrapView.bundle != null && !wrapView.bundle.isEmpty()) {
            dataObj = wrapView.bundle;
        }
        if (dataObj == null) {
            dataObj = getCurrPageDataObj();
        }
        if (wrapView != null && wrapView.dataProvider != null && wrapView.dataProvider.getData() != null) {
            pageAppendData = wrapView.dataProvider.getData();
        }

        if (pageAppendData == null) {
            pageAppendData = getCurrPageAppendDataObj();
        }

        // Drops "pageData."; for example "pageData.album.title" becomes "album.title".
        if (express.startsWith(DATA_TYPE_PAGE)) {
            express = express.substring(DATA_TYPE_PAGE.length() + 1, express.length());
        }
        if (express.contains(".")) {
            Object tempObj = dataObj;//递归对象链
            // "append#data.x.y" walks x then y in the appended data instead of the page Bundle.
            boolean startWithPre = express.startsWith(DATA_PRE_PAGE);
            if (startWithPre) {
                express = express.substring(DATA_PRE_PAGE.length() + 1, express.length());
                tempObj = pageAppendData;
            }
            String[] fields = express.split("\\.");
            // With a Bundle root, the first segment is a Bundle key. Its slot is nulled so the
            // loop below starts from the second segment, and a single segment stores the Bundle
            // value directly.
            if (!startWithPre && tempObj instanceof Bundle) {
                Bundle bundle = (Bundle) tempObj;
                Object data = bundle.get(fields[0]);
                if (fields.length == 1) {
                    String value = checkValueType(data, fields[0], error);
                    props.put(key, value);
                    return;
                }
                tempObj = data;
                fields[0] = null;
            }
            // A missing root stores nothing and records no error.
            if (tempObj == null) {
                return;
            }
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                if (field == null) {
                    continue;
                }
                Object _tempO = getPropertyValue(tempObj, field, error);
                // A segment named "data" that reads null is skipped, so "data.title" and "title"
                // resolve the same on objects without a data field.
                if (_tempO == null && TextUtils.equals(field, "data")) {
                    // 取不到data时跳过该层，继续使用当前对象
                    continue;
                }
                // For lists and arrays, a numeric segment picks the element when it is in range;
                // otherwise the value read for the segment is kept.
                if (tempObj instanceof List) {
                    try {

                        List sourceList = (List) tempObj;
                        int index = Integer.parseInt(field);
                        if (index >= 0 && index < sourceList.size()) {
                            _tempO = sourceList.get(index);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (tempObj.getClass().isArray()) {
                    try {
                        int length = Array.getLength(tempObj);
                        int index = Integer.parseInt(field);
                        if (index >= 0 && index < length) {
                            _tempO = Array.get(tempObj, index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stops at the last segment or at the first null, storing the value. A broken path
                // therefore stores null and records error code 0.
                if (i == fields.length - 1 || _tempO == null) {
                    String valueStr = checkValueType(_tempO, key, error);
                    props.put(key, valueStr);
                    break;
                } else {
                    tempObj = _tempO;
                }
            }
        } else {
            if (dataObj != null) {
                if (dataObj instanceof Bundle) {
                    Bundle bundle = (Bundle) dataObj;
                    Object data = bundle.get(express);
                    String value = checkValueType(data, key, error);
                    // A null Bundle value records error 0 in checkValueType; a key that is
                    // entirely absent also records error 2.
                    if (data == null && !(bundle.keySet().contains(express))) {
                        setError(key, 2);
                    }
                    props.put(key, value);
                } else {
                    Object value = getPropertyValue(dataObj, express, error);
                    String valueStr = checkValueType(value, key, error);
                    props.put(key, valueStr);
                }
            } else {
                // With no page object at all, a plain key is looked up in appended data that is a
                // Map, and null values are not stored.
                if (pageAppendData instanceof Map) {
                    Object data = ((Map) pageAppendData).get(express);
                    if (data != null) {
                        props.put(key, String.valueOf(data));
                    }
                }
            }
        }
    }

    /**
     * Reads one path segment from a map or object. A segment such as "items[2]" reads list or
     * array field items at index 2. An out-of-range index falls back to element 0, and an empty
     * collection yields null.
     */
    private Object getPropertyValue(Object dataObj, String field, ErrorInfo error) throws Exception {
        //带下标的field
        String subIndex = null;
        if (field.endsWith("]")) {
            subIndex = field.substring(field.indexOf("[") + 1, field.indexOf("]"));
            field = field.substring(0, field.indexOf("["));
        }
        Object value = null;
        Field declaredField = null;
        // The bracket form applies only to non-negative digit indexes; "items[x]" falls through
        // and is looked up with its whole text.
        if (subIndex != null && TextUtils.isDigitsOnly(subIndex)) {
            int index = Integer.valueOf(subIndex);
            declaredField = getPropertyFiled(dataObj, field);
            declaredField.setAccessible(true);
            Object listObj = declaredField.get(dataObj);
            if (listObj instanceof List) {
                if (index >= 0 && index < ((List) listObj).size()) {
                    value = ((List) listObj).get(index);
                } else if (((List) listObj).size() > 0) {
                    value = ((List) listObj).get(0);
                }
            } else if (listObj.getClass().isArray()) {
                if (index >= 0 && index < Array.getLength(listObj)) {
                    value = Array.get(listObj, index);
                } else if (Array.getLength(listObj) > 0) {
                    value = Array.get(listObj, 0);
                }
            }
            return value;
        }
        if (dataObj instanceof Map) {
            value = ((Map) dataObj).get(field);
        } else {
            declaredField = getPropertyFiled(dataObj, field);
            if (declaredField != null) {
                declaredField.setAccessible(true);
                value = declaredField.get(dataObj);
            } else {
                TraceLogger.logError("event", "getPropertyValue field==null : " + field);
            }
        }

        return value;
    }

    /**
     * Looks for the declared field on the object's class and then up its superclasses, returning
     * null when no class declares it.
     */
    private Field getPropertyFiled(Object dataObj, String field) {
        Field declaredField = null;
        Class class1;
        try {
            class1 = dataObj.getClass();
            declaredField = class1.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            // 在父类中继续查找
            class1 = dataObj.getClass();
            while (class1.getSuperclass() != null) {
                try {
                    declaredField = class1.getSuperclass().getDeclaredField(field);
                    break;
                } catch (Exception ex) {
                    class1 = class1.getSuperclass();
                }
            }
        }
        return declaredField;
    }

    /**
     * Gives the previous page for a page named currDataPageName. If another page id without a
     * colon is current, that page's name is returned. With a colon id, an empty key returns the
     * current page name. Otherwise the last resolved prePageStr is returned.
     */
    public static String getPrePageStr(String currDataPageName, String key) {
        if (currPageEvent != null && currPageEvent.pageEvent != null && currPageEvent.pageEvent.pageId != null) {
            if (currPageEvent.pageEvent.pageId.contains(":")) {
                if (TextUtils.isEmpty(key)) {
                    return currPageEvent.pageEvent.pageName;
                } else {
                    if (currPageEvent.pageEvent.pageId.equals(currDataPageName + key)) {
                        return prePageStr;
                    }
                }
            } else {
                if (!currPageEvent.pageEvent.pageId.equals(currDataPageName)) {
                    return currPageEvent.pageEvent.pageName;
                }
            }
        }
        return prePageStr;
    }

    /**
     * Consumed by the next page show that has no explicit or remembered previous page.
     */
    public static void setExternalPrePageStr(String prePageStr) {
        externalPrePageStr = prePageStr;
    }

    /**
     * Null until a page show has been parsed.
     */
    public static String getCurrPageStr() {
        String pageStr = null;
        if (currPageEvent != null && currPageEvent.pageEvent != null) {
            pageStr = currPageEvent.pageEvent.pageName;
        }
        return pageStr;
    }

    /**
     * The stay time is stored in specialProperty as whole seconds, so "special.pageStayTime"
     * expressions can read it.
     */
    private long checkPageStayTime() {
        long stayTime = computePageStayTime(pageObjStringValue, cpuTime);
        specialProperty.pageStayTime = String.valueOf(stayTime);
        TraceLogger.logDebug("Event", "页面停留时间： " + pageObjStringValue + "  " + stayTime);
        return stayTime;
    }

    /**
     * A pending module is bound to this page id and consumed. Without one, a module bound on an
     * earlier show of the same page id is reused.
     */
    private void checkSrcModule() {
        if (srcModule != null && !TextUtils.isEmpty(srcModule.moduleValue)) {
            specialProperty.srcModule = srcModule.moduleValue;
            sSrcModuleMap.put(pageId, srcModule);
            srcModule = null;
        } else {
            SrcModule srcModule = sSrcModuleMap.get(pageId);
            if (srcModule != null && !TextUtils.isEmpty(srcModule.moduleValue)) {
                specialProperty.srcModule = srcModule.moduleValue;
            }
        }

    }

    public static void clearSrcModule() {
    }

    /**
     * Reading consumes the pending module, so a second call returns null.
     */
    public static String getSrcModuleStr() {
        String str = null;
        if (srcModule != null) {
            str = srcModule.moduleValue;
            srcModule = null;
        }
        return str;
    }

    /**
     * Null clears the pending module; any other value replaces it.
     */
    public static void setSrcModuleStr(String str) {
        if(str == null) {
            srcModule = null;
        } else {
            srcModule = new SrcModule("srcModule", str);
        }
    }

    public static CachePageEvent getPrePageLeftEvent() {
        return null;
    }

    public static boolean prePageIsNull() {
        return false;
    }

    /**
     * Each show overwrites the start time for its page object, so the stay time runs from the
     * latest show.
     */
    private void savePageShowEventForStayTime() {
        if (!TextUtils.isEmpty(pageObjStringValue)) {
            sPageStayTimeMap.put(pageObjStringValue, cpuTime);
        }
    }

    /**
     * Pairs the current page event with a time. parsePageTraceData stores the show time here,
     * either the event's clientTime or the restored page's show time.
     */
    public static class CachePageEvent {
        public Event getPageEvent() {
            return pageEvent;
        }

        private long leftTime;
        public Event pageEvent;

        public CachePageEvent(long leftTime, Event pageEvent) {
            this.leftTime = leftTime;
            this.pageEvent = pageEvent;
        }
    }

    /**
     * When another page, by name, is current, backdates the event to 1 ms before that page's event
     * so it sorts before it.
     */
    private void checkAndHandleIfPageShowAheadOfLastPageExit(Event event) {
        if (currPageEvent != null && currPageEvent.pageEvent != null
                && !currPageEvent.pageEvent.pageName.equals(event.pageName)) {
            event.clientTime = currPageEvent.pageEvent.clientTime - 1;
        }
    }

    /**
     * The current page comes from the event's own snapshot, then the latest page show, then its
     * own pageName, then the external value. If all are null, the existing value is kept.
     */
    private void checkCurrPageEvent() {
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else {
            if (currPageEvent != null && currPageEvent.pageEvent != null) {
                specialProperty.currPage = currPageEvent.pageEvent.pageName;
            } else {//没有当前页面事件时，使用pageName
                if (pageName != null) {
                    specialProperty.currPage = pageName;
                } else {
                    if (externalCurrPage != null) {
                        specialProperty.currPage = externalCurrPage;
                    }
                }
            }
        }
    }

    /**
     * Resolves the previous page of a show event. Order: the explicit prePage, then the previous
     * page remembered for this page object, then the one-shot external value, then the name of the
     * stack top passed in. Only the last of these is remembered for later shows.
     */
    private void checkPrePageLeftEvent(PageShowStack pageShowInfo) {
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else {
            specialProperty.currPage = pageName;
        }
        PageShowInfo showInfo = null;
        if (!TextUtils.isEmpty(pageObjStringValue)) {
            showInfo = pageShowInfoMap.get(pageObjStringValue);
        }
        if (showInfo == null) {
            // Created with count 0 on the first show so that updatePageShowNum can count it.
            // Without a page object string it is used only for this call.
            showInfo = new PageShowInfo(null, 0);
            if (!TextUtils.isEmpty(pageObjStringValue)) {
                pageShowInfoMap.put(pageObjStringValue, showInfo);
            }
        }
        if (prePage != null) {
            specialProperty.prePage = prePage;
            prePageStr = prePage;
        } else {
            if (showInfo.getPrePage() != null) {
                specialProperty.prePage = showInfo.getPrePage();
            } else {
                if (!TextUtils.isEmpty(externalPrePageStr)) {
                    specialProperty.prePage = externalPrePageStr;
                    prePageStr = externalPrePageStr;
                    externalPrePageStr = null;
                } else {
                    if (pageShowInfo != null) {
                        specialProperty.prePage = pageShowInfo.getPageName();
                        showInfo.setPrePage(specialProperty.prePage);
                    }
                }
            }
        }
        // Always stored, so a show that resolves no previous page resets prePageStr to null.
        prePageStr = specialProperty.prePage;
    }

    /**
     * The event's own Bundle wins; otherwise the current page event's Bundle is used, or null when
     * no page was shown.
     */
    private Bundle getCurrPageDataObj() {
        if (pageDataObj != null) {
            return pageDataObj;
        }
        if (currPageEvent != null && currPageEvent.pageEvent != null) {
            return currPageEvent.pageEvent.pageDataObj;
        }
        return null;
    }

    private Object getCurrPageAppendDataObj() {
        if (pageAppendData != null) {
            return pageAppendData;
        }
        if (currPageEvent != null && currPageEvent.pageEvent != null) {
            return currPageEvent.pageEvent.pageAppendData;
        }
        return null;
    }

    /**
     * An empty name is ignored. Otherwise it becomes the pending module, which the next page show
     * binds in checkSrcModule.
     */
    public static void saveCurrModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        srcModule = new SrcModule("currModule", moduleName);
    }

    private static void saveSrcModule(ConfigModel.Attr attr) {
        srcModule = new SrcModule(attr.name, attr.express);
    }

    public static void removeSrcModule(String pageClassName) {
        sSrcModuleMap.remove(pageClassName);
    }

    /**
     * Copies the stored count only when this page object has been seen; otherwise pageShowNum
     * keeps its previous value.
     */
    private void checkPageShowNum() {
        if (TextUtils.isEmpty(pageObjStringValue)) {
            return;
        }
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null) {
            specialProperty.pageShowNum = "" + pageShowInfo.getShowNum();
        }
    }

    private void updatePageShowNum() {
        if (TextUtils.isEmpty(pageObjStringValue)) {
            return;
        }
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null) {
            if (error == null) {
                pageShowInfo.addShowNum();
            }
        }
    }

    /**
     * Undoes one count for this page object, never going below zero.
     */
    private void letupPageShowNum() {
        if (TextUtils.isEmpty(pageObjStringValue)) {
            return;
        }
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo != null) {
            pageShowInfo.letUp();
        }
    }

    /**
     * Takes and removes the recorded start time and rounds up to whole seconds. For example, a
     * start at 5000 ms and cpuTime 7300 ms give ceil(2.3) = 3. A missing start, or a start of 0 or
     * less, gives 0.
     */
    public long computePageStayTime(String pageClassName, long cpuTime) {
        if (TextUtils.isEmpty(pageClassName)) {
            return 0;
        }
        long stayTime = 0;
        Long startTime = sPageStayTimeMap.remove(pageClassName);
        if (startTime != null && startTime > 0) {
            stayTime = (long) (Math.ceil((cpuTime - startTime) / 1000.0));
        }
        return stayTime;
    }


    /**
     * The newest shown page, or null when nothing is on the stack.
     */
    public static PageShowStack getTopPage() {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            return pageShowStacks.get(pageShowStacks.size() - 1);
        }
        return null;
    }

    /**
     * The matching entry is searched for, newest first, and removed from the stack. Null or empty
     * input returns null.
     */
    public static PageShowStack popByPageObjString(String pageObjString) {
        if (TextUtils.isEmpty(pageObjString)) {
            return null;
        }
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            for (int i = pageShowStacks.size() - 1; i >= 0; i--) {
                PageShowStack temp = pageShowStacks.get(i);
                if (TextUtils.equals(temp.pageObjStringValue, pageObjString)) {
                    pageShowStacks.remove(i);
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Removes and returns the newest entry, or returns null when the stack is empty.
     */
    public static PageShowStack popPageShowStack() {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            return pageShowStacks.remove(pageShowStacks.size() - 1);
        }
        return null;
    }

    /**
     * Appends without checking for duplicates, so the same page object can appear twice.
     */
    public static void putPageShow(PageShowStack pageShowStack) {
        if (pageShowStacks != null) {
            pageShowStacks.add(pageShowStack);
        }
    }

    /**
     * Forgets the previous page and show count, so the next show of that page object starts again
     * from 0.
     */
    public static void removePageShowInfo(String pageObjString) {
        pageShowInfoMap.remove(pageObjString);
    }

    /**
     * On returning to a page, the stack top is removed. If it has show info, the given name
     * becomes its previous page. Otherwise the entry is renamed and pushed back.
     */
    public static void setPrePageNameWhenFromBack(String name) {
        PageShowStack pageShowStack = popPageShowStack();
        if (pageShowStack != null) {
            PageShowInfo pageShowInfo = pageShowInfoMap.get(pageShowStack.getPageObjStringValue());
            if (pageShowInfo != null) {
                pageShowInfo.setPrePage(name);
            } else {
                pageShowStack.setPageName(name);
                putPageShow(pageShowStack);
            }
        }
    }

    /**
     * Per page object: prePage is remembered across shows and showNum counts shows.
     */
    public static class PageShowInfo {
        private String prePage;
        private int showNum;

        public PageShowInfo(String prePage, int showNum) {
            this.prePage = prePage;
            this.showNum = showNum;
        }

        public String getPrePage() {
            return prePage;
        }

        public void setPrePage(String prePage) {
            this.prePage = prePage;
        }

        public int getShowNum() {
            return showNum;
        }

        public void setShowNum(int showNum) {
            this.showNum = showNum;
        }

        public void addShowNum() {
            showNum++;
        }

        public void letUp() {
            if (showNum > 0) {
                showNum--;
            }
        }
    }

    /**
     * One entry of the show stack. pageClassName holds the event's pageId, and showTime is the
     * show event's clientTime.
     */
    public static class PageShowStack {
        private String pageObjStringValue;
        private String pageName;
        private String pageClassName;
        private int pageState;
        private long showTime;

        /**
         * Source-only annotation grouping the two allowed pageState values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PageState {
            int PAGE_SHOWING = 0x1010;
            int PAGE_HIDDEN = 0x1011;
        }

        public PageShowStack(String pageObjStringValue, String pageName, String pageClassName, int pageState, long showTime) {
            this.pageObjStringValue = pageObjStringValue;
            this.pageName = pageName;
            this.pageClassName = pageClassName;
            this.pageState = pageState;
            this.showTime = showTime;
        }

        public String getPageObjStringValue() {
            return pageObjStringValue;
        }

        public void setPageObjStringValue(String pageObjStringValue) {
            this.pageObjStringValue = pageObjStringValue;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public String getPageClassName() {
            return pageClassName;
        }

        public void setPageClassName(String pageClassName) {
            this.pageClassName = pageClassName;
        }

        public int getPageState() {
            return pageState;
        }

        public void setPageState(int pageState) {
            this.pageState = pageState;
        }

        public void setShowTime(long showTime) {
            this.showTime = showTime;
        }

        public long getShowTime() {
            return showTime;
        }
    }

    /////////////////////////////// getter and setter ////////////////////////////

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return cid;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public long getSeq() {
        return seq;
    }

    public String getCurrPage() {
        return currPage;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    public Bundle getPageDataObj() {
        return pageDataObj;
    }

    public void setPageDataObj(Bundle pageDataObj) {
        this.pageDataObj = pageDataObj;
    }

    public Object getPageAppendData() {
        return pageAppendData;
    }

    public void setPageAppendData(Object pageAppendData) {
        this.pageAppendData = pageAppendData;
    }

    public String getPageObjStringValue() {
        return pageObjStringValue;
    }

    /**
     * A null provider is ignored and keeps any earlier provider.
     */
    public void setDataProvider(AutoTraceHelper.IDataProvider provider) {
        if (provider != null) {
            dataProviderWeakReference = new WeakReference<AutoTraceHelper.IDataProvider>(provider);
        }
    }

    /**
     * Returns null when no provider was set or it has been garbage collected.
     */
    public AutoTraceHelper.IDataProvider getDataProvider() {
        AutoTraceHelper.IDataProvider provider = null;
        if (dataProviderWeakReference != null) {
            provider = dataProviderWeakReference.get();
        }
        return provider;
    }

    public void setDialogData(Object dialogData) {
        this.dialogData = dialogData;
    }


    @Override
    public String toString() {
        return "eventType: " + eventType + " viewId: " + viewId + " pageId: " + pageId +
                " pageTitle: " + pageTitle + " pageName: " + pageName + " seq: " + seq;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Error codes used here: 0 for a null value, 1 for a failed string conversion, 2 for a missing
     * field or key, and 3 for other failures.
     */
    private void setError(String key, int type) {
        if (error != null) {
            error.putError(key, type);
        }
    }

    /**
     * Creating error info makes later parses record errors, and it also stops updatePageShowNum
     * from counting shows for this event.
     */
    public void createErrorInfo() {
        if (error == null) {
            error = new ErrorInfo();
        }
    }

    public ErrorInfo getError() {
        return error;
    }

    /**
     * Used by checkCurrPageEvent only as the last fallback, and cleared by the next parsed page
     * show.
     */
    public static void setExternalCurrPage(String currPage) {
        externalCurrPage = currPage;
    }
}

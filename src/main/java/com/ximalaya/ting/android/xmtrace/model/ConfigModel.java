/*
 * Defines the Gson-mapped configuration of one tracked page: its id and name, track events,
 * exposure and departure events, scroll depths and scrolls, plus the nested value types they use.
 * ConfigDataModel calls findLogicPages on each model while loading, which derives logical page ids
 * from the track events' viewIds.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigModel extends BaseModel {
    public int isCommon;
    public String pageId;
    public String pageName;
    @SerializedName("tracks")
    public List<ConfigModel.TrackEvent> trackEvens;
    @SerializedName("exposure")
    public ExposureEvent exposureEvent;
    @SerializedName("departure")
    public ExposureEvent departureEvent;
    @SerializedName("scrollDepths")
    public List<ScrollDepths> scrollDepths;
    @SerializedName("scrolls")
    public List<Scroll> scrolls;
    /**
     * Used as a set of logic page ids, and every value is "0".
     */
    public ConcurrentHashMap<String,Object> logicPagesSet;
    /**
     * Cuts each track viewId down to its logic page id. "abc#12" becomes "abc#" and "main-3-4"
     * becomes "main". Each event has its own try, so a null viewId is logged and only that event
     * is skipped.
     */
    public void findLogicPages(){
        // The set is created even when there are no track events, so after this call it is never
        // null.
        if(logicPagesSet == null){
            logicPagesSet = new ConcurrentHashMap<>();
        }
        if(trackEvens == null){
            return;
        }
        for (TrackEvent trackEven : trackEvens) {
            try {
                String logicPageId = trackEven.viewId;
                if (logicPageId.contains("#")) {
                    logicPageId = logicPageId.split("#")[0] + "#";
                } else {
                    logicPageId = logicPageId.split("-")[0];
                }
                logicPagesSet.put(logicPageId, "0");
            } catch (Exception e) {
                TraceUtils.logError(e);
            }
        }
    }

    @Override
    public String toString() {
        return " pageId: " + pageId + "\npageName: " + pageName+"\n";
    }

    public static class Exposure extends ExposureEvent {//曝光
        /**
         * transient keeps this runtime flag out of Gson serialization.
         */
        private transient boolean hasPrePage;
        public void setHasPrePage(boolean hasPrePage) {
            this.hasPrePage = hasPrePage;
        }
        public boolean isHasPrePage() {
            return hasPrePage;
        }
    }

    public static class Departure extends ExposureEvent{//离开页面

    }

    public static class ExposureEvent extends BaseModel{
        public static final int PAGE_SHOW = 0;
        public static final int PAGE_QUIT = 1;
        @Expose public String name;
        @Expose public String desc;
        /**
         * On reading, Gson accepts either "dataId" or "id"; on writing, it uses "dataId".
         */
        @Expose @SerializedName(value = "dataId",alternate = "id")
        public int dataId;
        @Expose @SerializedName("metaId")
        public int metaId;
        @Expose @SerializedName("attrs")
        public List<Attr> attrs;
        @Expose public int eventType;
        @SerializedName("gres")
        public List<GRes> greses;
        /**
         * Runtime-only flag; as a transient field it is never read from or written to JSON.
         */
        private transient boolean needWaiting = false;

        public boolean isShowPage(){
            return eventType == PAGE_SHOW;
        }

        public void setNeedWaiting(boolean needWaiting) {
            this.needWaiting = needWaiting;
        }

        public boolean isNeedWaiting() {
            return needWaiting;
        }

        @Override
        public String toString() {
            return  " name: " + name
                    + "\n desc: " + desc
                    + "\n eventType：" + eventType
                    + "\ndataId" + dataId
                    + "\nattrs: " + attrs;
        }
    }

    public static class TrackEvent extends BaseModel {
        /**
         * Gson fills dataId from either "dataId" or "trackId".
         */
        @Expose @SerializedName(value = "dataId",alternate = "trackId")
        public int dataId;
        @Expose @SerializedName("metaId")
        public int metaId;
        @Expose @SerializedName("attrs")
        public List<Attr> attrs;
        @Expose
        public int type;
        @SerializedName("gres")
        public List<GRes> greses;
        /**
         * transient: set at runtime and never taken from config JSON.
         */
        public transient boolean isMultiTrack;
        @Expose
        public String name;
        @Expose
        public String desc;

        @Override
        public String toString() {
            return  " viewId: " + viewId
                    + "\n type: " + type
                    + "\nname: " + name
                    + "\ndesc: " + desc
                    + "\ndataId" + dataId
                    + "\natrrs: " + attrs;
        }
    }

    public static class DialogView extends BaseModel{
        @SerializedName("tracks")
        public List<ConfigModel.TrackEvent> trackEvens;
        /**
         * The JSON "pageId" key is stored here as path, and "pageName" as name.
         */
        @SerializedName("pageId")
        public String path;
        @SerializedName("pageName")
        public String name;
        public String desc;
        @SerializedName("exposure")
        public DialogExposure dialogExposure;
    }

    public static class DialogExposure extends BaseModel{
        public String name;
        public int dataId;
        public int metaId;
        @Expose
        @SerializedName("attrs")
        List<Attr> exposureAttrs;
    }

    public static class Scroll extends TrackEvent{
        /**
         * Each number is looked up in ConfigDataModel.pathMap by its string form to get the view
         * path it stands for.
         */
        @SerializedName("scrollPaths")
        List<Integer> scrollPaths;
    }

    public static class ScrollDepths extends BaseModel {
        @Expose @SerializedName("dataId")
        public int dataId;
        @Expose @SerializedName("metaId")
        public int metaId;
        @Expose @SerializedName("attrs")
        public List<Attr> attrs;
        @Expose
        public String name;
        @Expose
        public String desc;

        @Override
        public String toString() {
            return  " viewId: " + viewId
                    + "\n name: " + name
                    + "\ndesc: " + desc
                    + "\ndataId" + dataId
                    + "\natrrs: " + attrs;
        }
    }

    public static class Attr extends BaseModel{
        public String name;
        public String type;
        @SerializedName("expression")
        public String express;

        @Override
        public String toString() {
            return " name: " + name
                    + "\ntype: " + type
                    + "\nexpress: " + express;
        }
    }

    public static class GRes extends BaseModel{
        public String name;
        @SerializedName("attrs")
        public List<Attr> attrs;
        /**
         * This list is static, so it is shared by all instances, and Gson ignores static fields by
         * default.
         */
        public static List<GRes> greses;
        public Map<String,String> props;
        @Override
        public String toString() {
            return " name: " + name
                    +"\nattrs: "+attrs+"\n";
        }
    }
}

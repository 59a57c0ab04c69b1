/*
 * Holds one tracked event waiting to upload: service id, client time, data and meta ids, session,
 * sequence, props, trace ids, sources and gres. The constructor fills the core fields and the
 * setters adjust the rest. Several setters ignore empty input and keep the current value instead.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class UploadEvent extends BaseModel {
    public String serviceId;
    public long clientTime;
    public int dataId;
    public int metaId;
    public int mt;
    public Map<String, String> props;
    public int matchType = 0;
    public boolean isManual;
    public String bundle;
    public String oriViewId;
    public String bundleVersion;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public String key;
    public long sessionId;
    public int cid;
    public List<UbtSourceModel> ubtSource;
    public List<ConfigModel.GRes> gres;
    public List<UploadEvent.PropsM> propsM;
    /**
     * As a transient field, it stays out of Gson output and is only read locally through
     * isUploadAtOnce.
     */
    public transient boolean uploadAtOnce;
    public long seq;
    public static final String MANUAL_TRACE_SERVICE_ID = "manualTrace";

    public UploadEvent(String serviceId, long clientTime, int dataId, int metaId, Map<String, String> props, boolean isManual, long sessionId, List<ConfigModel.GRes> gres, long seq, int cid) {
        this.serviceId = serviceId;
        this.clientTime = clientTime;
        this.dataId = dataId;
        this.metaId = metaId;
        // The caller's map is stored directly, not copied, so addProps and removeProps also change
        // the caller's map.
        this.props = props;
        this.isManual = isManual;
        this.sessionId = sessionId;
        this.gres = gres;
        this.seq = seq;
        this.cid = cid;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    /**
     * Does nothing when props is null or when the key or value is empty; it never creates a props
     * map.
     */
    public void addProps(String k, String v) {
        if (props == null || TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
            return;
        }
        props.put(k, v);
    }

    public void removeProps(String key) {
        if (props == null || TextUtils.isEmpty(key)) return;

        props.remove(key);
    }

    /**
     * Has no effect when props is null.
     */
    public void setExploreType(String exploreType) {
        if (this.props != null) {
            this.props.put("exploreType", exploreType);
        }
    }

    /**
     * A null or empty list is ignored and the current ubtSource stays.
     */
    public void setUbtSource(List<UbtSourceModel> ubtSource){
        if(ubtSource == null || ubtSource.isEmpty()){
            return;
        }
        this.ubtSource = ubtSource;
    }

    /**
     * An empty trace id ignores the whole call. The previous id is stored only when it differs, so
     * ("a","a") sets ubtTraceId to "a" and leaves ubtPrevTraceId unchanged.
     */
    public void setUbtTraceId(String ubtTraceId, String ubtPrevTraceId){
        if(TextUtils.isEmpty(ubtTraceId)){
            return;
        }
        this.ubtTraceId = ubtTraceId;
        if(!TextUtils.equals(ubtTraceId,ubtPrevTraceId)) {
            this.ubtPrevTraceId = ubtPrevTraceId;
        }
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public void setMetaId(int metaId) {
        this.metaId = metaId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getDataId() {
        return this.dataId;
    }

    public boolean isManual() {
        return isManual;
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }

    public boolean isUploadAtOnce() {
        return uploadAtOnce;
    }

    /**
     * Ties a set of props to the trace id they belong to.
     */
    public static class PropsM {
        public String ubtTraceId;
        public Map<String, String> props;
        public PropsM(String ubtTraceId, Map<String, String> props) {
            this.ubtTraceId = ubtTraceId;
            this.props = props;
        }
    }
}

/*
 * Holds the trace context of one local source: page key, metaId, the current and previous trace
 * ids, and props. It provides a full copy and a copy without props.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

public class UbtLocalSourceModel {
    public String pageKey;
    public int metaId;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public Map<String,String> props;

    /**
     * props are copied into a new HashMap only when they are non-empty, so an empty map becomes
     * null in the copy. Later changes to the copy's map leave the original untouched.
     */
    public UbtLocalSourceModel copyModel(){
        UbtLocalSourceModel localSourceModel=new UbtLocalSourceModel();
        localSourceModel.metaId=this.metaId;
        localSourceModel.ubtTraceId=this.ubtTraceId;
        localSourceModel.ubtPrevTraceId=this.ubtPrevTraceId;
        localSourceModel.pageKey=this.pageKey;
        if(props!=null && !props.isEmpty()) {
            localSourceModel.props = new HashMap<>(this.props);
        }
        return localSourceModel;
    }

    /**
     * Copies the ids and the page key only, leaving props null.
     */
    public UbtLocalSourceModel copyModelForTraceId(){
        UbtLocalSourceModel localSourceModel=new UbtLocalSourceModel();
        localSourceModel.metaId=this.metaId;
        localSourceModel.ubtTraceId=this.ubtTraceId;
        localSourceModel.ubtPrevTraceId=this.ubtPrevTraceId;
        localSourceModel.pageKey=this.pageKey;
        return localSourceModel;
    }
}

/*
 * Builds the upload payload for IM network samples: dimension, param and metric maps plus
 * dataTime, serialized with Gson and always fully sampled. InnerModel is the flat form of one
 * sample, filled either by Gson from cached JSON or from a map through of. Its to method
 * classifies the sample by _subType as connect, send or error. It then copies four dimensions and
 * only the metrics for that kind into a PCPerfModel.
 */
package com.ximalaya.ting.android.xmnetmonitor.im;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.apmbase.model.UploadPayload;

import java.util.HashMap;
import java.util.Map;

class PCPerfModel extends UploadPayload {
    public static final String DIMENSIONS_TYPE = "type";
    public static final String DIMENSIONS_IP = "ip";
    public static final String DIMENSIONS_PORT = "port";
    public static final String DIMENSIONS_MSG_TYPE = "msgType";

    public static final String METRICS_CONNECT_TIME = "connectTime";
    public static final String METRICS_JOIN_TIME = "joinTime";
    public static final String METRICS_SEND_PROCESS_TIME = "sendProcessTime";
    public static final String METRICS_ERROR_CODE = "errCode";

    /**
     * Filled by InnerModel.to with type, ip, port and msgType.
     */
    public Map<String, String> dimensions = new HashMap<>();

    public Map<String, String> params = new HashMap<>();

    /**
     * Holds only the metrics for the sample's kind, stored as doubles.
     */
    public Map<String, Double> metrics = new HashMap<>();

    public long dataTime;

    @Override
    public String serialize() {
        // Serializes this object's fields with Gson; returns null if Gson throws.
        try {
            Gson gson = new Gson();
            return gson.toJson(this);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean fullSampling() {
        return true;
    }

    /**
     * Resets the model so it can be reused without leftover keys or time.
     */
    public void clear() {
        dimensions.clear();
        params.clear();
        metrics.clear();
        dataTime = 0;
    }

    static class InnerModel {
        private static final String SUB_TYPE_CONNECT = "keepAliveConnect";
        private static final String SUB_TYPE_SEND = "keepAliveSend";
        private static final String SUB_TYPE_ERROR = "keepAliveError";

        /**
         * Derived from subType; 0 means not yet classified, which makes to recompute it.
         */
        private int moduleType;
        static final int TYPE_NONE = 0;
        static final int TYPE_KEEP_ALIVE_CONNECT = 1;
        static final int TYPE_KEEP_ALIVE_SEND = 2;
        static final int TYPE_KEEP_ALIVE_ERROR = 3;

        /**
         * Read and written under the key "_subType", the same key that of reads from the map.
         */
        @SerializedName("_subType")
        String subType;

        String type;
        String ip;
        String port;
        String msgType;

        double connectTime;

        double joinTime;

        double sendProcessTime;

        double errCode;

        long dataTime;

        /**
         * Each key is copied only if it has the expected type: strings must be String, and numbers
         * may be any Number widened to double, so an Integer 120 becomes 120.0. Missing or
         * mistyped keys keep the current field values, which is why callers clear the model first.
         * A missing dataTime becomes the current time.
         */
        InnerModel of(Map<String, Object> data) {
            Object value = data.get("_subType");
            if (value != null && value instanceof String) {
                subType = (String) value;
                // moduleType changes only when a string _subType is present.
                moduleType = modelType(subType);
            }

            value = data.get("type");
            if (value != null && value instanceof String) {
                type = (String) value;
            }

            value = data.get("ip");
            if (value != null && value instanceof String) {
                ip = (String) value;
            }

            value = data.get("port");
            if (value != null && value instanceof String) {
                port = (String) value;
            }

            value = data.get("connectTime");
            if (value != null && value instanceof Number) {
                connectTime = ((Number) value).doubleValue();
            }

            value = data.get("joinTime");
            if (value != null && value instanceof Number) {
                joinTime = ((Number) value).doubleValue();
            }

            value = data.get("sendProcessTime");
            if (value != null && value instanceof Number) {
                sendProcessTime = ((Number) value).doubleValue();
            }

            value = data.get("errCode");
            if (value != null && value instanceof Number) {
                errCode = ((Number) value).doubleValue();
            }

            value = data.get("msgType");
            if (value != null && value instanceof String) {
                msgType = (String) value;
            }

            value = data.get("dataTime");
            if (value != null && value instanceof Number) {
                dataTime = ((Number) value).longValue();
            } else {
                dataTime = System.currentTimeMillis();
            }
            return this;
        }

        /**
         * Matching is exact and case-sensitive; null, empty or unknown values give TYPE_NONE.
         */
        static int modelType(String subType) {
            if (subType == null || subType.isEmpty()) {
                return TYPE_NONE;
            }

            if (subType.equals(SUB_TYPE_CONNECT)) {
                return TYPE_KEEP_ALIVE_CONNECT;
            } else if (subType.equals(SUB_TYPE_SEND)) {
                return TYPE_KEEP_ALIVE_SEND;
            } else if (subType.equals(SUB_TYPE_ERROR)) {
                return TYPE_KEEP_ALIVE_ERROR;
            }
            return TYPE_NONE;
        }

        void clear() {
            // Strings are reset to empty rather than null, so a later to writes "" for any field
            // the map does not set.
            subType = "";
            moduleType = 0;
            type = "";
            ip = "";
            port = "";
            msgType = "";
            connectTime = 0;
            joinTime = 0;
            sendProcessTime = 0;
            errCode = 0;
            dataTime = 0;
        }

        /**
         * For example, _subType "keepAliveSend" with sendProcessTime 35 adds the four dimensions
         * and metrics {sendProcessTime=35.0}. connectTime and joinTime are then left out even if
         * they were set.
         */
        void to(PCPerfModel model) throws IllegalStateException {
            if (moduleType == TYPE_NONE) {
                moduleType = modelType(subType);
            }

            // An unclassified sample throws instead of producing a payload with no metrics.
            if (moduleType == TYPE_NONE) {
                throw new IllegalStateException("module type is none.");
            }

            if (model == null) {
                model = new PCPerfModel();
            }

            // Concatenation turns a null type into the string "null", whereas null ip, port or
            // msgType are stored as null.
            model.dimensions.put(PCPerfModel.DIMENSIONS_TYPE, "" + type);
            model.dimensions.put(PCPerfModel.DIMENSIONS_IP, ip);
            model.dimensions.put(PCPerfModel.DIMENSIONS_PORT, port);
            model.dimensions.put(PCPerfModel.DIMENSIONS_MSG_TYPE, msgType);

            switch (moduleType) {
                case TYPE_KEEP_ALIVE_CONNECT:
                    model.metrics.put(PCPerfModel.METRICS_CONNECT_TIME, connectTime);
                    model.metrics.put(PCPerfModel.METRICS_JOIN_TIME, joinTime);
                    break;
                case TYPE_KEEP_ALIVE_SEND:
                    model.metrics.put(PCPerfModel.METRICS_SEND_PROCESS_TIME, sendProcessTime);
                    break;
                case TYPE_KEEP_ALIVE_ERROR:
                    model.metrics.put(PCPerfModel.METRICS_ERROR_CODE, errCode);
                    break;
            }
            // A zero dataTime, such as one left by clear, is replaced with the current time.
            model.dataTime = dataTime != 0 ? dataTime : System.currentTimeMillis();
        }
    }
}

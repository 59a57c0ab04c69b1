/*
 * Models exchanged with the config server: OsInfo entries go in a request, VersionInfo entries
 * come back wrapped in VersionInfos under a "data" array, and TYPE_NATIVE and TYPE_RN are the
 * values of their type fields.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Version-check request and answer of the trace config server.
 */
public class ConfigInfo {
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_RN = 2;

    /**
     * One entry of the "requests" array: which config a client asks for.
     */
    public static class OsInfo {
        public int type;
        public String version;
        public String bundle;

        public OsInfo(int type, String version, String bundle) {
            this.type = type;
            this.version = version;
            this.bundle = bundle;
        }
    }

    /**
     * The config version the server holds for one request; versionValue is its download address.
     */
    public static class VersionInfo extends BaseModel {
        public int type;
        public int cid;
        public String bundle;
        public String bundleVersion;
        public String versionValue;

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        /**
         * Compares all five own fields, with null-safe string checks; the inherited BaseModel
         * fields play no part.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VersionInfo)) {
                return false;
            }
            VersionInfo other = (VersionInfo) o;
            return type == other.type && cid == other.cid
                    && TextUtils.equals(bundle, other.bundle)
                    && TextUtils.equals(bundleVersion, other.bundleVersion)
                    && TextUtils.equals(versionValue, other.versionValue);
        }

        @Override
        public int hashCode() {
            // Built only from cid and versionValue, both compared in equals, so equal objects
            // always hash alike. For example cid 2 with a null versionValue gives 31 * 2 + 0 = 62.
            return 31 * cid + (versionValue == null ? 0 : versionValue.hashCode());
        }
    }

    public static class VersionInfos {
        public List<VersionInfo> data;
    }
}

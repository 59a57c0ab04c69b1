/*
 * Holds one component's settings parsed from comp.json: id, version, "apiVersion" value, declared
 * pages, two lists of allowed host names, an optional multi-version resource descriptor and a
 * default user-agent value. The JSON constructor passes the same install path to every CompPage
 * and to the CompResource. The object travels through a Parcel, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 app端定义的comp.json的protocol
 */
public class CompConfig implements Parcelable {

    private static final String KEY_COMPILE_VERSION = "apiVersion";

    private String id;
    private String version;
    private String compileVersion;
    private CompPage[] pages;
    private String[] https;
    private String[] resources;
    private CompResource compResource;
    private int defaultUserAgent;

    /**
     * compResource stays null for configs built this way, so getCompResource returns null for
     * them.
     */
    public CompConfig(String id, String version, String compileVersion, CompPage[] pages,
                      String[] https, int offlineBridgeMinVersion, String[] resources, String[] images,
                      String installCompPath, int defaultUserAgent) {
        this.id = id;
        this.version = version;
        this.compileVersion = compileVersion;
        this.pages = pages;
        this.https = https;
        this.resources = resources;
        this.defaultUserAgent = defaultUserAgent;
    }

    /**
     * "id" and "version" are required, and getString throws JSONException if either is missing.
     * Every other key is optional; when absent its field stays null, or 0 for "default_ua".
     */
    public CompConfig(JSONObject object, String installCompPath) throws JSONException {

        id = object.getString("id");
        version = object.getString("version");
        compileVersion = object.optString(KEY_COMPILE_VERSION, null);

        JSONArray pagesArr = object.optJSONArray("pages");
        if (pagesArr != null) {
            List<CompPage> pages = new ArrayList<CompPage>();
            // Every page receives the same installCompPath, which CompPage joins with its own file
            // name to locate the installed file.
            for (int i = 0; i < pagesArr.length(); i++) {
                JSONObject pageObject = pagesArr.getJSONObject(i);
                CompPage page = new CompPage(pageObject, installCompPath);
                pages.add(page);
            }
            this.pages = pages.toArray(new CompPage[] {});
        }

        // 解析https, ws等资源容量请求域名
        JSONArray httpsArray = object.optJSONArray("https");
        if (httpsArray != null) {
            https = new String[httpsArray.length()];
            for (int i = 0; i < httpsArray.length(); i++) {
                https[i] = httpsArray.getString(i);
            }
        }

        // 解析web端下发的资源域名
        JSONArray resourceHosts = object.optJSONArray("resources");
        if (resourceHosts != null) {
            resources = new String[resourceHosts.length()];
            for (int i = 0; i < resourceHosts.length(); i++) {
                resources[i] = resourceHosts.getString(i);
            }
        }

        // 解析多版本资源路径
        String resourcePath = object.optString("resource_path");
        // A missing or empty "resource_path" leaves compResource null, so callers of
        // getCompResource must handle null. This check also keeps a null path out of CompResource,
        // whose constructor calls endsWith on it.
        if (!TextUtils.isEmpty(resourcePath)) {
            compResource = new CompResource(installCompPath, id, version, resourcePath);
        }

        defaultUserAgent = object.optInt("default_ua", 0);
    }

    public String getID() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getCompileVersion() {
        return compileVersion;
    }

    public CompPage[] getPages() {
        return pages;
    }

    public String[] getHttps() {
        return https;
    }

    /**
     * @return 资源域名列表
     */
    public String[] getResources() {
        return resources;
    }

    public int getDefaultUserAgent() {
        return defaultUserAgent;
    }

    /**
     *
     * @return 多版本资源
     */
    public CompResource getCompResource () {
        return compResource;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each page is followed by ", ", so output looks like {id:a, version:1, apiVersion:2,
        // page:[{...}, ]}.
        sb.append("{id:").append(id).append(", version:").append(version).append(", ").append(KEY_COMPILE_VERSION).append(":").append(compileVersion).append(", page:[");
        if (pages != null) {
            for (CompPage page : pages) {
                sb.append(page).append(", ");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

    /////// for parcelable

    public static final Creator<CompConfig> CREATOR = new Creator<CompConfig>() {
        @Override
        public CompConfig createFromParcel(Parcel source) {
            return new CompConfig(source);
        }

        @Override
        public CompConfig[] newArray(int size) {
            return new CompConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CompConfig(Parcel) must read in exactly this order: id, version, pages, compileVersion,
        // https, resources, defaultUserAgent.
        dest.writeString(id);
        dest.writeString(version);
        dest.writeTypedArray(pages, flags);
        dest.writeString(compileVersion);

        // write https
        if (https != null && https.length > 0) {
            dest.writeInt(https.length);
            dest.writeStringArray(https);
        } else {
            dest.writeInt(0);
        }

        // write resources
        if (resources != null && resources.length > 0) {
            dest.writeInt(resources.length);
            dest.writeStringArray(resources);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(defaultUserAgent);
    }

    protected CompConfig(Parcel in) {
        id = in.readString();
        version = in.readString();
        pages = in.createTypedArray(CompPage.CREATOR);
        compileVersion = in.readString();

        // read https
        int count = in.readInt();
        // A count of 0 is read back as null, so an empty host list comes back from the Parcel as
        // null rather than an empty array.
        if (count <= 0) {
            https = null;
        } else {
            https = new String[count];
            in.readStringArray(https);
        }

        // read resources
        int resourceCount = in.readInt();
        if (resourceCount <= 0) {
            resources = null;
        } else {
            resources = new String[resourceCount];
            in.readStringArray(resources);
        }
        defaultUserAgent = in.readInt();
    }
}

/*
 * Describes one downloadable hybrid component: its id, package url, md5, version, download policy,
 * package type, force and card flags, and degrade url. Every constructor keeps a raw JSON copy of
 * these fields and records the install directories given by CompManager. The component's
 * config.json is parsed into a CompConfig lazily, either from cached raw text or from a file under
 * the install directory. The pages, https and resources arrays are mirrored out of that config.
 * Instances travel through a Parcel, and compareVersion orders dotted version strings.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.component.utils.JsonUtil;
import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a component. A component has url. One or more component
 * can contain one or more pages, which has url too.
 */
public class Component implements Parcelable {
    private static final String TAG = "comp_component";
    /**
     * 自动下载 0
     */
    public static final int DOWN_ALWAYS = 0;
    /**
     * 只有WIFI自动下载，3G下需要提示 1
     */
    public static final int DOWN_WIFI = 1;
    public static final int DOWN_3G = 2;
    /**
     * 不自动下载 3
     */
    public static final int DOWN_NONE = 3;

    /**
     * Both install roots are taken once, at construction, from the overridable getters below. The
     * Parcel constructor does not restore them, so an unparcelled instance has no install
     * directory and can only get its config from the parcel or from rawConfigJson.
     */
    private String externalInstallDir = null;
    private String internalInstallDir = null;
    private String id;
    private String url;
    private String md5;
    private int down;
    private String version;
    private String depversion;
    /**
     * A value of 1 marks a delta package (see isDeltaUpdate); any other value means a full
     * package.
     */
    private int packagetype;
    private CompConfig config;
    /**
     * A value of 1 means the update is forced; any other value means it is not.
     */
    private int isforce;
    private String degradeUrl;
    private int isCard;

    /**
     * These arrays are copies of the current config's arrays and are only replaced together, in
     * setConfig or the Parcel constructor.
     */
    private CompPage[] pages;
    private String[] https;
    private String[] resources;

    /**
     * Serialized form of the descriptive fields, as built by a constructor or taken from the
     * source JSON.
     */
    private String rawObjectJson;
    /**
     * Config text; when it is non-empty, readConfig returns it and never opens config.json.
     */
    private String rawConfigJson;

    public Component(String id, String url, String md5, String version, int isforce) {
        // Convenience form using DOWN_ALWAYS, no depversion, full package type and isloading 0.
        this(id, url, md5, DOWN_ALWAYS, version, null, 0, isforce, 0, null);
    }

    public Component(String id, String url, String md5, String version, int isforce, String degradeUrl) {
        this(id, url, md5, DOWN_ALWAYS, version, null, 0, isforce, 0, degradeUrl);
    }

    /**
     * The isloading value is passed on; isCard defaults to 0.
     */
    public Component(String id, String url, String md5, int down, String version, String depversion, int packagetype, int isforce, int isloading, String degradeUrl) {
        this(id, url, md5, down, version, depversion, packagetype, isforce, isloading, 0, degradeUrl);
    }

    /**
     * Assigns the fields, then builds rawObjectJson by hand. depversion and degradeUrl are left
     * out when empty, and a failure while building leaves rawObjectJson null.
     */
    protected Component(String id, String url, String md5, int down, String version, String depversion, int packagetype, int isforce, int isloading, int isCard, String degradeUrl) {
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.down = down;
        this.version = version;
        this.depversion = depversion;
        this.packagetype = packagetype;
        this.isforce = isforce;
        this.isCard = isCard;
        this.degradeUrl = degradeUrl;
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("url", url);
            o.put("md5", md5);
            o.put("down", down);
            o.put("version", version);
            if (!TextUtils.isEmpty(depversion))
                o.put("depversion", depversion);
            o.put("packagetype", packagetype);
            o.put("isforce", isforce);
            o.put("isCard", isCard);
            if (!TextUtils.isEmpty(degradeUrl))
                o.put("degradeUrl", degradeUrl);
            rawObjectJson = o.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taken only after every field is set, in case an override of these getters reads instance
        // state.
        internalInstallDir = getInternalInstallDir();
        externalInstallDir = getExternalInstallDir();
    }

    /**
     * rawConfigJson is set only after the delegated constructor returns, so it is parsed here
     * rather than during delegation.
     */
    public Component(String id, String url, String md5, int down, String version, String depversion, int packagetype, int isforce, int isloading, String rawConfigJson, String degradeUrl) {
        this(id, url, md5, down, version, depversion, packagetype, isforce, isloading, 0, degradeUrl);

        this.rawConfigJson = rawConfigJson;
        if (!TextUtils.isEmpty(rawConfigJson))
            installConfig();
    }

    /**
     * Gson form: id and url go through getString while the other fields use optional reads with
     * defaults. The source object's text becomes rawObjectJson verbatim.
     */
    public Component(JsonObject o, String rawConfigJson) throws JsonParseException {
        this.id = JsonUtil.getString(o, "id");
        this.url = JsonUtil.getString(o, "url");
        this.md5 = JsonUtil.optString(o, "md5");
        this.down = JsonUtil.optInt(o, "down", DOWN_ALWAYS);
        this.version = JsonUtil.optString(o, "version");
        this.depversion = JsonUtil.optString(o, "depversion");
        this.packagetype = JsonUtil.optInt(o, "packagetype", 0);
        this.isforce = JsonUtil.optInt(o, "isforce", 0);
        this.isCard = JsonUtil.optInt(o, "isCard", 0);
        this.degradeUrl = JsonUtil.optString(o, "degradeUrl");
        this.rawObjectJson = o.toString();

        this.rawConfigJson = rawConfigJson;

        // Must come before installConfig, because the CompConfig is built with getInstallDir(),
        // which needs internalInstallDir.
        internalInstallDir = getInternalInstallDir();
        externalInstallDir = getExternalInstallDir();

        if (!TextUtils.isEmpty(rawConfigJson)) {
            installConfig();
        }
    }

    /**
     * org.json form: getString throws JSONException when id or url is absent, and optString gives
     * "" for other missing strings, so md5, version, depversion and degradeUrl are never null
     * here.
     */
    public Component(JSONObject o, String rawConfigJson) throws JSONException {
        this.id = o.getString("id");
        this.url = o.getString("url");
        this.md5 = o.optString("md5");
        this.down = o.optInt("down", DOWN_ALWAYS);
        this.version = o.optString("version");
        this.depversion = o.optString("depversion");
        this.packagetype = o.optInt("packagetype", 0);
        this.isforce = o.optInt("isforce", 0);
        this.isCard = o.optInt("isCard", 0);
        this.degradeUrl = o.optString("degradeUrl");
        this.rawObjectJson = o.toString();

        this.rawConfigJson = rawConfigJson;

        internalInstallDir = getInternalInstallDir();
        externalInstallDir = getExternalInstallDir();

        if (!TextUtils.isEmpty(rawConfigJson)) {
            installConfig();
        }
    }

    public String getID() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMD5() {
        return md5;
    }

    /**
     * 是否采用差分升级
     * @return true: 差分升级, false: 全量升级
     */
    public boolean isDeltaUpdate() {
        return packagetype == 1;
    }

    public int getDown() {
        return down;
    }

    public String getVersion() {
        return version;
    }

    public String getDepversion() {
        return depversion;
    }

    public int getPackagetype() {
        return packagetype;
    }

    public boolean isforce() {
        return isforce == 1;
    }

    public int isCard() {
        return this.isCard;
    }

    public String[] getHttps() {
        return https;
    }

    public String[] getResources() {
        return resources;
    }

    public boolean useDefaultUserAgent() {
        // Does not trigger loading; with no config yet this returns false.
        return config != null && config.getDefaultUserAgent() == 1;
    }

    /**
     * Loads the config at most once per call. It returns true only once a CompConfig has been
     * parsed and stored.
     */
    public boolean validate() {
        if (config != null)
            return true;

        installConfig();
        return config != null;
    }

    /**
     * An empty value triggers readConfig, which may read config.json and, as a side effect,
     * install the parsed config.
     */
    public String getRawConfigJson() {
        if (TextUtils.isEmpty(rawConfigJson))
            readConfig();

        return rawConfigJson;
    }

    public String getRawObjectJson() {
        return rawObjectJson;
    }

    /**
     * With a non-empty rawConfigJson, a forced reload re-parses the cached text, not the file on
     * disk.
     */
    public CompConfig getConfig(boolean forceReload) {
        if (config == null || forceReload)
            installConfig();
        return config;
    }

    /**
     * When reading from the file, readConfig has already parsed and set a config; it is parsed
     * again here from the same text. On a JSONException the previous config stays in place.
     */
    private synchronized boolean installConfig() {
        String json = readConfig();
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            CompConfig config = new CompConfig(new JSONObject(json), getInstallDir());
            setConfig(config);
            return true;
        } catch (JSONException e) {
            Log.w("comp", "fail to read conig from json " + rawConfigJson, e);
            return false;
        }
    }

    /**
     * Returns the cached text if present. Otherwise it reads config.json, and only when the file
     * parses into a CompConfig is that text cached and the config set. An empty or missing file,
     * an IO error or bad JSON all yield null and leave rawConfigJson empty.
     */
    private String readConfig() {
        if (!TextUtils.isEmpty(rawConfigJson))
            return rawConfigJson;

        String json = null;
        File file = getConfigFile();
        if (file != null && file.length() > 0) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                json = StreamUtils.copyStreamToString(stream);
                if (HybridEnv.isDebug()) {
                    Log.d("comp", "read (" + file + ") ");
                }
                CompConfig config = new CompConfig(new JSONObject(json), getInstallDir());
                setConfig(config);
                rawConfigJson = json;
            } catch (Exception e) {
                json = null;
                Log.w("comp", "fail to read config from file " + file, e);
            } finally {
                StreamUtils.closeQuietly(stream);
            }
        }
        return json;
    }

    /**
     * No internal root means no config file, and readConfig then returns null.
     */
    private File getConfigFile() {
        if (TextUtils.isEmpty(internalInstallDir)) {
            return null;
        }

        String installDir = getInstallDir();
        return new File(installDir, "config.json");
    }

    /**
     * Layout is root/id/version, for example root "/data/comps", id "abc" and version "1.2" give
     * "/data/comps/abc/1.2". The config file is then "/data/comps/abc/1.2/config.json".
     */
    public String getInstallDir() {
        if (TextUtils.isEmpty(internalInstallDir)) {
            return null;
        }

        return internalInstallDir + File.separator + id + File.separator + version;
    }

    public String getInstallRootDir() {
        if (TextUtils.isEmpty(internalInstallDir)) {
            return null;
        }

        return internalInstallDir + File.separator + id;
    }

    /**
     * Synchronized with installConfig so config and its three derived arrays change together.
     * Passing null clears all of them.
     */
    public synchronized void setConfig(CompConfig config) {
        this.config = config;
        if (this.config != null) {
            pages = this.config.getPages();
            https = this.config.getHttps();
            resources = this.config.getResources();
        } else {
            pages = null;
            https = null;
            resources = null;
        }
    }

    /**
     * Loads the config lazily when pages are absent, then returns the first page whose name equals
     * pathname exactly. It returns null for an empty name or when nothing matches.
     */
    public CompPage getPage(String pathname) {
        if (TextUtils.isEmpty(pathname)) {
            return null;
        }

        if (pages == null) {
            installConfig();
        }

        if (pages != null) {
            for (CompPage page : pages) {
                if (page.getName().equals(pathname))
                    return page;
            }
        }
        return null;
    }

    /**
     * Both components must share an id, otherwise it throws. An empty version on the other side
     * counts as older, an empty own version counts as not newer, and otherwise the result is a
     * strict greater-than. For example "1.10" against "1.9" compares 10 with 9 and returns true.
     */
    public boolean isNewerThan(Component component) {
        if (component == null)
            throw new IllegalArgumentException("component is null, why are you comparing..");
        if (!id.equals(component.getID()))
            throw new IllegalArgumentException("component id not match, why are you comparing..");
        if (TextUtils.isEmpty(component.getVersion())) {
            return true;
        }
        if (TextUtils.isEmpty(version)) {
            return false;
        }

        return compareVersion(version, component.getVersion()) <= 0 ? false : true;
    }

    /**
     * Only id is hashed; since equals also requires equal ids, equal components hash alike.
     * Versions of one id share a hash bucket but are not equal.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof Component))
            return false;

        // Two components are equal only when md5, version and id all match.
        return this.md5.equals(((Component) o).md5) &&
                this.version.equals(((Component) o).version) &&
                this.id.equals(((Component) o).getID());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("id:");
        sb.append(id);
        sb.append(", url:");
        sb.append(url);
        sb.append(", md5:");
        sb.append(md5);
        sb.append(", down:");
        sb.append(down);
        sb.append(", version:");
        sb.append(version);
        sb.append(", config:");
        // Relies on CompConfig's own toString for the config part.
        sb.append(config);
        return sb.toString();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The arrays are rebuilt
     * from the parcelled config rather than written separately.
     */
    protected Component(Parcel in) {
        id = in.readString();
        url = in.readString();
        md5 = in.readString();
        down = in.readInt();
        version = in.readString();
        config = in.readParcelable(CompConfig.class.getClassLoader());
        depversion = in.readString();
        packagetype = in.readInt();
        isforce = in.readInt();
        isCard = in.readInt();
        rawObjectJson = in.readString();
        rawConfigJson = in.readString();
        degradeUrl = in.readString();

        if (config != null) {
            pages = config.getPages();
            https = config.getHttps();
            resources = config.getResources();
        }
    }

    /**
     * Rebuilds components through the Parcel constructor.
     */
    public static final Creator<Component> CREATOR = new Creator<Component>() {
        @Override
        public Component createFromParcel(Parcel in) {
            return new Component(in);
        }

        @Override
        public Component[] newArray(int size) {
            return new Component[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format; any change must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeInt(down);
        dest.writeString(version);
        dest.writeParcelable(config, flags);
        dest.writeString(depversion);
        dest.writeInt(packagetype);
        dest.writeInt(isforce);
        dest.writeInt(isCard);
        dest.writeString(rawObjectJson);
        dest.writeString(rawConfigJson);
        dest.writeString(degradeUrl);
    }

    /**
     * Overridable hooks for the install roots; by default they come from the CompManager
     * singleton.
     */
    protected String getExternalInstallDir() {
        return CompManager.getInstance().getExternalInstallDir();
    }

    protected String getInternalInstallDir() {
        return CompManager.getInstance().getInternalInstallDir();
    }

    public String getDegradeUrl() {
        return degradeUrl;
    }


    /**
     * 比较两个版本号大小
     *
     * @param version1
     * @param version2
     * @return <p/>
     * version1比version2大返回1
     * version1等于version2返回0
     * version2比version1大返回-1
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (version1 == null) {
            return -1;
        }
        if (version2 == null) {
            return 1;
        }

        String[] items1 = version1.split("\\.");
        String[] items2 = version2.split("\\.");
        int length1 = items1.length;
        int length2 = items2.length;
        int min = Math.min(length1, length2);

        int i = 0;
        while (i < min) {
            try {
                int version1Item = Integer.parseInt(items1[i]);
                int version2Item = Integer.parseInt(items2[i]);
                if (version1Item > version2Item) {
                    return 1;
                }
                if (version1Item < version2Item) {
                    return -1;
                }
            } catch (Exception e) {
                //若不是纯数字
                int result = items1[i].compareTo(items2[i]);
                if (result != 0) {
                    return result;
                }
            }
            i++;
        }

        // When all shared segments are equal, the version with more segments is larger, so "1.2.0"
        // is greater than "1.2".
        if (length1 > length2) {
            return 1;
        } else if (length1 < length2) {
            return -1;
        } else {
            return 0;
        }
    }
}

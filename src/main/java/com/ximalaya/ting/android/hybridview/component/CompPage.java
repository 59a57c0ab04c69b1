package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompPage implements Parcelable {

    public static final int PAGE_TYPE_WEB = 0;
    public static final int PAGE_TYPE_WEB_HYBRID = 1;
    public static final int PAGE_TYPE_RN_HYBRID = 2;

    /**
     * Built through the private no-argument constructor, so file, login and install path stay
     * unset. It also sets the inherited name so that toString and writeToParcel see the same
     * value.
     */
    public static class WebPage extends CompPage {
        private String name;

        public WebPage(String name) {
            super();
            this.name = name;
            super.name = name;
            super.pageType = PAGE_TYPE_WEB;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getPageType() {
            return PAGE_TYPE_WEB;
        }
    }

    private String name;
    private String file;
    private boolean login;
    private String installFilePath;
    private String installFileUrl;
    private String installCompPath;

    private int pageType = PAGE_TYPE_WEB_HYBRID;

    private CompPage() {
    }

    public CompPage(JSONObject jsonObject, String installCompPath) throws JSONException {
        name = jsonObject.getString("name");
        // "fileAndroid" takes precedence; "file" is read only when it is missing or empty.
        file = jsonObject.optString("fileAndroid");
        if (TextUtils.isEmpty(file)) {
            file = jsonObject.optString("file");
        }
        login = jsonObject.optBoolean("login");
        pageType = jsonObject.optInt("pageType", PAGE_TYPE_WEB_HYBRID);
        this.installCompPath = installCompPath;
    }

    public int getPageType() {
        return pageType;
    }

    public String getName() {
        return name;
    }

    public String getInstalledFileName() {
        return file;
    }

    /**
     *
     * @return file:///data/data/xxx/xxx.html
     */
    public String getInstaledlFileUrl() {
        if (TextUtils.isEmpty(installFileUrl)) {
            String compPath = installCompPath;
            if (compPath != null && !compPath.endsWith(File.separator)) {
                if (file != null && !file.startsWith(File.separator)) {
                    compPath += File.separator;
                }
            }
            installFileUrl = "file://" + compPath + file;
        }
        return installFileUrl;
    }

    /**
     *
     * @return xxx.path
     */
    public String getInstallFilePath() {
        if (TextUtils.isEmpty(installFilePath)) {
            String compPath = installCompPath;
            if (compPath != null && !compPath.endsWith(File.separator)) {
                if (file != null && !file.startsWith(File.separator)) {
                    compPath += File.separator;
                }
            }
            installFilePath = compPath + file;
        }
        return installFilePath;
    }


    public boolean needLogin() {
        return login;
    }

    @Override
    public String toString() {
        return "{name:" + name + ", file:" + file + ", pageType:" + pageType + ", login:" + login + "}";
    }

    // for parcelable

    public static final Creator<CompPage> CREATOR = new Creator<CompPage>() {
        @Override
        public CompPage createFromParcel(Parcel source) {
            return new CompPage(source);
        }

        @Override
        public CompPage[] newArray(int size) {
            return new CompPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(file);
        // Login is stored inverted, 0 for true and 1 for false, and the Parcel constructor decodes
        // it with == 0, so both sides must change together.
        dest.writeInt(login ? 0 : 1);
        dest.writeString(installCompPath);
        // The cached URL and path are written as well, so a copy keeps them, or keeps null if they
        // were never requested.
        dest.writeString(installFileUrl);
        dest.writeString(installFilePath);

        dest.writeInt(pageType);
    }

    protected CompPage(Parcel in) {
        name = in.readString();
        file = in.readString();
        login = in.readInt() == 0;
        installCompPath = in.readString();
        installFileUrl = in.readString();
        installFilePath = in.readString();

        pageType = in.readInt();
    }

    private static JSONArray readJsonArray(Parcel in) {
        JSONArray jsonArray = null;
        try {
            String tmp = in.readString();
            if (tmp != null) {
                jsonArray = new JSONArray(tmp);
            }
        } catch (JSONException ignore) {
        }
        return jsonArray;
    }

    /**
     * True only when the joined install path names an existing regular file; a directory at that
     * path counts as invalid.
     */
    public boolean validate() {
        File file = new File(getInstallFilePath());
        return file.exists() && file.isFile();
    }
}

/*
 * Describes where a component's multi-version resources live. The resource path is normalised to
 * end in "/" and combined with the component id and version into a match-rule string. Instances
 * are built by CompConfig and pass through a Parcel as five strings in a fixed order.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

public class CompResource implements Parcelable {

    private String installCompPath;
    private String id;
    private String version;

    public String getInstallCompPath() {
        return installCompPath;
    }

    public void setInstallCompPath(String installCompPath) {
        this.installCompPath = installCompPath;
    }

    private String resourcePath;
    private String matchRule;

    /**
     * resourcePath must be non-null because endsWith is called on it. Example: "static/res", id
     * "abc" and version "1.0" give matchRule "static/res/abc/1.0".
     */
    public CompResource(String installCompPath, String id, String version, String resourcePath) {
        this.installCompPath = installCompPath;
        this.id = id;
        this.version = version;
        this.resourcePath = resourcePath;
        if (!this.resourcePath.endsWith("/")) {
            this.resourcePath += "/";
        }
        matchRule = this.resourcePath + id + "/" + version;

    }



    public String getMatchRule() {
        return matchRule;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these five strings back in the same order, and matchRule is
        // restored as stored rather than rebuilt.
        dest.writeString(installCompPath);
        dest.writeString(id);
        dest.writeString(version);
        dest.writeString(resourcePath);
        dest.writeString(matchRule);
    }

    protected CompResource(Parcel in) {
        installCompPath = in.readString();
        id = in.readString();
        version = in.readString();
        resourcePath = in.readString();
        matchRule = in.readString();
    }

    public static final Creator<CompResource> CREATOR = new Creator<CompResource>() {
        @Override
        public CompResource createFromParcel(Parcel source) {
            return new CompResource(source);
        }

        @Override
        public CompResource[] newArray(int size) {
            return new CompResource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}

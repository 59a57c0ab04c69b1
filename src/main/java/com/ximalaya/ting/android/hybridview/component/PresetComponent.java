/*
 * Component that also carries a comma-separated list of preset file names. The list is read from
 * the "files" key of an org.json or Gson object, or passed in directly, and survives Parcel round
 * trips.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.component.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PresetComponent extends Component {

    private String presetFiles;

    public PresetComponent(JSONObject comp, String installRootDir) throws JSONException {
        super(comp, installRootDir);
        this.presetFiles = comp.getString("files");
    }

    public PresetComponent(JsonObject compObject, String installRootDir) throws JsonParseException {
        super(compObject, installRootDir);
        this.presetFiles = JsonUtil.getString(compObject, "files");
    }

    public PresetComponent(String compId, String compName, String compVer, String presetComp, String presetFiles) {
        super(compId, compName, compVer, 0, presetComp, null, 0, 0 , 1,  null);
        this.presetFiles = presetFiles;
    }

    public String getRawPresetFiles() {
        return this.presetFiles;
    }

    /**
     * Splits on commas without trimming, so "a.js,b.css" gives two names, while "a.js, b.css"
     * keeps a leading space on the second; trailing empty entries are dropped by String.split.
     */
    public String[] getPresetFiles() {
        return this.presetFiles.split(",");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields; the Parcel constructor reads it in the same order,
        // so the two must stay in step.
        dest.writeString(this.presetFiles);
    }

    protected PresetComponent(Parcel in) {
        super(in);
        this.presetFiles = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, so unparcelled objects are
     * PresetComponent rather than plain Component.
     */
    public static final Parcelable.Creator<PresetComponent> CREATOR = new Parcelable.Creator<PresetComponent>() {
        @Override
        public PresetComponent createFromParcel(Parcel source) {
            return new PresetComponent(source);
        }

        @Override
        public PresetComponent[] newArray(int size) {
            return new PresetComponent[size];
        }
    };
}

/*
 * Describes one clickable area of a firework popup and what tapping it does: an action string, a
 * jump URL and jump type, and a rectangle from (x1, y1) to (x2, y2). Instances come from the
 * buttons list of Firework JSON, from a parcel, or from the two-argument constructor, which yields
 * a button spanning the whole area.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FireworkButton implements Parcelable {

    public String action;
    public String jumpUrl;
    public int jumpType;
    // 相对全屏的点击区域位置
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    /**
     * The field order here (jumpUrl, action, jumpType, then the four corners) differs from the
     * declaration order but matches writeToParcel exactly, which is what parcelling requires.
     */
    protected FireworkButton(Parcel in) {
        jumpUrl = in.readString();
        action = in.readString();
        jumpType = in.readInt();
        x1 = in.readFloat();
        y1 = in.readFloat();
        x2 = in.readFloat();
        y2 = in.readFloat();
    }

    public static final Creator<FireworkButton> CREATOR = new Creator<FireworkButton>() {
        @Override
        public FireworkButton createFromParcel(Parcel in) {
            return new FireworkButton(in);
        }

        @Override
        public FireworkButton[] newArray(int size) {
            return new FireworkButton[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fallback used by Firework.compatibility: it has no action, and corners (0,0) and (1,1) span
     * the full area on both axes.
     */
    public FireworkButton(String jumpUrl, int jumpType) {
        this.jumpUrl = jumpUrl;
        this.jumpType = jumpType;
        this.action = null;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 1;
        this.y2 = 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jumpUrl);
        dest.writeString(action);
        dest.writeInt(jumpType);
        dest.writeFloat(x1);
        dest.writeFloat(y1);
        dest.writeFloat(x2);
        dest.writeFloat(y2);
    }
}

/*
 * Base record for anything shown as a firework or ad popup: content type, show status, times of
 * the last show and jump, and plan identification. Setters compare the new value with the old one
 * and raise the public static changed flag. That flag is shared by all instances and by subclasses
 * such as Firework and AdModel, so one check reveals that some show state moved. Only hasShow, the
 * three times and status go into the parcel, and subclasses write their own fields after this
 * block. isValidFirework and isValidAd sort contentType into the firework range or the ad range.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FireworkShowInfo implements Parcelable {

    public static final int STATUS_UNKNOW = 0;
    public static final int STATUS_UN_SHOW = 1;
    public static final int STATUS_SHOW_AND_CLOSE = 2;
    public static final int STATUS_SHOW_AND_JUMP = 3;

    public static final int CONTENT_TYPE_PIC = 1;
    public static final int CONTENT_TYPE_VIDEO = 2;
    public static final int CONTENT_TYPE_H5 = 3;
    public static final int CONTENT_TYPE_ALPHA_VIDEO = 4;
    public static final int CONTENT_TYPE_CIRCULATION_VIDEO = 5;
    public static final int CONTENT_TYPE_XM_FLEXBOX = 6;

    /**
     * Ad types are 30 to 33 plus 39; 39 lies outside that run and is checked on its own in
     * isValidAd.
     */
    public static final int CONTENT_TYPE_ROUND_VIDEO = 39;
    public static final int CONTENT_TYPE_PIC_AD = 30;
    public static final int CONTENT_TYPE_VIDEO_AD = 32;
    public static final int CONTENT_TYPE_H5_AD = 33;
    public static final int CONTENT_TYPE_GIF_AD = 31;

    public static final String INTER_FROM_BOTTOM = "inBottom";
    public static final String INTER_FROM_TOP = "inTop";
    public static final String INTER_FROM_CENTER = "inCenter";

    /**
     * Gson fills this from either the contentType key or the showStyle key.
     */
    @SerializedName(value = "contentType", alternate = {"showStyle"})
    protected int contentType;

    protected boolean hasShow;
    protected long realStartTime;
    protected long realEndTime;
    protected long jumpTime;
    protected int status;
    protected String locationId;

    public int inPlanId;
    public String inPlanName;
    public String popupType;

    public boolean isPreview;

    protected FireworkShowInfo(Parcel in) {
        hasShow = in.readByte() != 0;
        realStartTime = in.readLong();
        realEndTime = in.readLong();
        jumpTime = in.readLong();
        status = in.readInt();
    }

    /**
     * Static, so it is one marker for every instance; it is cleared through Firework.setChanged,
     * while FireworkData keeps a separate flag with the same name.
     */
    public static boolean changed = false;

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        if (this.realStartTime != realStartTime) changed = true;
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        if (this.realEndTime != realEndTime) changed = true;
        this.realEndTime = realEndTime;
    }

    public void setJumpTime(long jumpTime) {
        // Unlike the other setters, this one marks changed even when the value is the same.
        changed = true;
        this.jumpTime = jumpTime;
    }

    public long getJumpTime() {
        return jumpTime;
    }

    public void setStatus(int status) {
        if (this.status != status) changed = true;
        this.status = status;
    }

    public int getContentType() {
        return contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setHasShow(boolean hasShow) {
        if (this.hasShow != hasShow) changed = true;
        this.hasShow = hasShow;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * contentType, locationId, the plan fields and popupType are not written here; isPreview is
     * written by AdModel instead.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasShow ? 1 : 0));
        dest.writeLong(realStartTime);
        dest.writeLong(realEndTime);
        dest.writeLong(jumpTime);
        dest.writeInt(status);
    }

    public boolean isValidFirework() {
        // Accepts types 1 through 6 inclusive, so 4 passes and 30 does not.
        return contentType >= CONTENT_TYPE_PIC && contentType <= CONTENT_TYPE_XM_FLEXBOX;
    }

    public boolean isValidAd() {
        // The range 30 to 33 covers the picture, GIF, video and H5 ad types, and 39 is added
        // alone, so 34 to 38 fail.
        return (contentType >= CONTENT_TYPE_PIC_AD && contentType <= CONTENT_TYPE_H5_AD) || contentType == CONTENT_TYPE_ROUND_VIDEO;
    }

    /**
     * Defaults for types without an identity of their own; Firework and AdModel override both.
     */
    public int getId() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public static final Creator<FireworkShowInfo> CREATOR = new Creator<FireworkShowInfo>() {
        @Override
        public FireworkShowInfo createFromParcel(Parcel in) {
            return new FireworkShowInfo(in);
        }

        @Override
        public FireworkShowInfo[] newArray(int size) {
            return new FireworkShowInfo[size];
        }
    };
}

/*
 * Describes one firework popup as it arrives in server JSON: jump target, timing, resource, click
 * buttons and frequency settings, layered on the show state kept by FireworkShowInfo. update
 * refreshes an existing instance from a newer copy without touching its show state. compatibility
 * fills fireworkButtons from the older jumpUrl/jumpType pair when no button list came in. Resource
 * is the nested Parcelable for downloadable media, while EventFireworkShowInfo and PreviewFirework
 * are plain holders. Change tracking goes through the static changed flag inherited from
 * FireworkShowInfo.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Firework extends FireworkShowInfo {

    protected int id;
    protected String name;
    public int jumpType;
    public String jumpUrl;
    public long expireMilliseconds;
    public long preDelayMilliseconds;
    public int prevFireworkId;
    public boolean ignoreFrequencyControl;
    public String httpCheckCallback;

    public String resCallback;
    public Resource resource;
    public long startAt;

    @SerializedName(value = "buttons")
    public ArrayList<FireworkButton> fireworkButtons;

    protected Firework(Parcel in) {
        // Only the base show state is read here. Firework has no writeToParcel of its own, so the
        // inherited method writes only that base block and the two stay aligned.
        super(in);
    }

    /**
     * Copies the server-driven settings from fw onto this instance. It leaves id, jumpType,
     * jumpUrl and the inherited show state (hasShow, times, status) unchanged, so a refreshed
     * firework keeps its recorded display history.
     */
    public void update(Firework fw) {
        contentType = fw.contentType;
        expireMilliseconds = fw.expireMilliseconds;
        httpCheckCallback = fw.httpCheckCallback;
        name = fw.name;
        // resource and fireworkButtons are assigned by reference, so this instance and fw share
        // the same objects afterwards.
        resource = fw.resource;
        preDelayMilliseconds = fw.preDelayMilliseconds;
        prevFireworkId = fw.prevFireworkId;
        startAt = fw.startAt;
        resCallback = fw.resCallback;
        fireworkButtons = fw.fireworkButtons;
        ignoreFrequencyControl = fw.ignoreFrequencyControl;
    }

    /**
     * When no buttons were sent, builds a single button from jumpUrl and jumpType. That
     * constructor sets the area from (0,0) to (1,1), so the whole screen is the click target. A
     * non-empty list is left as it is.
     */
    public void compatibility(){
        if(fireworkButtons == null || fireworkButtons.size() == 0){
            ArrayList<FireworkButton> arrayList = new ArrayList<>(1);
            arrayList.add(new FireworkButton(jumpUrl, jumpType));
            fireworkButtons = arrayList;
        }
    }

    public boolean isHasShow(){
        return hasShow;
    }

    /**
     * These read and write FireworkShowInfo.changed, a single static flag shared by every
     * show-info instance rather than a per-firework value.
     */
    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean isChange) {
        changed = isChange;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints hasShow and the value returned by getName.
        return  "show:" + hasShow + " id" + getName();
    }

    public static class Resource implements Parcelable {
        public String md5;
        public String url;
        public long flexboxId;
        public int type;

        /**
         * True only when type equals RES_OFF_LINE (2); RES_ON_LINE (1) or any other value gives
         * false.
         */
        public boolean isOffLineRes() {
            return RES_OFF_LINE == type;
        }

        public static final int RES_ON_LINE = 1;
        public static final int RES_OFF_LINE = 2;
        /*弹窗*/
        public String previewPictureUrl;
        public String previewPictureMD5;
        public String backgroundPictureUrl;
        public String backgroundPictureMD5;
        /*播放页*/
        public String largeMD5;
        public String largeVideoUrl;
        public String middleVideoUrl;
        public String middleMD5;
        public String smallVideoUrl;
        public String smallMD5;
        public boolean music;
        public boolean defaultOpenMusic;

        /**
         * The read order must match writeToParcel field by field; flexboxId comes last in both,
         * even though it is declared near the top.
         */
        protected Resource(Parcel in) {
            md5 = in.readString();
            url = in.readString();
            type = in.readInt();
            previewPictureUrl = in.readString();
            previewPictureMD5 = in.readString();
            backgroundPictureUrl = in.readString();
            backgroundPictureMD5 = in.readString();
            largeMD5 = in.readString();
            largeVideoUrl = in.readString();
            middleVideoUrl = in.readString();
            middleMD5 = in.readString();
            smallVideoUrl = in.readString();
            smallMD5 = in.readString();
            music = in.readByte() != 0;
            defaultOpenMusic = in.readByte() != 0;
            flexboxId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(md5);
            dest.writeString(url);
            dest.writeInt(type);
            dest.writeString(previewPictureUrl);
            dest.writeString(previewPictureMD5);
            dest.writeString(backgroundPictureUrl);
            dest.writeString(backgroundPictureMD5);
            dest.writeString(largeMD5);
            dest.writeString(largeVideoUrl);
            dest.writeString(middleVideoUrl);
            dest.writeString(middleMD5);
            dest.writeString(smallVideoUrl);
            dest.writeString(smallMD5);
            dest.writeByte((byte) (music ? 1 : 0));
            dest.writeByte((byte) (defaultOpenMusic ? 1 : 0));
            dest.writeLong(flexboxId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel in) {
                return new Resource(in);
            }

            @Override
            public Resource[] newArray(int size) {
                return new Resource[size];
            }
        };
    }

    public static class EventFireworkShowInfo {
        public ArrayMap<String, EventPlanShowInfo> eventPlanShowInfoArrayMap;
    }

    public static class PreviewFirework {
        public int ret;
        public Firework firework;
    }

}

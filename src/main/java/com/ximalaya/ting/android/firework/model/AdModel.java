/*
 * Holds one advertisement entry, which Gson fills from JSON keys matching the field names and
 * which travels between Android components as a Parcelable built on the shared show state of
 * FireworkShowInfo. The parcel constructor first lets the superclass read its block. It then reads
 * this class's fields in exactly the order writeToParcel writes them after super.writeToParcel, so
 * the two methods must change together. ShareData is a nested Parcelable written inside the same
 * parcel. getId exposes adid as the identifier seen through the base type.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdModel extends FireworkShowInfo implements Parcelable {

    public String adMark;
    public int adType;
    public int adid;
    public String adpr;
    public String apkUrl;
    public boolean auto;
    public String bucketIds;
    public List<String> clickTokens;
    public int clickType;
    public String cover;
    public String dpRealLink;
    public long endAt;
    public int isInternal;
    public boolean isLandScape;
    public boolean isShareFlag;
    public String link;
    public int linkType;
    public int loadingShowTime;
    public int openLinkType;
    public int planId;
    public String realLink;
    public String recSrc;
    public String recTrack;
    public String scheme;
    public ShareData shareData;
    public List<String> showTokens;
    public long startAt;
    public ArrayList<String> thirdClickStatUrls;
    public ArrayList<String> thirdShowStatUrls;
    public String thirdStatUrl;

    /**
     * The fields from h5MD5 through resMd5, and commonPath, are set only by Gson or setCommonPath.
     * Neither the parcel constructor nor writeToParcel touches them, so a copy rebuilt from a
     * parcel holds their defaults.
     */
    public String h5MD5;

    public String videoUrl;

    public String videoMD5;

    public String h5Link;

    public String bgCover;

    public String bgCoverMD5;

    /**
     * Gson reads this value from either the music key or the loopVideoHasSound key, and writes it
     * back under music.
     */
    @SerializedName(value = "music", alternate = {"loopVideoHasSound"})
    public boolean music;

    /**
     * Gson accepts either defaultOpenMusic or loopVideoDefaultPlay here, so both payload shapes
     * land in the same field.
     */
    @SerializedName(value = "defaultOpenMusic", alternate = {"loopVideoDefaultPlay"})
    public boolean defaultOpenMusic;

    /**
     * Mapped to the JSON key sourceMD5 rather than to the field name.
     */
    @SerializedName("sourceMD5")
    public String resMd5;

    private String commonPath;

    public void setCommonPath(String commonPath) {
        this.commonPath = commonPath;
    }

    public String getCommonPath() {
        return commonPath;
    }

    @Override
    public int getId() {
        // The ad's identity is adid, replacing the base default of 0.
        return adid;
    }

    @Override
    public String getName() {
        return null;
    }

    public static class ShareData implements Parcelable {
        public String linkUrl;
        public String linkTitle;
        public String linkCoverPath;
        public String linkContent;
        public boolean isExternalUrl;

        /**
         * Reads the five fields in the order writeToParcel writes them; the boolean travels as one
         * byte, where any nonzero value means true.
         */
        protected ShareData(Parcel in) {
            linkUrl = in.readString();
            linkTitle = in.readString();
            linkCoverPath = in.readString();
            linkContent = in.readString();
            isExternalUrl = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(linkUrl);
            dest.writeString(linkTitle);
            dest.writeString(linkCoverPath);
            dest.writeString(linkContent);
            dest.writeByte((byte) (isExternalUrl ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcelable contract requires this static CREATOR field so the framework can rebuild
         * ShareData from a parcel.
         */
        public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
            @Override
            public ShareData createFromParcel(Parcel in) {
                return new ShareData(in);
            }

            @Override
            public ShareData[] newArray(int size) {
                return new ShareData[size];
            }
        };
    }

    protected AdModel(Parcel in) {
        // Must run first, because FireworkShowInfo writes its block before this class's fields,
        // and reading it here keeps every later position aligned.
        super(in);
        adMark = in.readString();
        adType = in.readInt();
        adid = in.readInt();
        adpr = in.readString();
        apkUrl = in.readString();
        auto = in.readByte() != 0;
        bucketIds = in.readString();
        // createStringArrayList returns null when the writer wrote a null list, so these lists may
        // be null after unparcelling.
        clickTokens = in.createStringArrayList();
        clickType = in.readInt();
        cover = in.readString();
        dpRealLink = in.readString();
        endAt = in.readLong();
        isInternal = in.readInt();
        isLandScape = in.readByte() != 0;
        isShareFlag = in.readByte() != 0;
        link = in.readString();
        linkType = in.readInt();
        loadingShowTime = in.readInt();
        openLinkType = in.readInt();
        planId = in.readInt();
        realLink = in.readString();
        recSrc = in.readString();
        recTrack = in.readString();
        scheme = in.readString();
        // ShareData is written together with its class name; the AdModel class loader resolves
        // that name, and a null shareData comes back as null.
        shareData = in.readParcelable(AdModel.class.getClassLoader());
        showTokens = in.createStringArrayList();
        startAt = in.readLong();
        thirdClickStatUrls = in.createStringArrayList();
        thirdShowStatUrls = in.createStringArrayList();
        thirdStatUrl = in.readString();
        // isPreview belongs to FireworkShowInfo but is carried in this class's block, after
        // thirdStatUrl, not in the superclass block.
        isPreview = in.readByte() != 0;
        music = in.readByte() != 0;
        defaultOpenMusic = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base block first to match the constructor, which calls super(in) before
        // reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(adMark);
        dest.writeInt(adType);
        dest.writeInt(adid);
        dest.writeString(adpr);
        dest.writeString(apkUrl);
        dest.writeByte((byte) (auto ? 1 : 0));
        dest.writeString(bucketIds);
        dest.writeStringList(clickTokens);
        dest.writeInt(clickType);
        dest.writeString(cover);
        dest.writeString(dpRealLink);
        dest.writeLong(endAt);
        dest.writeInt(isInternal);
        dest.writeByte((byte) (isLandScape ? 1 : 0));
        dest.writeByte((byte) (isShareFlag ? 1 : 0));
        dest.writeString(link);
        dest.writeInt(linkType);
        dest.writeInt(loadingShowTime);
        dest.writeInt(openLinkType);
        dest.writeInt(planId);
        dest.writeString(realLink);
        dest.writeString(recSrc);
        dest.writeString(recTrack);
        dest.writeString(scheme);
        dest.writeParcelable(shareData, flags);
        dest.writeStringList(showTokens);
        dest.writeLong(startAt);
        dest.writeStringList(thirdClickStatUrls);
        dest.writeStringList(thirdShowStatUrls);
        dest.writeString(thirdStatUrl);
        dest.writeByte((byte) (isPreview ? 1 : 0));
        dest.writeByte((byte) (music ? 1 : 0));
        dest.writeByte((byte) (defaultOpenMusic ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR used by the framework to rebuild AdModel instances and arrays from a parcel.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };
}

/*
 * Immutable purchase details for an album, with prices kept as integer cents and exposed in yuan
 * through float getters. Instances come either from Builder's chained setters followed by build(),
 * or from a Parcel through CREATOR, and they can also be Java-serialized. writeToParcel and the
 * Parcel constructor must handle fields in the same order. Extra order items are parceled through
 * OrderExtraItem.CREATOR.
 */
package com.ximalaya.ting.kid.domain.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class AlbumPaymentInfo implements Parcelable, Serializable {
    
    private static final long serialVersionUID = 1L;
    public final long albumId;
    public final String albumName;
    public final boolean isFinished;
    public final long price; // 单位：分
    public final long vipPrice; // 单位：分
    public final long validityDay;
    public final boolean hasDiscount;
    public final boolean isPep;
    public final String title;
    public final List<OrderExtraItem> extraItems;
    
    public String getProductName() {
        return albumName;
    }
    
    /**
     * Converts cents to yuan; the 1f factor forces float division, so a price of 1990 yields 19.9
     * instead of the integer 19.
     */
    public float getPrice() {
        return 1f * price / 100;
    }
    
    public float getVipPrice() {
        return 1f * vipPrice / 100;
    }
    
    /**
     * Saving in yuan from the two cent prices: price 1990 and vipPrice 1490 give 5.0. The result
     * turns negative if vipPrice is higher.
     */
    public float getDiscount() {
        return 1f * (price - vipPrice) / 100;
    }
    
    /**
     * Copies builder values as they are, so any field the builder never set keeps its Java default
     * (0, false or null); extraItems shares the builder's list reference rather than a copy.
     */
    public AlbumPaymentInfo(Builder builder) {
        albumId = builder.albumId;
        albumName = builder.albumName;
        isFinished = builder.finished;
        price = builder.price;
        vipPrice = builder.vipPrice;
        validityDay = builder.validityDay;
        hasDiscount = builder.hasDiscount;
        isPep = builder.isPep;
        title = builder.title;
        extraItems = builder.extraItems;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        // Each boolean goes as one byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte(this.isFinished ? (byte) 1 : (byte) 0);
        dest.writeLong(this.price);
        dest.writeLong(this.vipPrice);
        dest.writeLong(this.validityDay);
        dest.writeByte(this.hasDiscount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPep ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        // A null list is written as a negative count and comes back from createTypedArrayList as
        // null, not as an empty list.
        dest.writeTypedList(this.extraItems);
    }
    
    /**
     * Field reads must follow writeToParcel's order exactly, since a Parcel stores values without
     * names.
     */
    protected AlbumPaymentInfo(Parcel in) {
        this.albumId = in.readLong();
        this.albumName = in.readString();
        this.isFinished = in.readByte() != 0;
        this.price = in.readLong();
        this.vipPrice = in.readLong();
        this.validityDay = in.readLong();
        this.hasDiscount = in.readByte() != 0;
        this.isPep = in.readByte() != 0;
        this.title = in.readString();
        this.extraItems = in.createTypedArrayList(OrderExtraItem.CREATOR);
    }
    
    public static final Creator<AlbumPaymentInfo> CREATOR = new Creator<AlbumPaymentInfo>() {
        @Override
        public AlbumPaymentInfo createFromParcel(Parcel source) {
            return new AlbumPaymentInfo(source);
        }
        
        @Override
        public AlbumPaymentInfo[] newArray(int size) {
            return new AlbumPaymentInfo[size];
        }
    };
    
    /**
     * Mutable collector for the constructor: each setter returns this for chaining, and build()
     * may run with any subset of fields set.
     */
    public static final class Builder {
        private long albumId;
        private String albumName;
        private boolean finished;
        private long price;
        private long vipPrice;
        private long validityDay;
        private boolean hasDiscount;
        private boolean isPep;
        private String title;
        private List<OrderExtraItem> extraItems;
        
        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }
        
        public Builder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }
        
        public Builder setFinished(boolean finished) {
            this.finished = finished;
            return this;
        }
        
        public Builder setPrice(long price) {
            this.price = price;
            return this;
        }
        
        public Builder setVipPrice(long vipPrice) {
            this.vipPrice = vipPrice;
            return this;
        }
        
        public Builder setHasDiscount(boolean hasDiscount) {
            this.hasDiscount = hasDiscount;
            return this;
        }
        
        public AlbumPaymentInfo build() {
            return new AlbumPaymentInfo(this);
        }
    }
}

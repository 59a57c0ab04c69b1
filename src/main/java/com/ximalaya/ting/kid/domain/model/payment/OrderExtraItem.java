/*
 * One name/value pair attached to an order, parceled as two strings with name first, and also
 * Java-serializable.
 */
package com.ximalaya.ting.kid.domain.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * extraItemlist列表项
 *
 * @see H5OrderInfo#extraItemlist
 */
public class OrderExtraItem implements Parcelable, Serializable {

    private String name;
    private String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public OrderExtraItem() {
    }

    /**
     * Reads name then value, matching writeToParcel; swapping either side would exchange the two
     * strings.
     */
    protected OrderExtraItem(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    /**
     * AlbumPaymentInfo passes this CREATOR to createTypedArrayList to rebuild its extra item list.
     */
    public static final Parcelable.Creator<OrderExtraItem> CREATOR = new Parcelable.Creator<OrderExtraItem>() {
        @Override
        public OrderExtraItem createFromParcel(Parcel source) {
            return new OrderExtraItem(source);
        }

        @Override
        public OrderExtraItem[] newArray(int size) {
            return new OrderExtraItem[size];
        }
    };
}

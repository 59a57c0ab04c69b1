/*
 * Holds one configuration entry (group, item name, a text value and a type tag) and passes it
 * between Android components as a Parcelable. CREATOR rebuilds an entry through the Parcel
 * constructor, which reads fields back in write order.
 */
package com.ximalaya.ting.android.opensdk.model.configure;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigWrapItem implements Parcelable{
    public String groupName;
    public String itemName;
    public String value;
    public String type;

    /**
     * The tag only labels the entry; value itself always stays a String.
     */
    public static final String TYPE_INT = "type_int";
    public static final String TYPE_STRING = "type_string";
    public static final String TYPE_BOOL = "type_bool";

    public ConfigWrapItem (String groupName,String itemName,String value ,String type){
        this.groupName = groupName;
        this.itemName = itemName;
        this.value = value;
        this.type = type;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or values land in the wrong
     * fields.
     */
    protected ConfigWrapItem(Parcel in) {
        groupName = in.readString();
        itemName = in.readString();
        value = in.readString();
        type = in.readString();
    }



    // Hook for subclasses; does nothing by default.
    public void onHandleItem(){}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeString(itemName);
        dest.writeString(value);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors in the parcelled contents.
        return 0;
    }

    /**
     * Android finds this static field by name when unparcelling.
     */
    public static final Creator<ConfigWrapItem> CREATOR = new Creator<ConfigWrapItem>() {
        @Override
        public ConfigWrapItem createFromParcel(Parcel in) {
            return new ConfigWrapItem(in);
        }

        @Override
        public ConfigWrapItem[] newArray(int size) {
            return new ConfigWrapItem[size];
        }
    };
}

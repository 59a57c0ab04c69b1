/*
 * Groups channels keyed by a type string and sends them across processes as a Parcelable. The
 * public constructor keeps the given map itself, so later changes to that map show through
 * getChannels. On the wire, the map becomes a count followed by that many key and channel pairs,
 * which the Parcel constructor reads back into a new HashMap.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataSources implements Parcelable {

    private final Map<String, Channel> type2Channel;

    public DataSources(Map<String, Channel> type2Channel) {
        this.type2Channel = type2Channel;
    }

    /**
     * Returns the map's live values view rather than a separate list.
     */
    public Collection<Channel> getChannels() {
        return type2Channel.values();
    }

    @Override
    public String toString() {
        return "DataSources{" +
                "type2Channel=" + type2Channel +
                '}';
    }

    // ==========================
    //        Parcelable
    // ==========================

    public static final Creator<DataSources> CREATOR = new Creator<DataSources>() {
        @Override
        public DataSources createFromParcel(Parcel in) {
            return new DataSources(in);
        }

        @Override
        public DataSources[] newArray(int size) {
            return new DataSources[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many pairs follow. For example, two entries
        // write 2, then key, channel, key, channel.
        dest.writeInt(type2Channel.size());
        Set<Map.Entry<String, Channel>> entries = type2Channel.entrySet();
        for (Map.Entry<String, Channel> entry : entries) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    protected DataSources(Parcel in) {
        int size = in.readInt();
        // The map is rebuilt as a HashMap whatever the sender's map type was, so any ordering the
        // sender's map had is not kept.
        type2Channel = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // The key is read before its channel, matching the write order. Channel's class loader
            // lets readParcelable find its creator.
            type2Channel.put(in.readString(), in.<Channel>readParcelable(Channel.class.getClassLoader()));
        }
    }

}

/*
 * Describes a typed barrier, used elsewhere as a pause cause. It carries two flags (whether it is
 * breakable and whether playback resumes on break), an int resumeTtl and a long resumeBefore, and
 * it crosses processes as a Parcelable. Instances come from obtainBuilder() and build().
 * resumeBefore is then set through the chained setResumeBefore. Equality looks at type alone, so
 * two barriers that share a type but differ in flags are treated as the same barrier.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.baseutils.Preconditions;

public class Barrier implements Parcelable {

    private String type;
    private boolean isBreakable, resumeOnBreak;
    private int     resumeTtl;
    private long    resumeBefore;

    public static final String[] defaultStrings = new String[]{"", "",
                                                               "", ""};

    /**
     * Copies the builder's current values. The builder has no resumeBefore, so a new barrier
     * starts with 0 there until setResumeBefore is called.
     */
    private Barrier(BarrierBuilder builder) {
        Preconditions.checkStrings(new String[]{});
        Preconditions.checkInt(builder.resumeTtl);
        type = builder.type;
        isBreakable = builder.isBreakable;
        resumeOnBreak = builder.resumeOnBreak;
        resumeTtl = builder.resumeTtl;
    }

    public boolean isResumeOnBreak() {
        return resumeOnBreak;
    }

    public int getResumeTtl() {
        return resumeTtl;
    }

    public String getType() {
        return type;
    }

    public boolean isBreakable() {
        return isBreakable;
    }

    public long getResumeBefore() {
        return resumeBefore;
    }

    /**
     * Returns this so the call can be chained straight after build().
     */
    public Barrier setResumeBefore(long resumeBefore) {
        this.resumeBefore = resumeBefore;
        return this;
    }

    public static BarrierBuilder obtainBuilder() {
        return new BarrierBuilder();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Barrier)) return false;

        // 目前只根据 type 判断是否是同一个 Barrier
        return type.equals(((Barrier) obj).type);
    }

    @Override
    public String toString() {
        return "Barrier{"
                + "type='" + type + '\''
                + ", isBreakable=" + isBreakable
                + ", resumeOnBreak=" + resumeOnBreak
                + ", resumeTtl=" + resumeTtl
                + ", resumeBefore=" + resumeBefore
                + '}';
    }

    // ============================
    //      Parcelable
    // ============================

    public static final Creator<Barrier> CREATOR = new Creator<Barrier>() {
        @Override
        public Barrier createFromParcel(Parcel in) {
            return new Barrier(in);
        }

        @Override
        public Barrier[] newArray(int size) {
            return new Barrier[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, because the parcel carries no
        // names. Each boolean takes one byte: 1 for true, 0 for false.
        dest.writeString(type);
        dest.writeByte((byte) (isBreakable ? 1 : 0));
        dest.writeByte((byte) (resumeOnBreak ? 1 : 0));
        dest.writeInt(resumeTtl);
        dest.writeLong(resumeBefore);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Any nonzero flag byte counts as
     * true.
     */
    protected Barrier(Parcel in) {
        type = in.readString();
        isBreakable = in.readByte() != 0;
        resumeOnBreak = in.readByte() != 0;
        resumeTtl = in.readInt();
        resumeBefore = in.readLong();
    }

    /**
     * Default values are type null, breakable true, resumeOnBreak false and resumeTtl 0. There is
     * no setter for isBreakable, so every barrier made by build() is breakable, and only a parcel
     * copy can carry false.
     */
    public static final class BarrierBuilder {
        private String  type;
        private boolean isBreakable    = true;
        private boolean resumeOnBreak  = false;
        private int     resumeTtl      = 0;


        private BarrierBuilder() {
        }

        public BarrierBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public BarrierBuilder setResumeOnBreak(boolean resumeOnBreak) {
            this.resumeOnBreak = resumeOnBreak;
            return this;
        }

        public BarrierBuilder setResumeTtl(int resumeTtl) {
            this.resumeTtl = resumeTtl;
            return this;
        }

        /**
         * Each call makes a new Barrier from the builder's current values, so one builder can
         * produce several barriers.
         */
        public Barrier build() {
            return new Barrier(this);
        }
    }
}

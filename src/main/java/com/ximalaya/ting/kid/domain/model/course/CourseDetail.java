/*
 * Course summary that moves between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same fields in the same order, and CREATOR calls that constructor
 * to rebuild an instance. The nested LastStudy record is parceled inside it the same way. Price
 * goes through Java serialization rather than as a Parcelable.
 */
package com.ximalaya.ting.kid.domain.model.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail.Price;

public class CourseDetail implements Parcelable {
    private long courseId;
    private long albumId;
    private String title;
    private String coverUrl;
    // 描述
    private String description;
    private int studentCount;
    // 原价
    private long originPrice;
    // 价格
    private Price price;
    // 是否完结
    private boolean finished;
    private int lessonCount;
    private int studyCount;
    // 老师名字
    private String teacherName;
    private int level;
    private int sort;
    private int status;
    // 上次学习
    private LastStudy lastStudy;

    /**
     * Where the user last stopped: a lesson id and a study time, parceled as two longs in that
     * order.
     */
    public static class LastStudy implements Parcelable {
        private long lessonId;
        private long studyTime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.lessonId);
            dest.writeLong(this.studyTime);
        }

        public LastStudy() {
        }

        /**
         * Reads the two longs in the same order writeToParcel wrote them.
         */
        protected LastStudy(Parcel in) {
            this.lessonId = in.readLong();
            this.studyTime = in.readLong();
        }

        public static final Parcelable.Creator<LastStudy> CREATOR = new Parcelable.Creator<LastStudy>() {
            @Override
            public LastStudy createFromParcel(Parcel source) {
                return new LastStudy(source);
            }

            @Override
            public LastStudy[] newArray(int size) {
                return new LastStudy[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.courseId);
        dest.writeLong(this.albumId);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        dest.writeString(this.description);
        dest.writeInt(this.studentCount);
        dest.writeLong(this.originPrice);
        // Price is written with Java serialization and cast back on read, so it must stay
        // Serializable.
        dest.writeSerializable(this.price);
        // A boolean goes as one byte, 1 or 0; on read any nonzero byte becomes true.
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeInt(this.lessonCount);
        dest.writeInt(this.studyCount);
        dest.writeString(this.teacherName);
        dest.writeInt(this.level);
        dest.writeInt(this.sort);
        dest.writeInt(this.status);
        // A null lastStudy is written as a marker and reads back as null.
        dest.writeParcelable(this.lastStudy, flags);
    }

    public CourseDetail() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel keeps no field names; adding
     * a field to one method but not the other shifts every later value.
     */
    protected CourseDetail(Parcel in) {
        this.courseId = in.readLong();
        this.albumId = in.readLong();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.description = in.readString();
        this.studentCount = in.readInt();
        this.originPrice = in.readLong();
        this.price = (Price) in.readSerializable();
        this.finished = in.readByte() != 0;
        this.lessonCount = in.readInt();
        this.studyCount = in.readInt();
        this.teacherName = in.readString();
        this.level = in.readInt();
        this.sort = in.readInt();
        this.status = in.readInt();
        // LastStudy's class loader lets the parcel resolve the nested class while unmarshalling.
        this.lastStudy = in.readParcelable(LastStudy.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseDetail> CREATOR = new Parcelable.Creator<CourseDetail>() {
        @Override
        public CourseDetail createFromParcel(Parcel source) {
            return new CourseDetail(source);
        }

        @Override
        public CourseDetail[] newArray(int size) {
            return new CourseDetail[size];
        }
    };
}

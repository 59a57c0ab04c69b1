/*
 * Holds the detail of a picture-book album and its records, and carries it between Android
 * components as a Parcelable while also marking it Serializable. The primary constructor holds the
 * values. The secondary constructor rebuilds them from a Parcel in exactly the order writeToParcel
 * writes them, so the two must always change together. The nested AdvertisingPlace, Record and
 * Price types follow the same pattern with their own CREATORs, and the outer class reads records
 * and the advertising place through those creators.
 */
package com.ximalaya.ting.kid.domain.model.book

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.common.Tag
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo
import java.io.Serializable

data class PictureBookDetail(val albumId: Long,
                             val albumUid: Long,
                             val coverPath: String,
                             val hasFreeTrack: Boolean,//绘本是否有试听目录
                             val isAuthorized: Boolean,
                             val isTryout: Boolean,//绘本是否为试听
                             val albumType: Int,//0,专辑 1,绘本
                             val hbType: Int,//绘本类型0单本1系列
                             val isFinished: Int,
                             private var _isSubscribed: Boolean,
                             val playCount: Int,//播放数
                             val richIntro: String,//富文本介绍
                             val status: Int, // 0售罄 1正常
                             val subscriptionCount: Long,//收藏数
                             val shortIntro: String,//普通文本介绍
                             val tags: List<Tag>,
                             val title: String,//标题
                             val vipType: Int,//vip类型 0 免费节目  1VIP节目
                             val labelType: Int,//标签类型1 vip3 会员折扣 4新品 5 活动
                             val recordCount: Long,//单本为话数，系列本为集数
                             val recordList: ArrayList<Record>,
                             val advertisingPlace: AdvertisingPlace?,
                             val shareUrl: String,
                             val shareMiniProgramPath: String,//小程序分享路径
                             val albumPaymentInfo: AlbumPaymentInfo?) : Parcelable, Serializable {

    // Scans recordList in order and returns the first record whose recordId matches. With
    // duplicate ids the earlier record wins; an empty list or an id that is not present gives
    // null.
    fun getRecord(recordId: Long): PictureBookDetail.Record? = recordList.firstOrNull {
        it.recordId == recordId
    }

    // The subscribed flag is the only mutable top-level value. As a constructor property it takes
    // part in the data class equals and hashCode, so toggling it changes how two otherwise equal
    // details compare.
    fun isSubscribed(): Boolean {
        return _isSubscribed
    }

    // Changes take effect on the next writeToParcel, because _isSubscribed is written there as 1
    // or 0.
    fun setSubscribed(subscribed: Boolean) {
        _isSubscribed = subscribed
    }

    fun getId(): Long = albumId

    // Only vipType 1 counts as VIP here, and isFreeContent accepts only 0. Any other value makes
    // both checks false.
    fun isVipContent() = vipType == 1

    fun isFreeContent() = vipType == 0

    // Per the hbType field comment, 0 means a single book and 1 a series. This also decides
    // whether recordCount counts episodes or volumes.
    fun isSingleBook() = hbType == 0

    fun isSoldOut() = status == 0

    // Reads each value in writeToParcel order and turns the int-encoded booleans back with != 0,
    // so a written 1 reads as true. Reading a field out of order shifts every later value.
    constructor(src: Parcel) : this(
            src.readLong(),
            src.readLong(),
            src.readString(),
            src.readInt() != 0,
            src.readInt() != 0,
            src.readInt() != 0,
            src.readInt(),
            src.readInt(),
            src.readInt(),
            src.readInt() != 0,
            src.readInt(),
            src.readString(),
            src.readInt(),
            src.readLong(),
            src.readString(),
            src.readInt().let {
                // The tag count is read first and also sizes the list, so a count of 0 yields an
                // empty list. Each tag comes back through readSerializable and is cast to Tag; an
                // object of another type throws ClassCastException.
                ArrayList<Tag>(it).apply {
                    repeat(it) {
                        add(src.readSerializable() as Tag)
                    }
                }
            },
            src.readString(),
            src.readInt(),
            src.readInt(),
            src.readLong(),
            src.readInt().let {
                // Records carry no per-item null marker and are read straight through
                // Record.CREATOR. This works only because writeToParcel writes every element in
                // place.
                ArrayList<PictureBookDetail.Record>(it).apply {
                    repeat(it) {
                        add(Record.CREATOR.createFromParcel(src))
                    }
                }
            },
            if (src.readInt() == 0) null else AdvertisingPlace.CREATOR.createFromParcel(src),
            src.readString(),
            src.readString(),
            src.readParcelable(PictureBookDetail::class.java.classLoader))

    override fun describeContents() = 0

    // Returns Unit through with(dest). Every write here must mirror the read in the Parcel
    // constructor, in both type and position.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(albumId)
        writeLong(albumUid)
        writeString(coverPath)
        // Booleans are stored as ints because the constructor decodes them with readInt() != 0.
        writeInt((if (hasFreeTrack) 1 else 0))
        writeInt((if (isAuthorized) 1 else 0))
        writeInt((if (isTryout) 1 else 0))
        writeInt(albumType)
        writeInt(hbType)
        writeInt(isFinished)
        writeInt((if (_isSubscribed) 1 else 0))
        writeInt(playCount)
        writeString(richIntro)
        writeInt(status)
        writeLong(subscriptionCount)
        writeString(shortIntro)
        // The size prefix comes before the elements, so the reader knows how many tags to pull
        // with readSerializable.
        writeInt(tags.size)
        tags.forEach {
            writeSerializable(it)
        }
        writeString(title)
        writeInt(vipType)
        writeInt(labelType)
        writeLong(recordCount)
        writeInt(recordList.size)
        recordList.forEach {
            it.writeToParcel(dest, flags)
        }
        // Writes a 0 or 1 presence marker before the optional advertising place. The constructor
        // reads this marker to decide between null and AdvertisingPlace.CREATOR.
        if (advertisingPlace == null) {
            writeInt(0)
        } else {
            writeInt(1)
            advertisingPlace.writeToParcel(dest, flags)
        }
        writeString(shareUrl)
        writeString(shareMiniProgramPath)
        // writeParcelable records the class name along with the object and handles null. The
        // constructor reads it back with PictureBookDetail's class loader.
        writeParcelable(albumPaymentInfo, flags)
    }

    // All three strings are nullable, and writeString and readString carry null through unchanged.
    data class AdvertisingPlace(val icon: String?, val description: String?, val link: String?) : Parcelable, Serializable {

        constructor(src: Parcel) : this(
                src.readString(),
                src.readString(),
                src.readString())

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(icon)
            writeString(description)
            writeString(link)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PictureBookDetail.AdvertisingPlace> = object : Parcelable.Creator<PictureBookDetail.AdvertisingPlace> {
                override fun createFromParcel(source: Parcel): PictureBookDetail.AdvertisingPlace = AdvertisingPlace(source)

                override fun newArray(size: Int): Array<PictureBookDetail.AdvertisingPlace?> = arrayOfNulls(size)
            }
        }
    }

    // One entry of recordList. labelType is a var, so it can be changed after the record is built.
    data class Record(val albumId: Long,
                      val recordId: Long,
                      val recordTitle: String?,//绘本名称
                      val coverPath: String?,//绘本封面
                      val vipType: Int,//vip类型 0 免费节目  1VIP节目
                      var labelType: Int,//绘本标签 0无标签 1vip专享 2单本购买 3会员折扣 4新品 5活动
                      val freeType: Int,//免费类型 0无免费 1vip免费 2永久免费
                      val freePages: Int,//永久免费几页
                      val isTryOut: Boolean,//绘本是否试听 true 免费试听  false非免费试听
                      val isAuthorized: Boolean//是否有购买权限 false没有权限 true有权限
    ) : Parcelable, Serializable {

        /**
         * Field order must match writeToParcel below. The last two ints decode to isTryOut and
         * isAuthorized.
         */
        constructor(src: Parcel) : this(
                src.readLong(),
                src.readLong(),
                src.readString(),
                src.readString(),
                src.readInt(),
                src.readInt(),
                src.readInt(),
                src.readInt(),
                src.readInt() != 0,
                src.readInt() != 0)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeLong(albumId)
            writeLong(recordId)
            writeString(recordTitle)
            writeString(coverPath)
            writeInt(vipType)
            writeInt(labelType)
            writeInt(freeType)
            writeInt(freePages)
            writeInt((if (isTryOut) 1 else 0))
            writeInt((if (isAuthorized) 1 else 0))
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PictureBookDetail.Record> = object : Parcelable.Creator<PictureBookDetail.Record> {
                override fun createFromParcel(source: Parcel): PictureBookDetail.Record = Record(source)

                override fun newArray(size: Int): Array<PictureBookDetail.Record?> = arrayOfNulls(size)
            }
        }
    }

    // Two long amounts, parcelled in the order rmbPrice and then vipRmbPrice.
    data class Price(val rmbPrice: Long, val vipRmbPrice: Long) : Parcelable, Serializable {

        constructor(src: Parcel) : this(
                src.readLong(),
                src.readLong())

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeLong(rmbPrice)
            writeLong(vipRmbPrice)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PictureBookDetail.Price> = object : Parcelable.Creator<PictureBookDetail.Price> {
                override fun createFromParcel(source: Parcel): PictureBookDetail.Price = Price(source)

                override fun newArray(size: Int): Array<PictureBookDetail.Price?> = arrayOfNulls(size)
            }
        }
    }

    // @JvmField exposes CREATOR as a static field, which is where the Parcelable framework looks
    // for it when unparcelling.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PictureBookDetail> = object : Parcelable.Creator<PictureBookDetail> {
            override fun createFromParcel(source: Parcel): PictureBookDetail = PictureBookDetail(source)

            override fun newArray(size: Int): Array<PictureBookDetail?> = arrayOfNulls(size)
        }
    }
}

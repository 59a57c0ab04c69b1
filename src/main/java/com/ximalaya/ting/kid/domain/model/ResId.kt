/*
 * Identifies a resource by type, id and up to three optional related ids, and can travel in a
 * Parcel or through Java serialization. writeToParcel writes the int type then four longs, and
 * CREATOR reads them back in that same order.
 */
package com.ximalaya.ting.kid.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * JvmOverloads lets Java callers omit trailing ids, which then default to 0;
 * ResId(RES_TYPE_COURSE, 42) parcels as 2, 42, 0, 0, 0.
 */
data class ResId @JvmOverloads constructor(
    val resType: Int,
    val id: Long,
    val groupId: Long = 0,
    val subGroupId: Long = 0,
    val bindId: Long = 0
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResId> = object : Parcelable.Creator<ResId> {

            // Read order must mirror writeToParcel exactly, or values shift into the wrong fields.
            override fun createFromParcel(parcel: Parcel): ResId {
                return ResId(
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ResId?> {
                return arrayOfNulls(size)
            }

        }

        @JvmStatic
        private val serialVersionUID = 1L

        /**
         * 绘本类型
         */
        const val RES_TYPE_PICTURE_BOOK = 1

        /**
         * 课程类型
         */
        const val RES_TYPE_COURSE = 2

        /**
         * 小游戏类型
         */
        const val RES_TYPE_QUIZ = 3

        /**
         * 专辑类型
         */
        const val RES_TYPE_ALBUM = 4

        /**
         * 精品课类型
         */
        const val RES_TYPE_EXEMPLARY_COURSE = 5

        /**
         * 专辑内的音频
         */
        const val RES_TYPE_MEDIA_OF_ALBUM = 6

        /**
         * 阅读类型
         */
        const val RES_TYPE_READ = 7

        /**
         * 音频类型
         */
        const val RES_TYPE_MEDIA = 100000

        /**
         * 通用 Res 类型
         */
        const val RES_TYPE_COMMON_RES = 100001
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(resType)
        out.writeLong(id)
        out.writeLong(groupId)
        out.writeLong(subGroupId)
        out.writeLong(bindId)
    }
}

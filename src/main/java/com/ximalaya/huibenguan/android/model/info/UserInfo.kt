/*
 * Holds a user profile that Gson fills from JSON through the serialized names, with every server
 * field nullable, and lets it be passed between Android components as a Parcelable. writeToParcel
 * and Creator.createFromParcel must handle the fields in the same order. Each nullable number or
 * boolean is written as a presence flag (1 or 0), followed by the value only when the value is
 * present. The two nickname getters fall back to different fixed strings when the nickname is null
 * or empty.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ximalaya.ting.kid.domain.model.account.Account

data class UserInfo(
        @SerializedName("uid")
        val uid: Long?,
        @SerializedName("birthday")
        val birthday: String?,
        @SerializedName("nickname")
        val nickname: String?,
        @SerializedName("userSex")
        val userSex: String?,
        @SerializedName("teacherPictureUrl")
        val teacherPictureUrl: String?,
        @SerializedName("babyHeaderUrl")
        val babyHeaderUrl: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("learnBooks")
        val learnBooks: Int?,
        @SerializedName("learnDays")
        val learnDays: Int?,
        @SerializedName("userTitle")
        val userTitle: String?,
        @SerializedName("isNew")
        val isNew: Boolean?,
        val shouldShow: Boolean = false
) : Parcelable {

    /** The account a login hands back, before the profile is loaded: uid and phone only. */
    constructor(basicInfo: Account.BasicInfo, token: String?) : this(
        basicInfo.uid, null, null, null, null, null, null, basicInfo.mPhone, null, null, null, null
    )

    // 避免昵称为空
    val nickNameNotEmpty: String?
        get() = if (nickname.isNullOrEmpty()) {
            "奇妙宝宝"
        } else {
            nickname
        }

    /**
     * Applies the same rule as nickNameNotEmpty with a different fallback text, and an empty
     * string counts as missing just like null.
     */
    val nickNameNotEmpty2: String?
        get() = if (nickname.isNullOrEmpty()) {
            "未填写"
        } else {
            nickname
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the parcel format, and createFromParcel reads it back in exactly
     * this sequence. Adding, removing or reordering a field must change both methods together, or
     * every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a null uid writes only a 0. The reader sees the 0 and skips readLong, so no
        // placeholder long is stored.
        if (uid != null) {
            dest.writeInt(1)
            dest.writeLong(uid)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(birthday)
        dest.writeString(nickname)
        dest.writeString(userSex)
        dest.writeString(teacherPictureUrl)
        dest.writeString(babyHeaderUrl)
        dest.writeString(title)
        dest.writeString(phone)
        if (learnBooks != null) {
            dest.writeInt(1)
            dest.writeInt(learnBooks)
        } else {
            dest.writeInt(0)
        }
        if (learnDays != null) {
            dest.writeInt(1)
            dest.writeInt(learnDays)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(userTitle)
        // A present false is written as 1 then 0. The reader turns the 1 into present and the 0
        // into false, so null and false stay distinct.
        if (isNew != null) {
            dest.writeInt(1)
            dest.writeInt(if (isNew) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        // shouldShow is non-null, so it takes a single int with no presence flag.
        dest.writeInt(if (shouldShow) 1 else 0)
    }

    companion object {

        const val SEX_MALE = "boy"
        const val SEX_FEMALE = "girl"

        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = Creator()
    }

    class Creator : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(source: Parcel): UserInfo {
            // Each readInt() != 0 check consumes the flag before the optional value is read.
            // Kotlin evaluates arguments left to right, which keeps the reads aligned with the
            // writes.
            return UserInfo(if (source.readInt() != 0) source.readLong() else null, source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), if (source.readInt() != 0) source.readInt() else null,
                    if (source.readInt() != 0) source.readInt() else null, source.readString(), if (source.readInt() != 0) source.readInt() != 0 else null,
                    source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }

    }
}

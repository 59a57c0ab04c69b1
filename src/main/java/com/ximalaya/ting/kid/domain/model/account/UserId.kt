/*
 * Holds a parent id and a baby id as one value that can be sent through a Parcel. Equality and
 * hashing use both ids, and writeToParcel and CREATOR must keep the same field order.
 */
package com.ximalaya.ting.kid.domain.model.account

import android.os.Parcel
import android.os.Parcelable

/**
 * 综合用户ID
 */
class UserId(val parentId: Long,
             val babyId: Long) : Parcelable{

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(parentId)
        out.writeLong(babyId)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserId) return false

        if (parentId != other.parentId) return false
        if (babyId != other.babyId) return false

        return true
    }

    /**
     * Folds both ids with the multiplier 31; for example, parentId 1 and babyId 2 give 31 * 1 + 2
     * = 33.
     */
    override fun hashCode(): Int {
        var result = parentId.hashCode()
        result = 31 * result + babyId.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserId(parentId=$parentId, babyId=$babyId)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserId> =
                object : Parcelable.Creator<UserId> {
                    // Arguments are read left to right, so the first readLong fills parentId and
                    // the second fills babyId, matching writeToParcel.
                    override fun createFromParcel(parcel: Parcel) = UserId(parcel.readLong(), parcel.readLong())

                    override fun newArray(size: Int) = arrayOfNulls<UserId>(size)
                }
    }

}

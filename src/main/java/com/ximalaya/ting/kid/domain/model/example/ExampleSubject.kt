/*
 * Holds a subject's display, pricing, sign-up and sharing fields and lets Android pass it between
 * components as a Parcelable. writeSubject writes the fields in one fixed order, and CREATOR's
 * readSubject reads them back in that same order, so the two must be changed together. Nullable
 * Ints travel as a presence flag followed by the value only when present. Booleans travel as 1 or
 * 0 ints, and price goes through Java serialization.
 */
package com.ximalaya.ting.kid.domain.model.example

import android.os.Parcel
import android.os.Parcelable
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail.Price
import java.io.Serializable

data class ExampleSubject(
    private val vipType: Int,
    private val id: Long,
    private val albumId: Long,
    private val title: String?,
    private val shortIntro: String?,
    private val unitCount: Int?,
    private val joinUserCount: Int,
    private val status: Int?,
    private val hasFreeUnit: Boolean,
    private val isAuthorized: Boolean,
    private val isFinished: Int,
    private val price: Price?,
    private val squareCoverPath: String,
    private val coverPath: String,
    private val richInfo: String,
    private val speedType: Int?,
    private val lockType: Int?,
    private val buyNoteUrl: String?,
    private val campType: Int,
    private val hasSignActivity: Boolean,
    private val inAWordIntro: String,
    private val shareUrl: String,
    private val shareMiniProgramPath: String,
    private val signType: Int,
    private val signCategory: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSubject()

    private fun Parcel.writeSubject() {
        writeInt(vipType)
        writeLong(id)
        writeLong(albumId)
        writeString(title)
        writeString(shortIntro)
        // A present value writes two ints and a null writes one: unitCount = 5 gives 1 then 5,
        // while null gives only 0. The reader relies on this to know whether a second int follows.
        unitCount?.let {
            writeInt(1)
            writeInt(it)
        }?:let {
            writeInt(0)
        }
        writeInt(joinUserCount)
        // Uses the same flag-then-value layout as unitCount, so the reader consumes either one int
        // or two.
        status?.let {
            writeInt(1)
            writeInt(it)
        } ?: let {
            writeInt(0)
        }
        // Booleans are stored as ints, and the reader treats any nonzero value as true.
        writeInt(if(hasFreeUnit) 1 else 0)
        writeInt(if(isAuthorized) 1 else 0)
        writeInt(isFinished)
        // The cast to Serializable? throws ClassCastException if the Price instance is not
        // Serializable. Reading it back then depends on Java deserialization of Price.
        writeSerializable(price as Serializable?)
        writeString(squareCoverPath)
        writeString(coverPath)
        writeString(richInfo)
        // speedType and lockType each get their own flag, so a null in one does not shift how the
        // other is read.
        speedType?.let {
            writeInt(1)
            writeInt(it)
        }?:let {
            writeInt(0)
        }
        lockType?.let {
            writeInt(1)
            writeInt(it)
        }?:let {
            writeInt(0)
        }
        writeString(buyNoteUrl)
        writeInt(campType)
        writeInt(if(hasSignActivity) 1 else 0)
        writeString(inAWordIntro)
        writeString(shareUrl)
        writeString(shareMiniProgramPath)
        writeInt(signType)
        writeInt(signCategory)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ExampleSubject> {

            override fun newArray(size: Int): Array<ExampleSubject?> {
                return newSubjectArray(size)
            }

            override fun createFromParcel(source: Parcel): ExampleSubject {
                return source.readSubject()
            }

            private fun newSubjectArray(size: Int): Array<ExampleSubject?> {
                return arrayOfNulls(size)
            }

            private fun Parcel.readSubject(): ExampleSubject {
                // Kotlin evaluates named arguments in the order they are written here. That order
                // is therefore the read order, and it must match writeSubject field for field, or
                // every later value is misread.
                return ExampleSubject(
                    vipType = readInt(),
                    id = readLong(),
                    albumId = readLong(),
                    title = readString(),
                    shortIntro = readString(),
                    unitCount = readInt().let {
                        // The second int is read only when the flag is nonzero, which mirrors the
                        // write side.
                        if(it == 0) null else readInt()
                    },
                    joinUserCount = readInt(),
                    status = readInt().let {
                        if(it == 0) null else readInt()
                    },
                    hasFreeUnit = readInt() != 0,
                    isAuthorized = readInt() != 0,
                    isFinished = readInt(),
                    price = readSerializable() as Price?,
                    squareCoverPath = readString()!!,
                    coverPath = readString()!!,
                    richInfo = readString()!!,
                    speedType = readInt().let {
                        if(it == 0) null else readInt()
                    },
                    lockType = readInt().let {
                        if(it == 0) null else readInt()
                    },
                    buyNoteUrl = readString(),
                    campType = readInt(),
                    hasSignActivity = readInt() != 0,
                    inAWordIntro = readString()!!,
                    shareUrl = readString()!!,
                    shareMiniProgramPath = readString()!!,
                    signType = readInt(),
                    signCategory = readInt()
                )
            }

        }

    }

}

/*
 * Groups page cards under one age group; AgePageView's fields are mutable and start as 0, empty
 * strings and an empty list. PageCard is the Parcelable part, with hand-written equals and
 * hashCode over all five of its fields. AgePageView's equality compares pages element by element
 * through PageCard.equals, so the two classes' equality rules depend on each other.
 */
package com.ximalaya.ting.kid.domain.model.column

import android.os.Parcel
import android.os.Parcelable

class AgePageView {
    var ageGroupId: Long = 0
    var name = ""
    var displayName = ""
    /**
     * Starts as an empty list rather than null, so callers can iterate pages before anything is
     * assigned.
     */
    var pages = emptyList<PageCard>()

    class PageCard(
            val pageId: Int,
            val title: String,
            val type: Int,
            val isIndex: Boolean,
            val link: String
    ) : Parcelable {

        // link is left out of this text, although equals and hashCode both use it.
        override fun toString(): String {
            return "PageCard(pageId=$pageId, title='$title', type='$type', isIndex='$isIndex')"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PageCard) return false

            if (pageId != other.pageId) return false
            if (title != other.title) return false
            if (type != other.type) return false
            if (isIndex != other.isIndex) return false
            if (link != other.link) return false

            return true
        }

        // Each field is folded in with the multiplier 31; isIndex adds 1 or 0. For example, pageId
        // 2 gives a starting value of 2, and then 31 * 2 plus title's hash.
        override fun hashCode(): Int {
            var result = pageId
            result = 31 * result + title.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + (if (isIndex) 1 else 0)
            result = 31 * result + link.hashCode()
            return result
        }

        // The field order here (pageId, title, type, isIndex, link) must match the reads in
        // createFromParcel.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(pageId)
            out.writeString(title)
            out.writeInt(type)
            out.writeInt(if (isIndex) 1 else 0)
            out.writeString(link)
        }

        // A named companion; with @JvmField, CREATOR is still exposed as a static field on
        // PageCard.
        companion object PageCardCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<PageCard> = object : Parcelable.Creator<PageCard> {
                override fun createFromParcel(parcel: Parcel): PageCard {
                    return PageCard(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readInt() != 0, parcel.readString())
                }

                override fun newArray(size: Int): Array<PageCard?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgePageView) return false

        if (ageGroupId != other.ageGroupId) return false
        if (name != other.name) return false
        if (displayName != other.displayName) return false
        // List equality is order-sensitive, so the same cards in a different order make the two
        // views unequal.
        if (pages != other.pages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ageGroupId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + displayName.hashCode()
        // The list hash comes from each card's hashCode and depends on their order.
        result = 31 * result + pages.hashCode()
        return result
    }

    override fun toString(): String {
        return "AgePageView(ageGroupId=$ageGroupId, name=$name, displayName=$displayName, pages=$pages)"
    }


}

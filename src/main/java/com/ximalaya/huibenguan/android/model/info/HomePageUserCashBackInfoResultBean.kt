/*
 * Wraps an optional list of cash-back entries, any of which may be null, plus an optional count.
 * Serialisation nests each entry by calling that entry's own writeToParcel, and reading rebuilds
 * each entry through HomePageUserCashBackInfoBean.CREATOR, so both files' layouts must stay
 * aligned.
 */
package com.ximalaya.huibenguan.android.model.info

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class HomePageUserCashBackInfoResultBean(
    val entitiesList: MutableList<HomePageUserCashBackInfoBean?>?,
    val num:Int?,
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if (entitiesList == null) {
                writeInt(0)
            } else {
                // The layout is a list-presence int, then the size, then a presence int for each
                // element followed by that element's fields.
                writeInt(1)
                writeInt(entitiesList.size)
                entitiesList.forEach {
                    if (it == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        // Passing this Parcel writes the entry's fields straight after its marker,
                        // which is the position where CREATOR.createFromParcel later reads them.
                        it.writeToParcel(this, flags)
                    }

                }
            }

            if (num == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(num)
            }
        }
    }

    companion object CREATOR : Creator<HomePageUserCashBackInfoResultBean> {

        override fun createFromParcel(parcel: Parcel): HomePageUserCashBackInfoResultBean {
            // Example: list [a, null] with num 3 is read as 1, size 2, 1 plus a's fields, 0, then
            // 1 and 3. A size of 0 gives an empty list rather than null.
            return HomePageUserCashBackInfoResultBean(if (parcel.readInt() == 0) null else mutableListOf<HomePageUserCashBackInfoBean?>().apply {
                val size = parcel.readInt()
                for (i in 0 until size step 1) {
                    add( if(parcel.readInt()==0) null else  HomePageUserCashBackInfoBean.CREATOR.createFromParcel(
                        parcel
                    ))
                }
            } ,if(parcel.readInt() ==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<HomePageUserCashBackInfoResultBean?> {
            return arrayOfNulls(size)
        }
    }

}

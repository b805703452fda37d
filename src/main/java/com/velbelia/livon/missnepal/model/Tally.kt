/*
 * Pairs a count with a label and passes them through a Parcel, reading count and then label in the
 * order they are written.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Tally() :Parcelable{
    var count: Int? = 0
    var label: String?  = ""

    constructor(parcel: Parcel) : this() {
        // A null or non-Int value reads back as null, not 0.
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        label = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(count)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tally> {
        override fun createFromParcel(parcel: Parcel): Tally {
            return Tally(parcel)
        }

        override fun newArray(size: Int): Array<Tally?> {
            return arrayOfNulls(size)
        }
    }
}

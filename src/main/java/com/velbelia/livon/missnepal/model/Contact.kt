/*
 * Pairs an integer id with a caption and passes them between Android components as a Parcelable,
 * id first and caption second.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Contact() : Parcelable {

    var id: Int = 0
    var caption: String? = null

    constructor(parcel: Parcel) : this() {
        // readInt matches writeInt; since id is non-null, there is no null case to preserve,
        // unlike the readValue fields.
        id = parcel.readInt()
        caption = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(caption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Contact> {
        override fun createFromParcel(parcel: Parcel): Contact {
            return Contact(parcel)
        }

        override fun newArray(size: Int): Array<Contact?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Carries a playlist label, a count and a list of string tags, and passes between Android
 * components as a Parcelable.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Playlist() : Parcelable {

    var label: String? = null
    /**
     * Starts at 0, but it is read back with readValue, so a null written by writeToParcel restores
     * null.
     */
    var count: Int? = 0
    var tags = ArrayList<String>()

    /**
     * Reads label, count, then tags, matching the write order.
     */
    constructor(parcel: Parcel) : this() {
        label = parcel.readString()
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        parcel.readStringList(tags)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeValue(count)
        // The tag list is written last and is read back into the existing tags list.
        parcel.writeStringList(tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Playlist> {
        override fun createFromParcel(parcel: Parcel): Playlist {
            return Playlist(parcel)
        }

        override fun newArray(size: Int): Array<Playlist?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Carries one profile entry's id, headline, category, description, author, date, location and
 * type. It passes between Android components as a Parcelable whose constructor reads the eight
 * fields in the exact order writeToParcel writes them.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Profile() : Parcelable {

    /**
     * A non-null Int written with writeInt, so it stays 0 when never set.
     */
    var id: Int = 0
    var headline: String? = null
    var category: String? = null
    var description: String? = null
    var author: String? = null
    /**
     * Kept as a plain string; no date parsing happens here.
     */
    var date: String? = null
    var location: String? = null
    var type: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        headline = parcel.readString()
        category = parcel.readString()
        description = parcel.readString()
        author = parcel.readString()
        date = parcel.readString()
        location = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(headline)
        parcel.writeString(category)
        parcel.writeString(description)
        parcel.writeString(author)
        parcel.writeString(date)
        parcel.writeString(location)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(parcel)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }


}

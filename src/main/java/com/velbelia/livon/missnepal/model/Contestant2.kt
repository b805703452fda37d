/*
 * Carries one contestant's number, names, description, location, selection flag and photo URL
 * across a Parcel; the Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Contestant2() : Parcelable {

    var contestantNumber: Int? = null
    var fullName: String? = null
    var description: String? = null
    var location: String? = null
    var selected: Boolean? = null
    var nickname: String? = null
    var photoUrl: String? = null

    constructor(parcel: Parcel) : this() {
        // The number and the selected flag go through writeValue/readValue so null round-trips; a
        // plain int or boolean write could not hold null.
        contestantNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        fullName = parcel.readString()
        description = parcel.readString()
        location = parcel.readString()
        selected = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        nickname = parcel.readString()
        photoUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(contestantNumber)
        parcel.writeString(fullName)
        parcel.writeString(description)
        parcel.writeString(location)
        parcel.writeValue(selected)
        parcel.writeString(nickname)
        parcel.writeString(photoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Contestant2> {
        override fun createFromParcel(parcel: Parcel): Contestant2 {
            return Contestant2(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Contestant2?> {
            return arrayOfNulls(size)
        }
    }

}

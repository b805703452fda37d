/*
 * Carries one album entry's position, headline, description, image URL, phone and type. It passes
 * between Android components as a Parcelable by writing and reading the six fields in the same
 * fixed order.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Album() : Parcelable {

    var position: Int? = null
    var headline: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var phone: String? = null
    var type: String? = null

    /**
     * Field order here must match writeToParcel exactly.
     */
    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, which tags the type, so a null position comes back as
        // null instead of zero.
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        headline = parcel.readString()
        description = parcel.readString()
        imageUrl = parcel.readString()
        phone = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(position)
        parcel.writeString(headline)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeString(phone)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Album> {
        override fun createFromParcel(parcel: Parcel): Album {
            return Album(parcel)
        }

        override fun newArray(size: Int): Array<Album?> {
            return arrayOfNulls(size)
        }
    }


}

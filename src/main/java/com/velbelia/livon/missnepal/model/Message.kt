/*
 * Carries one message's position, headline, category, description and image URL. It passes between
 * Android components as a Parcelable that writes and reads those five fields in one fixed order.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Message() : Parcelable {

    var position: Int? = null
    var headline: String? = null
    var category: String? = null
    var description: String? = null
    var imageUrl: String? = null

    constructor(parcel: Parcel) : this() {
        // Read with readValue to match writeValue, so a null position survives the round trip
        // instead of turning into zero.
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        headline = parcel.readString()
        category = parcel.readString()
        description = parcel.readString()
        imageUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(position)
        parcel.writeString(headline)
        parcel.writeString(category)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }


}

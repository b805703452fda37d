/*
 * Carries one article's position, headline, description, image URL and thumbnail URL. It passes
 * between Android components as a Parcelable that writes and reads those five fields in one fixed
 * order.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Article() : Parcelable {

    var position: Int? = null
    var headline: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var thumbnailUrl: String? = null

    constructor(parcel: Parcel) : this() {
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        headline = parcel.readString()
        description = parcel.readString()
        imageUrl = parcel.readString()
        thumbnailUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null position distinct from zero; the constructor reads it back with
        // readValue in the same slot.
        parcel.writeValue(position)
        parcel.writeString(headline)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel): Article {
            return Article(parcel)
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }


}

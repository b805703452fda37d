/*
 * Holds one votable entry (position, names, image URL, texts, a featured flag and a badge) and
 * serializes it as a Parcelable, with CREATOR rebuilding it through the Parcel constructor.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcel layout is position, fullName, imageUrl, description, subtitle, featured, badge. The
 * constructor must read in exactly the order writeToParcel writes.
 */
class VoteItem():Parcelable {
    /**
     * The empty-string and false defaults apply only to the no-arg constructor; the Parcel
     * constructor overwrites every field, so values that were written as null come back as null.
     */
    var position: Int? = 0
    var fullName: String? = ""
    var imageUrl: String? = ""
    var description: String? = ""
    var subtitle: String? = ""
    var featured: Boolean? = false
    var badge: String? = ""

    constructor(parcel: Parcel) : this() {
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        fullName = parcel.readString()
        imageUrl = parcel.readString()
        description = parcel.readString()
        subtitle = parcel.readString()
        // featured goes through writeValue/readValue so null survives; as? Boolean maps any other
        // type to null.
        featured = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        badge = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(position)
        parcel.writeString(fullName)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(subtitle)
        parcel.writeValue(featured)
        parcel.writeString(badge)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoteItem> {
        override fun createFromParcel(parcel: Parcel): VoteItem {
            return VoteItem(parcel)
        }

        override fun newArray(size: Int): Array<VoteItem?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds a title, subtitle and URL as one gallery entry and passes as a Parcelable; Contestant
 * writes lists of these with writeTypedList and rebuilds them through this CREATOR.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class ContentItem() : Parcelable {

    /**
     * All three fields are private, so within this class only the Parcel constructor assigns them.
     */
    private var title: String? = null

    private var subtitle: String? = null

    private var url: String? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        subtitle = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentItem> {
        override fun createFromParcel(parcel: Parcel): ContentItem {
            return ContentItem(parcel)
        }

        override fun newArray(size: Int): Array<ContentItem?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds a candidate's rank, name, description, category, media item, dates, venue and website, and
 * passes them between Android components as a Parcelable. CREATOR rebuilds an instance through the
 * Parcel constructor, which must read fields in the same order writeToParcel writes them. Only
 * name and description are public, so the other fields get values only through that constructor.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Candidate2() : Parcelable{

    private var rank: Int? = 0
    var name: String? = null
    var description: String? = null

    private var category: String? = null
    private var media: ContentItem? =null
    private var startDate: String? = null
    private var endDate: String? = null
    private var venue: String? = null
    private var website: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, which tags the type so a null rank survives the round
        // trip; the as? cast turns anything but an Int into null.
        rank = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        description = parcel.readString()
        category = parcel.readString()
        media = parcel.readParcelable(ContentItem::class.java.classLoader)
        startDate = parcel.readString()
        endDate = parcel.readString()
        venue = parcel.readString()
        website = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(rank)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(category)
        parcel.writeParcelable(media, flags)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(venue)
        parcel.writeString(website)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Candidate2> {
        override fun createFromParcel(parcel: Parcel): Candidate2 {
            return Candidate2(parcel)
        }

        override fun newArray(size: Int): Array<Candidate2?> {
            return arrayOfNulls(size)
        }
    }



}

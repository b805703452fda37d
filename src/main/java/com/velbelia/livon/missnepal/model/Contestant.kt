/*
 * Carries one contestant's position, headline, description, summary, nickname, website and a
 * gallery of ContentItem entries, and passes as a Parcelable. The six simple fields go first and
 * the typed gallery list last, each read in the same order it is written.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Contestant(): Parcelable {

    /**
     * Starts at 0, but a parcel holding a null position sets it back to null.
     */
    var position: Int? = 0
    var headline: String? = null
    var description: String? = null
    var summary: String? = null
    var nickname: String? = null
    var website: String? = null
    var gallery = ArrayList<ContentItem>()

    constructor(parcel: Parcel) : this() {
        position = parcel.readValue(Int::class.java.classLoader) as? Int
        headline = parcel.readString()
        description = parcel.readString()
        summary = parcel.readString()
        nickname = parcel.readString()
        website = parcel.readString()
        // Fills the existing gallery list using ContentItem.CREATOR. It must be read last, because it is
        // written last.
        parcel.readTypedList(gallery, ContentItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(position)
        parcel.writeString(headline)
        parcel.writeString(description)
        parcel.writeString(summary)
        parcel.writeString(nickname)
        parcel.writeString(website)
        // Writes the list size and then each ContentItem in turn, so the read side rebuilds the
        // same number of entries.
        parcel.writeTypedList(gallery)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Contestant> {
        override fun createFromParcel(parcel: Parcel): Contestant {
            return Contestant(parcel)
        }

        override fun newArray(size: Int): Array<Contestant?> {
            return arrayOfNulls(size)
        }
    }


}

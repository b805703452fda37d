/*
 * Carries one candidate's rank, label, name, hometown, school, email, verified flag and age, and
 * passes between Android components as a Parcelable. The constructor reads the nine fields in
 * exactly the order writeToParcel writes them, so adding a field means changing both in step.
 */
package com.velbelia.livon.missnepal.model

import android.os.Parcel
import android.os.Parcelable

class Candidate() : Parcelable {

    var rank: Int? = null
    var label: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var hometown: String? = null
    var school: String? = null
    var email: String? = null
    /**
     * Private, so within this class it is assigned only by the Parcel constructor.
     */
    private var verified: Boolean? = null
    var age: Int? = null

    constructor(parcel: Parcel) : this() {
        rank = parcel.readValue(Int::class.java.classLoader) as? Int
        label = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        hometown = parcel.readString()
        school = parcel.readString()
        email = parcel.readString()
        // Nullable Boolean and Int values go through readValue and writeValue, so a missing value
        // stays null rather than becoming false or zero.
        verified = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        age = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(rank)
        parcel.writeString(label)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(hometown)
        parcel.writeString(school)
        parcel.writeString(email)
        parcel.writeValue(verified)
        parcel.writeValue(age)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Candidate> {
        override fun createFromParcel(parcel: Parcel): Candidate {
            return Candidate(parcel)
        }

        override fun newArray(size: Int): Array<Candidate?> {
            return arrayOfNulls(size)
        }
    }


}

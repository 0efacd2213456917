/*
 * Holds five string fields of a record returned by the material-code lookup and implements
 * Parcelable so it can be passed as an Intent extra.
 */
package com.bribenex.tools.bean

import android.os.Parcel
import android.os.Parcelable

data class DevData(
    var mcode: String,
    var materiel_code: String,
    var id: String,
    var mname: String,
    var dcode: String
)  : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them, so both sides must change
     * together; a null string throws at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mcode)
        parcel.writeString(materiel_code)
        parcel.writeString(id)
        parcel.writeString(mname)
        parcel.writeString(dcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<DevData> {
        override fun createFromParcel(parcel: Parcel): DevData {
            return DevData(parcel)
        }

        override fun newArray(size: Int): Array<DevData?> {
            return arrayOfNulls(size)
        }
    }
}

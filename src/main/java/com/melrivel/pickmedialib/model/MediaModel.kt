/*
 * Describes one picked media item: its path, name, dimensions, size and duration, plus display
 * strings for the size and duration. It can be passed between Android components as a Parcelable.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them, or
 * the values shift into the wrong fields. Identity depends only on path, so two models with the
 * same path count as duplicates in sets and maps.
 */
package com.melrivel.pickmedialib.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

//媒体数据
class MediaModel() : Parcelable {
    var path: String = ""
    var name: String = ""
    var sizeTransform: String = "0B"
    var durationTransform: String = "00:00"
    /**
     * Defaults to the time the object is created until a real value is assigned.
     */
    var lastModifed: Long = Calendar.getInstance().timeInMillis
    var type: Int = 1
    var width: Int = 0
    var height: Int = 0
    var size: Long = 0L
    var duration: Long = 0L

    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel becomes empty, not the field's own default such as
        // "0B".
        path = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        width = parcel.readInt()
        height = parcel.readInt()
        size = parcel.readLong()
        sizeTransform = parcel.readString() ?: ""
        duration = parcel.readLong()
        durationTransform = parcel.readString() ?: ""
        lastModifed = parcel.readLong()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(size)
        parcel.writeString(sizeTransform)
        parcel.writeLong(duration)
        parcel.writeString(durationTransform)
        parcel.writeLong(lastModifed)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the runtime classes are compared, an instance of a subclass is never equal to a
        // MediaModel.
        if (javaClass != other?.javaClass) return false
        other as MediaModel
        if (path != other.path) return false
        return true
    }

    /**
     * Uses path only, which matches equals, so equal models always give equal hashes.
     */
    override fun hashCode(): Int {
        return path.hashCode()
    }

    /**
     * Android looks up this object by the name CREATOR when it rebuilds a MediaModel from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(parcel: Parcel): MediaModel {
            return MediaModel(parcel)
        }

        override fun newArray(size: Int): Array<MediaModel?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds a single image file path and writes it to a Parcel as one string. CREATOR reads that
 * string back to rebuild an equal instance.
 */
package jp.bralevio.android.core.post

import android.os.Parcel
import android.os.Parcelable

data class ImageViewModel(override val filePath: String): MediaViewModel(filePath), Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageViewModel> = object : Parcelable.Creator<ImageViewModel> {
            override fun createFromParcel(src: Parcel) = ImageViewModel(
                    src.readString()!!
            )

            // Gives the framework an array of nulls to fill when unparcelling lists.
            override fun newArray(size: Int) = arrayOfNulls<ImageViewModel>(size)
        }
    }
}

/*
 * An image file path paired with an Int count. Both are written to a Parcel in that order, and
 * CREATOR reads them back in the same order.
 */
package jp.bralevio.android.core.post

import android.os.Parcel
import android.os.Parcelable

data class ImageCounterViewModel(override val filePath: String, val count: Int): MediaViewModel(filePath), Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
        out.writeInt(count)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageCounterViewModel> = object : Parcelable.Creator<ImageCounterViewModel> {
            // Reads the string and then the Int, mirroring writeToParcel. Changing the order on
            // either side would misread the fields.
            override fun createFromParcel(src: Parcel) = ImageCounterViewModel(
                    src.readString()!!,
                    src.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageCounterViewModel>(size)
        }
    }
}

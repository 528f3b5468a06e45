/*
 * Sealed Parcelable base that gives each media view model a file path.
 */
package jp.bralevio.android.core.post

import android.os.Parcelable

sealed class MediaViewModel(
        open val filePath: String
) : Parcelable

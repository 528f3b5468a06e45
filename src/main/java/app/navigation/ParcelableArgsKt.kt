/*
 * Passes one Parcelable under a single shared key through intents, bundles and fragment arguments.
 */
package app.navigation

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

fun <T : Parcelable> Intent.argsFromIntent(): T = getParcelableExtra<T>(ARG_ARGS)

/**
 * Throws NullPointerException when no args were stored.
 */
fun <T : Parcelable> Bundle.argsFromBundle(): T = getParcelable<T>(ARG_ARGS)!!

fun Intent.hasArgs(): Boolean = hasExtra(ARG_ARGS)

fun Intent.putArgsToIntent(args: Parcelable): Intent = putExtra(ARG_ARGS, args)

fun Bundle.putArgsToBundle(args: Parcelable) = putParcelable(ARG_ARGS, args)

fun <T : Fragment> T.attachArgs(args: Parcelable): T {
    return apply {
        // Replaces any existing arguments bundle, then returns the fragment for chaining.
        arguments = Bundle().apply {
            putArgsToBundle(args)
        }
    }
}

private const val ARG_ARGS = "args"

/*
 * Starts activities for a FragmentActivity or an attached Fragment and ignores taps that come too
 * fast. Subclasses call goIntent, which asks this instance's Throttler unless forced, then does a
 * plain start or a start-for-result. Results go through the fragment when there is one, so its own
 * result callback gets the reply.
 */
package app.navigation

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.date.Throttler

open class ActivityNavigator private constructor(
    protected val activity: FragmentActivity,
    protected val fragment: Fragment?
) {

    constructor(activity: FragmentActivity) : this(activity, null)
    /**
     * requireActivity throws IllegalStateException for an unattached fragment, so build this
     * navigator only after attachment.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment)

    private val throttle = Throttler()

    protected fun goIntent(
        intent: Intent,
        key: Enum<*>? = null,
        force: Boolean = false
    ) {

        if (!force && throttle.isThrottled()) return

        if (key != null) {
            // The enum's ordinal is the request code, e.g. the third constant gives 2, so result
            // handlers must match on ordinals.
            startActivityForResult(intent, key.ordinal)
        } else {
            startActivity(intent)
        }
    }

    protected fun startActivity(intent: Intent, options: Bundle? = null) {
        activity.startActivity(intent, options)
    }

    protected fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle? = null) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, options)
        } else {
            activity.startActivityForResult(intent, requestCode, options)
        }
    }
}

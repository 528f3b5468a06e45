/*
 * Returns one fixed flag from isAvailable, true unless the constructor is given false.
 */
package jp.bralevio.android.core

/**
 * Tells the takeover screen whether it may offer its top sign-in button and the restore of a user
 * tied to this device.
 */
class AccountManager(private val available: Boolean = true) {
    fun isAvailable(): Boolean = available
}

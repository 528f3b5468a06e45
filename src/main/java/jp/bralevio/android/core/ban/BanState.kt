/*
 * Holds the ban's end time in milliseconds. Zero means not banned, and Long.MAX_VALUE means a ban
 * with no end time; only setBannedUntil fires onChange.
 */
package jp.bralevio.android.core.ban

import app.date.Clock
import java.util.concurrent.TimeUnit

class BanState {
    @Volatile
    private var bannedUntil: Long = 0

    fun decrease() {
        if (hasEndTime()) {
            // Moves the end ten minutes earlier. For example, an end 25 minutes away becomes 15
            // minutes away.
            bannedUntil -= TimeUnit.MINUTES.toMillis(10)
        }
    }

    fun getBannedUntil(): Long {
        return bannedUntil
    }

    fun isBanned(): Boolean {
        return Clock.currentMillis() < bannedUntil
    }

    fun hasEndTime(): Boolean {
        return bannedUntil < Long.MAX_VALUE
    }

    fun turnOff() {
        bannedUntil = 0
    }

    fun setBannedUntil(value: Long = Long.MAX_VALUE) {
        bannedUntil = value
        onChange()
    }

    var onChange: () -> Unit = {}
}

/*
 * A plain mutable holder with a nullable label, two Long values starting at zero and two flags
 * starting false.
 */
package jp.bralevio.android.core.call

class CallAccessItem {
    var label: String? = null
    var duration = 0L
    var position = 0L
    var isEnabled = false
    var isMuted = false
}

/*
 * Sets per-cause interstitial thresholds for regular, female and newly registered female users.
 */
package jp.bralevio.android.core.ads

enum class InterstitialAdCause(
    val baseThreshold: Int,
    val femaleThreshold: Int,
    val newFemaleThreshold: Int
) {
    PROFILE_VISIT(15, 30, 30),

    CHAT_MESSAGE_SEND(25, 30, 50)
}

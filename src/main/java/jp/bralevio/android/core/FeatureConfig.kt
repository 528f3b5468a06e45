/*
 * Holds the app's fixed feature switches as constants, so none of them changes while the app runs.
 * Several switches are aliases: a function or computed property returns another field. Changing
 * that field moves all of its aliases together.
 */
package jp.bralevio.android.core

/**
 * The app's fixed feature switches (server-sent switches live in CorePreferences). Some switches
 * are read both as a property and as a function; both forms give the same value.
 */
class FeatureConfig {
    // Calls: the new call screens (VoiceActivity, MatchCallActivity, ...) rather than the old ones.
    val newCallEnabled = true
    /**
     * Computed from newCallEnabled, as are the two functions below, so all four always agree.
     * isCallEnabled and isVideoCallEnabled are separate constants.
     */
    val isVoiceActivityEnabled get() = newCallEnabled
    fun isNewCallEnabled() = newCallEnabled
    fun isNewCallUiEnabled() = newCallEnabled
    val isCallEnabled = true
    fun isVideoCallEnabled() = true

    // ID-card and phone-number checks
    @get:JvmName("getIdCardCheckEnabled")
    val isIdCardCheckEnabled = true
    /**
     * The property's default JVM getter would be isIdCardCheckEnabled(), the same signature as
     * this function. The JvmName rename to getIdCardCheckEnabled lets both exist.
     */
    fun isIdCardCheckEnabled() = isIdCardCheckEnabled
    fun isIdVerificationEnabled() = isIdCardCheckEnabled
    val isIdCheckEnabled get() = isIdCardCheckEnabled
    fun isIdCardCheckBannerEnabled() = true
    /** The other dialog promotes another app (see isYayAppPromotionEnabled). */
    fun useIdCardCheckDialog() = false
    fun isPhoneNumberCheckEnabled() = true
    fun isPhoneNumberSettingEnabled() = true
    fun isReplyRestricted() = true

    // Profiles and search
    fun showGender() = true
    val isAgeInputEnabled = false
    val isFirstPostEnabled = true
    val isSearchScreenEnabled = true
    /**
     * Same rename as above, so the property's getter and isGenderSearchEnabled() do not clash on
     * the JVM.
     */
    @get:JvmName("getGenderSearchEnabled")
    val isGenderSearchEnabled = true
    fun isGenderSearchEnabled() = isGenderSearchEnabled
    fun isHimaUsersEnabled() = true

    // Posts and timelines
    val isPostComposeEnabled = true
    fun isNewPostComposeEnabled() = true
    /**
     * isMediaPostEnabled returns this value, so turning this off also turns off the compose
     * screen's image picker.
     */
    fun isMultiImagePostEnabled() = true
    /** The image picker of the compose screen; images go with the multi-image post API. */
    fun isMediaPostEnabled() = isMultiImagePostEnabled()
    /** Hashtag suggestions while composing. */
    fun isEnabled() = true
    val isRealtimePostEnabled = false
    fun isPostReloadDisabled() = false
    fun isConversationReorderEnabled() = true
    fun isFirstPostPromoteEnabled() = true

    // Lists, notifications, settings
    /** The chat room list's extra item: the match call button. */
    fun isChatRoomFooterEnabled() = true
    val isHeaderEnabled = false
    val isFollowActivityEnabled = true
    val newSettingsEnabled = true

    // VIP and purchases
    val isVipBannerEnabled = true
    fun isVipRenewalCheckEnabled() = true
    fun isPurchaseOptionEnabled() = true

    // Promotion of another app, which is not served here
    fun isYayLinkEnabled() = false
    fun isYayAppPromotionEnabled() = false
}

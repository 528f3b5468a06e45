/*
 * Keeps the app's settings in one SharedPreferences file through Kotpref delegates, one per
 * property. Plain values are read and written straight through their delegates. Lists, the call
 * opponent and the last search gender are kept in raw private fields (JSON strings or an int code)
 * and exposed through typed accessors that convert on each get and set. A stored schema version
 * drives migrateToVersion, which runs one step per old version in a single editor.
 * resetPreferencesWithBackup wipes the file but keeps a few values and writes version 8, so a
 * later migrateToVersion() call with its default target has no steps to run.
 */
package jp.bralevio.android.core

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.JsonSyntaxException

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.EnumValuePref

import app.navigation.SupportLanguage
import app.navigation.gsonForRealm
import app.navigation.toRealmJson

import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.NightMode

/**
 * Every property reads SharedPreferences on each get and writes on each set; nothing is cached
 * here beyond what Kotpref itself keeps.
 */
class CorePreferences(context: Context) : KotprefModel(context) {

    companion object {
        /**
         * Appended to the package name in kotprefName to form the file name.
         */
        private const val PREFERENCES_NAME = "_preferences"

        /**
         * The only key here that is not private; migration step 1 changes its stored type from int
         * to long.
         */
        const val KEY_CURRENT_USER_ID = "current_user_id"

        private const val KEY_ACCESS_TOKEN = "access_token"

        private const val KEY_LAST_SEARCH_CONDITIONS_GENDER = "last_search_conditions_gender"
        private const val KEY_LAST_SEARCH_CONDITIONS_FROM_AGE = "last_search_conditions_from_age"
        private const val KEY_LAST_SEARCH_CONDITIONS_TO_AGE = "last_search_conditions_to_age"
        private const val KEY_LAST_SEARCH_CONDITIONS_PLACE = "last_search_conditions_place"
        private const val KEY_LAST_SEARCH_CONDITIONS_NICKNAME = "last_search_conditions_nickname"
        private const val KEY_LAST_SEARCH_CONDITIONS_BIOGRAPHY = "last_search_conditions_biography"

        private const val KEY_SHOULD_SHOW_TERM = "should_show_term"
        private const val KEY_LAST_UPDATE_ROOM = "last_update_room"

        private const val KEY_LATEST_APP_VERSION = "latest_app_version"

        private const val KEY_APP_REVIEWED = "app_reviewed"

        /**
         * The stored key is the string, not the constant's name, so renaming the constant is
         * harmless but changing the string loses saved values.
         */
        private const val KEY_IS_SERVER_MAINTENANCING = "is_maintenance"

        private const val KEY_UNREAD_NOTIFICATIONS = "unread_notifications"

        private const val KEY_CHAT_ROOM_CREATING_COUNT = "chat_room_creating_count"

        private const val KEY_MATCH_CALL_OPPONENT = "match_call_opponent"

        private const val KEY_LATEST_NEWS_VERSION = "news_version"
        private const val KEY_NEWS_TITLE = "news_title"
        private const val KEY_NEWS_URL = "news_url"
        private const val KEY_SHOULD_SHOW_NEWS = "news_show"

        private const val KEY_ADS_REWARD_USER_SEARCH_COUNT = "ads_search_count"
        private const val KEY_ADS_REWARD_CHAT_ROOM_CREATE_COUNT = "ads_chat_room_create_count"
        private const val KEY_ADS_INTERSTITIAL_PROFILE_VISIT_COUNT = "ads_profile_visiting_count"
        private const val KEY_ADS_INTERSTITIAL_CHAT_MESSAGE_SEND_COUNT =
            "ads_chat_message_send_count"
        private const val KEY_FIVE_ADS_SHOWING_PERCENT = "five_ad_showing_percent"

        private const val KEY_APP_LANGUAGE = "app_language"

        private const val KEY_LAST_ID_CARD_CHECK_SUBMIT_TIME = "last_id_card_check_submit_time"
        private const val KEY_ID_CARD_CHECK_STATUS = "id_card_check_status"
        private const val KEY_ID_CARD_CHECK_REQUIRED = "id_card_check_required"
        private const val KEY_ID_CARD_CHECK_SUBMITTED_COUNT = "id_card_check_submitted_count"
        private const val KEY_ID_CARD_CHECK_REQUIRED_BLOCKER_VIEW_ENABLED =
            "id_card_check_required_blocker_view_enabled"
        private const val KEY_ID_CARD_CHECK_REQUIRED_FOR_POSTING_IN_TIMELINE =
            "id_card_check_required_for_posting_in_timeline"
        private const val KEY_IS_ID_CARD_CHECK_FORCED = "is_id_card_check_forced"
        private const val KEY_LAST_VIP_SUBSCRIPTION_CHECKED_TIME =
            "last_vip_subscription_checked_time"
        private const val KEY_ID_CARD_CHECK_REQUIRED_AGES = "id_card_check_required_ages"
        private const val KEY_ID_CARD_CHECK_REQUIRED_GENDERS = "id_card_check_required_genders"

        private const val KEY_MAINTENANCE_FEATURES = "maintenance_features"

        /**
         * Holds the schema version that migrateToVersion starts from; only that method and
         * resetPreferencesWithBackup write it.
         */
        private const val KEY_VERSION = "current_version"

        private const val KEY_DARK_THEME_MODE = "dark_theme_mode"
    }

    /**
     * Stored as a long since migration step 1; SharedPreferences throws ClassCastException when a
     * long getter meets a stored int, so migration must run before this is read on old data.
     */
    var currentUserId: Long by longPref(0L, KEY_CURRENT_USER_ID)
    var accessToken: String by stringPref("", KEY_ACCESS_TOKEN)

    /**
     * Holds Gender.code, not the enum; the public lastSearchConditionsGender converts it.
     * Migration step 0 drops any old value so the default applies.
     */
    private var _lastSearchConditionsGender: Int by intPref(Gender.NONE.code, KEY_LAST_SEARCH_CONDITIONS_GENDER)
    /**
     * Together with the next property, the default age range is 18 to 80.
     */
    var lastSearchConditionsFromAge: Int by intPref(18, KEY_LAST_SEARCH_CONDITIONS_FROM_AGE)
    var lastSearchConditionsToAge: Int by intPref(80, KEY_LAST_SEARCH_CONDITIONS_TO_AGE)
    var lastSearchConditionsPlace: String by stringPref("", KEY_LAST_SEARCH_CONDITIONS_PLACE)
    var lastSearchConditionsNickname: String by stringPref("", KEY_LAST_SEARCH_CONDITIONS_NICKNAME)
    var lastSearchConditionsBiography: String by stringPref("", KEY_LAST_SEARCH_CONDITIONS_BIOGRAPHY)
    /**
     * Delegates given no key get their key from Kotpref, so renaming such a property orphans its
     * stored value.
     */
    var lastSearchConditionsNoRecentPenalty: Boolean by booleanPref()
    var lastSearchConditionsRecentlyCreated: Boolean by booleanPref()
    var lastFirstPostPromoteLikeTimeMillis: Long by longPref()

    var shouldShowTerm: Boolean by booleanPref(true, KEY_SHOULD_SHOW_TERM)
    var lastTimeRoomUpdatedSeconds: Long by longPref(0L, KEY_LAST_UPDATE_ROOM)

    var latestAppVersion: Int by intPref(0, KEY_LATEST_APP_VERSION)
    /**
     * Kept as a version string, with "0.0.0" when never set.
     */
    var minimumAppVersionRequired: String by stringPref("0.0.0")
    var minimumAndroidVersionSupported: Int by intPref()

    var hasReviewedApp: Boolean by booleanPref(false, KEY_APP_REVIEWED)

    var isServerMaintenancing: Boolean by booleanPref(false, KEY_IS_SERVER_MAINTENANCING)

    var hasUnreadNotifications: Boolean by booleanPref(false, KEY_UNREAD_NOTIFICATIONS)

    var chatRoomCreatingCount: Int by intPref(0, KEY_CHAT_ROOM_CREATING_COUNT)

    // Opponent user stored as JSON
    private var matchCallOpponent: String? by nullableStringPref(null, KEY_MATCH_CALL_OPPONENT)
    /**
     * Camera, microphone, speaker and noise cancelling toggles; the microphone and speaker keys
     * replace the ones migration step 7 deletes.
     */
    var isCallCameraOn: Boolean by booleanPref(true)
    var isPrivateCallMicrophoneOn: Boolean by booleanPref(true)
    var isPrivateCallSpeakerOn: Boolean by booleanPref()
    var isCallNoiseCancellingOn: Boolean by booleanPref(true)
    /**
     * Volume percentages default to 50 for BGM and ringback and to 100 for input and output.
     */
    var callBgmVolumePercentage: Int by intPref(50)
    var callRingbackToneVolumePercentage: Int by intPref(50)
    var callAudioInputVolumePercentage: Int by intPref(100)
    var callAudioOutputVolumePercentage: Int by intPref(100)

    var latestNewsVersion: Int by intPref(0, KEY_LATEST_NEWS_VERSION)
    var newsTitle: String? by nullableStringPref(null, KEY_NEWS_TITLE)
    var newsUrl: String? by nullableStringPref(null, KEY_NEWS_URL)
    var shouldShowNews: Boolean by booleanPref(false, KEY_SHOULD_SHOW_NEWS)

    var adsRewardUserSearchCount: Int by intPref(0, KEY_ADS_REWARD_USER_SEARCH_COUNT)
    var adsRewardChatRoomCreateCount: Int by intPref(0, KEY_ADS_REWARD_CHAT_ROOM_CREATE_COUNT)
    var adsInterstitialProfileVisitCount: Int by intPref(0, KEY_ADS_INTERSTITIAL_PROFILE_VISIT_COUNT)
    var adsInterstitialChatMessageSendCount: Int by intPref(0, KEY_ADS_INTERSTITIAL_CHAT_MESSAGE_SEND_COUNT)
    /**
     * Defaults to 50 when unset.
     */
    var fiveAdsShowingPercent: Int by intPref(50, KEY_FIVE_ADS_SHOWING_PERCENT)

    var appLanguage: String by stringPref("", KEY_APP_LANGUAGE)

    var lastIdCardCheckSubmitTime: Long by longPref(0L, KEY_LAST_ID_CARD_CHECK_SUBMIT_TIME)
    var idCardCheckStatus: String? by nullableStringPref(null, KEY_ID_CARD_CHECK_STATUS)
    var idCardCheckRequired: Boolean by booleanPref(false, KEY_ID_CARD_CHECK_REQUIRED)
    var idCardCheckSubmittedCount: Long by longPref(0L, KEY_ID_CARD_CHECK_SUBMITTED_COUNT)
    var idCardCheckRequiredBlockerViewEnabled: Boolean by booleanPref(true, KEY_ID_CARD_CHECK_REQUIRED_BLOCKER_VIEW_ENABLED)
    var idCardCheckRequiredForPostingInTimeline: Boolean by booleanPref(false, KEY_ID_CARD_CHECK_REQUIRED_FOR_POSTING_IN_TIMELINE)
    var isIdCardCheckForced: Boolean by booleanPref(false, KEY_IS_ID_CARD_CHECK_FORCED)
    var lastVipSubscriptionCheckedTime: Long by longPref(0L, KEY_LAST_VIP_SUBSCRIPTION_CHECKED_TIME)

    // JSON arrays
    private var _idCardCheckRequiredAges: String? by nullableStringPref(null, KEY_ID_CARD_CHECK_REQUIRED_AGES)
    private var _idCardCheckRequiredGenders: String? by nullableStringPref(null, KEY_ID_CARD_CHECK_REQUIRED_GENDERS)

    /**
     * A JSON array of Feature values, decoded by maintenancingFeatures.
     */
    private var _maintenancingFeatures: String? by nullableStringPref(null, KEY_MAINTENANCE_FEATURES)

    var phoneNumberCheckRequired: Boolean by booleanPref()
    var phoneNumberCheckCompleted: Boolean by booleanPref()
    var isPhoneNumberCheckRequiredBlockerViewEnabled: Boolean by booleanPref()

    /**
     * True only when a check is required and has not yet been completed.
     */
    fun shouldCheckPhoneNumber(): Boolean = phoneNumberCheckRequired && !phoneNumberCheckCompleted

    var isFirstPostPromoteBannerEnabled: Boolean by booleanPref()

    var isGroupCallEnabled: Boolean by booleanPref()
    var isGroupCallTimelineHeaderEnabled: Boolean by booleanPref()
    var isGroupCallLockEnabled: Boolean by booleanPref()

    var isCassandraEnabled: Boolean by booleanPref()

    /**
     * Private so that only reset and migration change the schema version.
     */
    private var version: Int by intPref(0, KEY_VERSION)

    /**
     * No key is passed, so Kotpref derives one; the default is SYSTEM. The old key removed in
     * migration step 5 is a different string.
     */
    var darkThemeMode: NightMode by EnumValuePref(NightMode::class, NightMode.SYSTEM, null, commitAllPropertiesByDefault)

    /**
     * Filled from the old appLanguage string in migration step 7; AUTO when nothing is stored.
     */
    var language: SupportLanguage by EnumValuePref(SupportLanguage::class, SupportLanguage.AUTO, null, commitAllPropertiesByDefault)

    var lastHimaNowPostedTimeMillis: Long by longPref(0L)
    var shouldShowHimaNowMutualChatAlert: Boolean by booleanPref(true)

    /**
     * Each get maps the stored int with Gender.fromCode; each set stores value.code.
     */
    var lastSearchConditionsGender: Gender
        get() = Gender.fromCode(_lastSearchConditionsGender)
        set(value) {
            _lastSearchConditionsGender = value.code
        }

    var matchCallOpponentUser: User?
        get() = matchCallOpponent?.let {
            // A missing value gives null without parsing; malformed JSON also gives null instead
            // of throwing, so callers cannot tell the two apart.
            try {
                gsonForRealm(false).fromJson(it, User::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
        set(value) {
            // Setting null writes null, which clears the stored opponent.
            matchCallOpponent = value?.toRealmJson()
        }

    /**
     * Returns a fresh list on every get, so changing the result does not change the stored value;
     * assign a whole list to save. A missing or malformed value gives an empty list, and "[20,21]"
     * gives [20, 21].
     */
    var idCardCheckRequiredAges: List<Int>
        get() {
            val ages = _idCardCheckRequiredAges?.let {
                try {
                    // Gson decodes to an array first; the array is then copied into a list below.
                    gsonForRealm(false).fromJson(it, Array<Int>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            } ?: emptyArray()
            return ages.toMutableList()
        }
        set(value) {
            _idCardCheckRequiredAges = value.toRealmJson()
        }

    /**
     * Works like idCardCheckRequiredAges, decoding a JSON array of Gender values.
     */
    var idCardCheckRequiredGenders: List<Gender>
        get() {
            val genders = _idCardCheckRequiredGenders?.let {
                try {
                    gsonForRealm(false).fromJson(it, Array<Gender>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            } ?: emptyArray()
            return genders.toMutableList()
        }
        set(value) {
            _idCardCheckRequiredGenders = value.toRealmJson()
        }

    /**
     * Works like idCardCheckRequiredAges for Feature values; a missing or malformed value means no
     * features are listed.
     */
    var maintenancingFeatures: List<Feature>
        get() {
            val features = _maintenancingFeatures?.let {
                try {
                    gsonForRealm(false).fromJson(it, Array<Feature>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            } ?: emptyArray()
            return features.toMutableList()
        }
        set(value) {
            _maintenancingFeatures = value.toRealmJson()
        }

    /**
     * For example, package "a.b" gives the file "a.b_preferences".
     */
    override val kotprefName: String get() = context.packageName + PREFERENCES_NAME

    /**
     * Copies the values to keep into locals first, because clear() wipes them. Every other
     * property, including the user id and access token, returns to its default.
     */
    fun resetPreferencesWithBackup() {
        val shouldShowTerm = shouldShowTerm
        val hasReviewedApp = hasReviewedApp
        val appLanguage = appLanguage
        val idCardCheckSubmittedCount = idCardCheckSubmittedCount
        val darkThemeMode = darkThemeMode
        val isGroupCallEnabled = isGroupCallEnabled
        val isGroupCallTimelineHeaderEnabled = isGroupCallTimelineHeaderEnabled
        val isGroupCallLockEnabled = isGroupCallLockEnabled

        // The clear and the restored writes are made inside one bulk edit, so the wipe and the
        // restore are committed together.
        beginBulkEdit()
        clear()
        try {
            // Matches the default target of migrateToVersion, so a later migrateToVersion() call
            // runs no steps on the reset file.
            version = 8

            this.shouldShowTerm = shouldShowTerm
            this.hasReviewedApp = hasReviewedApp
            this.appLanguage = appLanguage
            this.idCardCheckSubmittedCount = idCardCheckSubmittedCount
            this.darkThemeMode = darkThemeMode
            this.isGroupCallEnabled = isGroupCallEnabled
            this.isGroupCallTimelineHeaderEnabled = isGroupCallTimelineHeaderEnabled
            this.isGroupCallLockEnabled = isGroupCallLockEnabled
        } catch (exception: Exception) {
            cancelBulkEdit()
            throw exception
        }
        commitBulkEdit()
    }

    /**
     * Runs steps this.version through version - 1, where step i moves the data from version i to i
     * + 1. For example, stored 5 and target 8 runs steps 5, 6 and 7, then writes 8. When the
     * stored version is at or above the target, no steps run but the target is still written.
     */
    fun migrateToVersion(version: Int = 8) {
        val editor = preferences.edit()
        for (i in this.version until version) {
            migrateVersion(editor, i)
        }
        editor.putInt(KEY_VERSION, version)
        // apply() writes in the background, and all step changes land together.
        editor.apply()
    }

    /**
     * Migrates to the default target of migrateToVersion.
     */
    fun migrateAllVersions() {
        migrateToVersion()
    }

    // Applies the changes needed to leave the given preferences version
    private fun migrateVersion(
        editor: SharedPreferences.Editor,
        versionCode: Int
    ) {
        // Version codes outside 0 to 7 match no branch and change nothing.
        when (versionCode) {
            0 -> editor.remove(KEY_LAST_SEARCH_CONDITIONS_GENDER)
            1 -> {
                // Reads the old int before queuing the removal; the putLong is queued after the
                // remove on the same key, so the long value is what gets written.
                val currentUserId = preferences.getInt(KEY_CURRENT_USER_ID, 0)
                editor.remove(KEY_CURRENT_USER_ID)
                editor.putLong(KEY_CURRENT_USER_ID, currentUserId.toLong())
            }
            2 -> {
                editor.remove("is_on_webrtc")
                editor.remove("is_match_call_enabled")
            }
            3 -> editor.remove("last_fcm_token")
            4 -> {
                // Dropping these keys lets the current defaults and decoders start from empty
                // data.
                editor.remove(KEY_LATEST_NEWS_VERSION)
                editor.remove(KEY_ID_CARD_CHECK_REQUIRED_AGES)
                editor.remove(KEY_ID_CARD_CHECK_REQUIRED_GENDERS)
            }
            5 -> editor.remove(KEY_DARK_THEME_MODE)
            6 -> {
                editor.remove("isAgoraEnabled")
                editor.remove("is_server_name_prefix_for_webrtc_room_id_enabled")
            }
            7 -> {
                editor.remove("isCallMicrophoneOn")
                editor.remove("isCallSpeakerOn")
                editor.remove("lastSearchConditionsRecommendEnabled")
                // Reads the raw string straight from preferences; a missing key becomes "" before
                // SupportLanguage.fromCode converts it.
                val supportLanguage = SupportLanguage.fromCode(
                    preferences.getString(
                        KEY_APP_LANGUAGE,
                        ""
                    ).orEmpty()
                )
                // Written through the language delegate rather than the migration editor, so this
                // value is saved separately from the editor.apply() in migrateToVersion.
                language = supportLanguage
                editor.remove(KEY_APP_LANGUAGE)
            }
        }
    }
}

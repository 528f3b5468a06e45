/*
 * Defines the app's analytics events, each as a name plus a map of string parameters. The
 * constructor is private, so events are built only through the companion's factories. Events with
 * parameters are created on each call. Events without parameters are shared instances held in
 * private vals and returned by small accessor functions, apart from three public vals. Every
 * parameter value is turned into a string before it reaches the sinks. Booleans appear as "1"/"0"
 * flags or as "true"/"false", depending on the event.
 */
package jp.bralevio.android.core.analytics

import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User

/**
 * Not a data class, so equality is by identity: a shared event returned twice is the same object.
 */
class AnalyticsEvent private constructor(
    val name: String,
    val params: Map<String, String> = emptyMap()
) {
    companion object {
        /**
         * Gives "1" for true and "0" for false. It is used for the from_popup and enabled params,
         * while chatRoomCreate and search use Boolean.toString instead.
         */
        private fun Boolean.toFlag(): String = when (this) {
            true -> "1"
            false -> "0"
        }

        /**
         * Gives the pair shared by postClick and posterClick; for example, true gives from_popup
         * to "1".
         */
        private fun Boolean.fromPopupParam(): Pair<String, String> {
            return "from_popup" to this.toFlag()
        }

        /**
         * Example: count 3 gives number_of_attached_image = "3".
         */
        fun postNormal(
            count: Int
        ) = AnalyticsEvent(
            "post_normal",
            mapOf("number_of_attached_image" to count.toString())
        )

        /**
         * Returns the shared instance declared at the end of the companion, so no new object is
         * made per call.
         */
        fun postSend() = postSend

        /**
         * Both parameters are read from the post itself: its image count and the id it replies to.
         */
        fun postReply(
            post: Post
        ) = AnalyticsEvent(
            "post_reply",
            mapOf(
                "number_of_attached_image" to post.imageCount.toString(),
                "reply_to_post_id" to post.inReplyTo.toString()
            )
        )

        fun newsBannerAction() = newsBannerAction

        fun postClick(
            fromPopup: Boolean
        ) = AnalyticsEvent(
            "post_click",
            mapOf(
                fromPopup.fromPopupParam()
            )
        )

        fun posterClick(
            fromPopup: Boolean
        ) = AnalyticsEvent(
            "poster_click",
            mapOf(
                fromPopup.fromPopupParam()
            )
        )

        fun settingNotificationChange(
            enabled: Boolean
        ) = AnalyticsEvent(
            "setting_notification_change",
            mapOf(
                "enabled" to enabled.toFlag()
            )
        )

        /**
         * One factory serves video and voice. For example, enabled=false with isVideo=true gives
         * setting_allow_incoming_video_calls_change with enabled "0".
         */
        fun settingAllowIncomingCallsChange(
            enabled: Boolean,
            isVideo: Boolean
        ) = AnalyticsEvent(
            if (isVideo) "setting_allow_incoming_video_calls_change" else "setting_allow_incoming_voice_calls_change",
            mapOf(
                "enabled" to enabled.toFlag()
            )
        )

        /**
         * Sends the category's key property as the topic value.
         */
        fun settingContactUsSent(
            reportTopic: InquiryCategory
        ) = AnalyticsEvent(
            "setting_contact_us_sent",
            mapOf("contact_us_topic" to reportTopic.key)
        )

        /**
         * Swipe and long-click deletes share the name chat_room_delete_click and differ only in
         * the method param.
         */
        fun chatRoomDeleteSwipe() = AnalyticsEvent(
            "chat_room_delete_click",
            mapOf("method" to "swipe")
        )

        fun chatRoomDeleteLongClick() = AnalyticsEvent(
            "chat_room_delete_click",
            mapOf("method" to "long_click")
        )

        /**
         * hima_chat is sent as "true" or "false", not as a 1/0 flag.
         */
        fun chatRoomCreate(
            himaChat: Boolean
        ) = AnalyticsEvent(
            "chat_room_create",
            mapOf("hima_chat" to himaChat.toString())
        )

        /**
         * The accessor name differs from the event it returns: vip_ads_click_vip_setting.
         */
        fun vipSettingClick() = vipAdsClickVipSetting

        fun vipAdsClickBannerFootprint() = vipAdsClickBannerFootprint
        fun vipAdsClickBannerSetting() = vipAdsClickBannerSetting

        fun startHimanow() = startHimanow

        fun vipAdsAlertSearch() = vipAdsAlertSearch
        fun vipAdsAlertDeleteFootprint() = vipAdsAlertDeleteFootprint
        fun vipAdsAlertBgm() = vipAdsAlertBgm
        fun vipAdsAlertCarouselAds() = vipAdsAlertCarouselAds
        fun vipAdsAlertRewardAds() = vipAdsAlertRewardAds
        fun vipAdsClickAlertSearch() = vipAdsClickAlertSearch
        fun vipAdsClickAlertDeleteFootprint() = vipAdsClickAlertDeleteFootprint
        fun vipAdsClickAlertBgm() = vipAdsClickAlertBgm
        fun vipAdsClickAlertCarouselAds() = vipAdsClickAlertCarouselAds
        fun vipAdsClickAlertRewardAds() = vipAdsClickAlertRewardAds

        fun postOpenImage() = postOpenImage
        fun postAttachImageBlocked() = postAttachImageBlocked

        fun mediaCameraTaken() = mediaImageCameraTaken
        fun mediaGallerySelected() = mediaImageGallerySelected

        /**
         * toString on a nullable receiver gives "null", so a null user or null field still sends
         * all four keys, each with the value "null".
         */
        fun userProfileOpen(
            user: User?,
        ): AnalyticsEvent {
            return AnalyticsEvent(
                name = "user_profile_open",
                params = mapOf(
                    "id" to user?.id.toString(),
                    "gender" to user?.gender.toString(),
                    "age" to user?.age.toString(),
                    "place" to user?.place.toString(),
                )
            )
        }

        /**
         * Sends no parameters; the flag only picks call_video_start or call_voice_start.
         */
        fun callVideoStart(video: Boolean): AnalyticsEvent {
            return AnalyticsEvent(if (video) "call_video_start" else "call_voice_start")
        }

        fun callVideoEnd(
            duration: Long?,
            video: Boolean
        ) = AnalyticsEvent(
            if (video) "call_video_end" else "call_voice_end",
            if (duration != null) {
                // Milliseconds are truncated to whole seconds; for example, 65999 gives talk =
                // "65". A null duration sends an empty map instead.
                mapOf("talk" to TimeUnit.MILLISECONDS.toSeconds(duration).toString())
            } else {
                emptyMap()
            }
        )

        /**
         * The subscription and consumable purchase events each carry only product_id. Success and
         * failure differ only in the event name.
         */
        fun subscriptionSuccess(productId: String) = AnalyticsEvent(
            "subscription_success",
            mapOf("product_id" to productId)
        )

        fun subscriptionFailed(productId: String) = AnalyticsEvent(
            "subscription_failed",
            mapOf("product_id" to productId)
        )

        fun purchaseConsumableSuccess(
            productId: String
        ) = AnalyticsEvent(
            "purchase_consumable_success",
            mapOf("product_id" to productId)
        )

        fun purchaseConsumableFailed(
            productId: String
        ) = AnalyticsEvent(
            "purchase_consumable_failed",
            mapOf("product_id" to productId)
        )

        /**
         * Every filter value is sent, including empty strings. Numbers and booleans go through
         * toString, so flags appear as "true"/"false".
         */
        fun search(
            nickname: String,
            biography: String,
            gender: Int,
            fromAge: Int,
            toAge: Int,
            place: String,
            notRecentlyGomimushi: Boolean,
            recentlyCreated: Boolean
        ) = AnalyticsEvent(
            "search",
            mapOf(
                "nickname" to nickname,
                "biography" to biography,
                "gender" to gender.toString(),
                "from_age" to fromAge.toString(),
                "to_age" to toAge.toString(),
                "place" to place,
                "not_recent_gomimushi" to notRecentlyGomimushi.toString(),
                "recently_created" to recentlyCreated.toString()
            )
        )

        /**
         * Shared parameterless events. Most of the private ones are returned by the accessor
         * functions above.
         */
        private val startHimanow = AnalyticsEvent("start_himanow")
        private val vipAdsAlertSearch = AnalyticsEvent("vip_ads_alert_search")
        private val vipAdsAlertDeleteFootprint = AnalyticsEvent("vip_ads_alert_delete_footprint")
        private val vipAdsAlertBgm = AnalyticsEvent("vip_ads_alert_bgm")
        private val vipAdsAlertCarouselAds = AnalyticsEvent("vip_ads_alert_carousel_ads")
        private val vipAdsAlertRewardAds = AnalyticsEvent("vip_ads_alert_reward_ads")
        private val vipAdsClickAlertSearch = AnalyticsEvent("vip_ads_click_alert_search")
        private val vipAdsClickAlertDeleteFootprint =
            AnalyticsEvent("vip_ads_click_alert_delete_footprint")
        private val vipAdsClickAlertBgm = AnalyticsEvent("vip_ads_click_alert_bgm")
        private val vipAdsClickAlertCarouselAds =
            AnalyticsEvent("vip_ads_click_alert_carousel_ads")
        private val vipAdsClickAlertRewardAds =
            AnalyticsEvent("vip_ads_click_alert_reward_ads")
        private val vipAdsClickBannerFootprint =
            AnalyticsEvent("vip_ads_click_banner_footprint")
        private val vipAdsClickBannerSetting = AnalyticsEvent("vip_ads_click_banner_setting")
        private val vipAdsClickVipSetting = AnalyticsEvent("vip_ads_click_vip_setting")
        private val postOpenImage = AnalyticsEvent("post_open_image")
        private val postSend = AnalyticsEvent("post_send")
        private val newsBannerAction = AnalyticsEvent("news_banner_action")
        private val postAttachImageBlocked = AnalyticsEvent("post_attach_image_blocked")
        private val mediaImageCameraTaken = AnalyticsEvent("media_image_camera_taken")
        private val mediaImageGallerySelected = AnalyticsEvent("media_image_gallery_selected")
        private val postUnlike = AnalyticsEvent("post_unlike")
        /**
         * These three are public and read directly instead of through accessor functions.
         */
        val purchaseDialogShown = AnalyticsEvent("purchase_dialog_shown")
        val purchaseDialogClicked = AnalyticsEvent("purchase_dialog_clicked")
        val rewardDialogPurchaseClicked = AnalyticsEvent("reward_dialog_purchase_clicked")
    }
}

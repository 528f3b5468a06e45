/*
 * Shows a paged dialog of user cards decoded from a JSON argument, with native ad items added
 * after the cards are loaded. onViewCreated parses Args.usersJson into UserWrapper entries, fills
 * the adapter, scrolls to the source item and then inserts ads. Each card action, except chat,
 * dismisses the dialog before opening a profile, the report screen or the block confirmation. Chat
 * hands dismiss to the chat launcher instead.
 */
package jp.bralevio.android.core.common

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.navigation.argsFromBundle
import app.navigation.gsonForRealm
import com.google.gson.JsonSyntaxException
import jp.bralevio.android.core.ads.NativeAdItemDelegate
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.PagerFragment
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.common.list.UserCardHolder
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class UserWrappersDialogFragment : PagerFragment() {
    private val repository: GenderSelectionStyle by inject()
    private val sheetAnalytics: AnalyticsTracker by inject()
    /**
     * Receives this fragment as a Koin parameter.
     */
    private val confirmController: UserBlockPresenter by inject { parametersOf(this) }

    private fun goProfile(wrapper: UserWrapper) {
        val user = wrapper.user ?: return
        dismiss()
        // An id of 0 means the wrapper has no id of its own
        navigator.openProfile(user.id, wrapper.id.takeUnless { it == 0L })
    }
    private fun reportUser(wrapper: UserWrapper) {
        val user = wrapper.user ?: return
        dismiss()
        navigator.openReportUser(user, ActivityRequest.IN_APP_REPORT)
    }
    private fun showAdMenu() {
        adAnalytics.logEvent(AnalyticsEvent.vipAdsClickAlertRewardAds())
        dialogs.showBottomSheetActions(
            mapOf(
                MenuAction.ADS_REMOVE to {
                    adAnalytics.logEventName("ads_remove")
                    navigator.vip()
                }
            ))
    }
    /**
     * Each action logs its own event name before it runs.
     */
    private fun showMenu(wrapper: UserWrapper) {
        dialogs.showBottomSheetActions(
            mapOf(
                MenuAction.PROFILE_BLOCK to {
                    sheetAnalytics.logEventName("user_report_sheet_block_click")
                    blockUser(wrapper)
                },
                MenuAction.PROFILE_REPORT to {
                    sheetAnalytics.logEventName("user_report_sheet_report_click")
                    reportUser(wrapper)
                }
            ))
    }
    private fun blockUser(wrapper: UserWrapper) {
        val user = wrapper.user ?: return
        dismiss()
        // removeItem runs only inside the callback passed to showBlockDialog, not directly after
        // dismiss.
        confirmController.showBlockDialog(user, false) {
            removeItem(wrapper)
        }
    }
    private fun chatToUser(wrapper: UserWrapper) {
        // The wrapper id follows the same 0 rule as goProfile. Unlike the other actions, this one
        // does not skip a wrapper with no user.
        chatManager.openChatRoom(wrapper.user!!, wrapper.id.takeUnless { it == 0L }, ::dismiss)
    }
    /**
     * Resolves the image loader by a qualifier name taken from the injected GenderSelectionStyle.
     * The Koin lookup runs on first use, not when the fragment is created.
     */
    private val profilePresenter by lazyNone {
        getKoin().get<ImageLoader>(named(repository.imageLoaderComponentName)) {
            parametersOf(this)
        }
    }
    private val chatManager: ChatLauncher by inject {
        parametersOf(this)
    }
    private val args: Args by lazyNone { requireArguments().argsFromBundle() }

    /**
     * The first delegate builds user cards and the second builds native ad items. Both receive
     * dismiss.
     */
    override val adapter = MultiBindingAdapter(
        { UserCardHolder(get(), profilePresenter, ::dismiss, ::goProfile, ::chatToUser, ::showMenu) },
        { NativeAdItemDelegate(::dismiss, ::showAdMenu) }
    )
    private val adAnalytics: AnalyticsTracker by inject()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wrappers =
            try {
                // On malformed JSON, the catch gives null, which becomes an empty list below.
                gsonForRealm(false).fromJson(args.usersJson, Array<UserWrapper>::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        adapter.items = wrappers?.toList() ?: listOf()

        // Runs after the items are set, so the list is already filled when scrollToItem is called.
        scrollToItem(args.source)
        insertAds()
    }
    @Parcelize
    class Args(val usersJson: String, val source: Int) : Parcelable
}

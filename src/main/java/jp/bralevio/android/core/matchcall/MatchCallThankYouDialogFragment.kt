/*
 * A dialog fragment that thanks the matched user after a call, showing that user's info and one
 * chat button. The user is read back from the JSON in Args on first access. onCreateDialog binds
 * that user into a UserInfoView inside CommonDialog. Tapping the button sends a fixed thank-you
 * text through ChatLauncher. Once ChatLauncher reports a chat room id, the fragment opens that
 * room and dismisses itself. Dependencies come from Koin.
 */
package jp.bralevio.android.core.matchcall

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonSyntaxException
import app.navigation.argsFromBundle
import app.navigation.gsonForRealm
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialog
import jp.bralevio.android.core.common.UserInfoView
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class MatchCallThankYouDialogFragment : DialogFragment() {

    // ---- Injection ----
    private val genderSelectionStyle: GenderSelectionStyle by inject()
    /**
     * The host activity must implement BaseView, or the cast fails when chatLauncher is first
     * used.
     */
    private val chatLauncher: ChatLauncher by inject { parametersOf(requireActivity() as BaseView) }
    private val imageLoader: ImageLoader by lazyNone {
        // The ImageLoader binding is chosen by the qualifier name from genderSelectionStyle, with
        // this fragment passed as its parameter.
        get<ImageLoader>(named(genderSelectionStyle.imageLoaderComponentName)) {
            parametersOf(this@MatchCallThankYouDialogFragment)
        }
    }
    private val featureConfig: FeatureConfig by inject()
    private val navigator: AppNavigator by lazyNone {
        AppNavigator(
            get<AppNavigator.IntentFactory>(),
            get<AppConfig>(),
            featureConfig,
            this@MatchCallThankYouDialogFragment
        )
    }

    // ---- Arguments ----
    private val user: User by lazyNone {
        val args: Args = requireArguments().argsFromBundle()
        // A JsonSyntaxException becomes null, and the !! then throws a NullPointerException. So
        // malformed arguments fail when the user is first read in onCreateDialog.
        try{ gsonForRealm(false).fromJson(args.userJson, User::class.java) } catch(e:JsonSyntaxException){ null }!!
    }

    private fun goChatRoomAndDismiss(chatRoomId: Long) {
        navigator.chat(chatRoomId)
        // dismissAllowingStateLoss does not throw when called after the fragment's state has been
        // saved.
        dismissAllowingStateLoss()
    }

    private fun onActionButtonClick() {
        chatLauncher.sendTextMessage(
            user,
            this@MatchCallThankYouDialogFragment.getString(R.string.core_call_match_thank_you_chat_message)
        ) {
            // Navigation and dismissal happen only when ChatLauncher invokes this callback with
            // the room id.
            goChatRoomAndDismiss(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val infoView = UserInfoView(requireContext(), imageLoader, featureConfig).apply {
            bind(user)
            setMessage(getString(R.string.core_call_match_thank_you_dialog_message))
            // Opens the profile without dismissing this dialog.
            setAvatarClickAction {
                navigator.openProfile(user.id)
            }
        }
        CommonDialog(dialog, genderSelectionStyle, infoView.binding.root).binding.apply {
            // ステータスメッセージ
            statusText.setText(R.string.core_call_match_thank_you_dialog_title)
            // アクションボタンのテキスト ＋ クリック処理
            buttonAction1.setText(R.string.core_call_match_thank_you_chat_button)
            buttonAction1.onClickDebounced {
                onActionButtonClick()
            }
            // 使用しないので非表示
            buttonAction2.visibility = View.GONE
            buttonAction3.visibility = View.GONE
            buttonAction4.visibility = View.GONE
        }
        return dialog
    }

    /**
     * Carries the user as JSON, which user reads back with gsonForRealm.
     * MatchCallEndSignalObserver fills it using toRealmJson.
     */
    @Parcelize
    class Args(val userJson: String) : Parcelable
}

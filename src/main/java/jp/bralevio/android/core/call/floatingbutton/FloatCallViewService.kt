/*
 * Shows a floating button over other screens while a call is running, and reopens the call screen
 * when the button is tapped. Each start command reads Args from the intent, dismisses any button
 * already shown, builds a new one with the call icon and up to four user icons, and keeps it in
 * floatView. The screen that a tap opens is picked from the call mode and the feature config.
 * Destroying the service dismisses the button, and the service is started, never bound.
 */
package jp.bralevio.android.core.call.floatingbutton

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import app.navigation.argsFromIntent
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.animation.ComponentNameHolder
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ImageIncludeBinding
import jp.bralevio.android.core.call.GroupVideoCallActivity
import jp.bralevio.android.core.call.GroupVoiceCallActivity
import jp.bralevio.android.core.call.OldVoiceActivity
import jp.bralevio.android.core.call.VideoActivity
import jp.bralevio.android.core.call.VoiceActivity
import jp.bralevio.android.core.common.getCallColorRes
import jp.bralevio.android.core.common.getCallIconRes
import jp.bralevio.android.core.matchcall.MatchCallActivity
import jp.bralevio.android.core.matchcall.OldMatchCallActivity
import jp.bralevio.android.core.model.Gender
import jp.bralevio.common.view.FloatView
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * コール中に表示されるフローティングボタンを提供する。
 *
 * フローティングボタンをタップすると、元のコール画面に戻る。
 */
class FloatCallViewService : Service() {
    /**
     * Resolved from Koin on first use; viewModel reads its image loader component name, so this is
     * fetched before the loader.
     */
    private val binding: ComponentNameHolder by lazy {
        get<ComponentNameHolder>()
    }

    private val settings: FeatureConfig by lazy {
        get<FeatureConfig>()
    }

    /**
     * The loader is looked up by the name held in binding and is built with the application
     * context.
     */
    private val viewModel: ImageLoader by lazyNone {
        get<ImageLoader>(named(binding.imageLoaderComponentName)) { parametersOf(applicationContext) }
    }

    /**
     * The button currently on screen, or null before the first start and after onDestroy.
     */
    private var floatView: FloatView? = null

    /**
     * フローティングボタンを生成する
     *
     * @param userIconUrls 表示するユーザーアイコンの URL リスト
     */
    private fun createFloatView(
        isActive: Boolean,
        gender: Gender,
        userIconUrls: List<String?>
    ) =
        FloatView(applicationContext)
            .also {

                // Inflated straight into the new FloatView, so the float view holds this layout.
                ImageIncludeBinding.inflate(
                    LayoutInflater.from(applicationContext),
                    it,
                    true
                ).apply {

                    // アイコンとその色は isActive に応じて変える
                    image.apply {
                        backgroundTintList = createColorStateList(
                            applicationContext.getColorFromContext(
                                getCallColorRes(isActive)
                            )
                        )
                        setImageResource(getCallIconRes(isActive))
                    }
                    with(detail) {
                        // 背景色の設定
                        root.apply {
                            backgroundTintList = createColorStateList(root.getViewColor(ColorRes.float_detail_background))
                            clipToOutline = true
                        }

                        // 最大 4 人分のユーザーアイコン
                        listOf(
                            imageOne,
                            imageTwo,
                            imageThree,
                            imageFour
                        ).forEachIndexed { index, imageView ->
                            imageView.visibility = if (index < userIconUrls.size) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                            // Every one of the four slots is loaded, with null past the end of the
                            // list; for example, with two URLs, slots three and four are hidden
                            // and get null.
                            viewModel.loadProfileImage(
                                userIconUrls.getOrNull(index),
                                gender,
                                imageView
                            )

                        }
                    }
                }
            }

    /**
     * フローティングボタンをタップしたとき、元々のコール画面に戻る
     */
    private fun startCallActivity(mode: CallType) {
        // Voice and Match calls open the new or the old screen depending on isNewCallUiEnabled;
        // each of the other modes has one screen.
        val activityClass = when (mode) {
            CallType.Voice -> if (settings.isNewCallUiEnabled()) VoiceActivity::class.java else OldVoiceActivity::class.java
            CallType.Video -> VideoActivity::class.java
            CallType.Match -> if (settings.isNewCallUiEnabled()) MatchCallActivity::class.java else OldMatchCallActivity::class.java
            CallType.GroupVoice -> GroupVoiceCallActivity::class.java
            CallType.GroupVideo -> GroupVideoCallActivity::class.java
        }
        // Uses request code 0 with FLAG_UPDATE_CURRENT, then send() launches the activity right
        // away.
        PendingIntent.getActivity(
            this,
            0,
            Intent(this, activityClass),
            PendingIntent.FLAG_UPDATE_CURRENT
        ).send()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Takes the button off the screen and drops the reference before the service is torn down.
        floatView?.dismiss()
        floatView = null
        super.onDestroy()
    }

    /**
     * Start parameters, made Parcelable so they can travel in the start intent; badgeCount is
     * written as a presence flag followed by the value.
     */
    class Args(
        val mode: CallType,
        val userIconUrls: List<String?>,
        val badgeCount: Int?,
        val isActive: Boolean
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel): Args {
                    // Fields are read back in the same order that writeToParcel writes them; a
                    // badgeCount of 3 is stored as 1 then 3 and read back as 3, while null is
                    // stored as a single 0.
                    return Args(
                        CallType.valueOf(parcel.readString()!!),
                        parcel.createStringArrayList()!!,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<Args?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(mode.name)
            out.writeStringList(userIconUrls)
            if (badgeCount == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(badgeCount)
            }
            out.writeInt(if (isActive) 1 else 0)
        }
    }

    enum class CallType {
        Voice,
        Video,
        Match,
        GroupVoice,
        GroupVideo;
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent makes the result null, and the !! then throws, so the service has to be
        // started with Args.
        intent?.argsFromIntent<Args>()!!
            .apply {

                // Dismissing the previous button first keeps a single button on screen when the
                // service is started again.
                this@FloatCallViewService.floatView?.dismiss()
                // badgeCount is passed to Gender.fromCode as the gender code, falling back to
                // Gender.NONE.code when it is null.
                val floatView = createFloatView(
                    isActive,
                    Gender.fromCode(badgeCount ?: Gender.NONE.code),
                    userIconUrls
                )
                floatView.show { startCallActivity(mode) }
                this@FloatCallViewService.floatView = floatView
            }
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return START_NOT_STICKY
    }
}

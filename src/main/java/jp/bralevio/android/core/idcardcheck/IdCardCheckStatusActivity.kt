/*
 * Shows the outcome of the identity check in one of three modes, passed as the enum's name in a
 * string extra. start writes that name and the lazy mode property reads it back with valueOf, so
 * the extra must hold an exact constant name. After onCreate sets the layout and title, init sets
 * the separator colour, image and texts for the mode. Only Failed shows the button, which reopens
 * the submit flow through the presenter; the activity finishes once that flow returns RESULT_OK.
 * Checking and Success add underlined clickable text that leads to the inquiry screen, either
 * directly or through a dialog.
 */
package jp.bralevio.android.core.idcardcheck

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.text.inSpans
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.ListItemPadding
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ButtonPanelBinding2
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import app.navigation.dialog.ActionItem
import app.text.applySpans
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class IdCardCheckStatusActivity : BaseActivity() {

    /**
     * Constant names travel as intent extras, so renaming one changes the string that start writes
     * and mode parses.
     */
    enum class Mode {
        Checking,
        Success,
        Failed,
    }

    companion object {
        fun start(context: Context, mode: Mode) {
            context.startActivity(
                Intent(context, IdCardCheckStatusActivity::class.java)
                    .putExtra("mode", mode.name)
            )
        }
    }

    /**
     * Its padding fields are used here as drawable resource ids for the status image.
     */
    private val viewConfig: ListItemPadding by inject()

    /**
     * Koin builds the presenter and the interactor with this activity as their parameter.
     */
    private val presenter: IdCardCheckPresenter by inject {
        parametersOf(this)
    }

    private val idCardCheckInteractor: IdCardCheckPolicy by inject { parametersOf(this) }

    private val binding by lazyNone { ButtonPanelBinding2.inflate(layoutInflater) }

    /**
     * Read lazily, first in init, so the intent is available; the extra must be a Mode name as
     * written by start.
     */
    private val mode by lazy {
        Mode.valueOf(
            intent?.extras?.getString("mode") ?: ""
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init, because init configures the views of the same binding.
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(StringRes.n9)
        init()
    }

    private fun init() {
        val button = binding.button
        // The text is set for all modes, but the button is only visible, and only gets a click
        // handler, in Failed.
        button.visibility = if (mode == Mode.Failed) View.VISIBLE else View.GONE
        button.setText(StringRes.A8)
        val subtitle = binding.subtitleText
        subtitle.visibility = View.GONE
        when (mode) {
            Mode.Checking -> {
                binding.separator.setBackgroundColor(getColorFromContext(ColorRes.A))
                binding.image.setImageResource(viewConfig.paddingStart)
                binding.detailText.text = getString(StringRes.i9)
                // Without LinkMovementMethod, taps on the ClickableSpan in the title would not
                // reach onClick.
                binding.titleText.movementMethod = LinkMovementMethod.getInstance()

                // The contact link is added only when the daily cooldown has elapsed; otherwise an
                // empty string is appended and the title shows just the base text.
                val reSubmitButton =
                    if (idCardCheckInteractor.isDailyCooldownElapsed()) {
                        SpannableStringBuilder().apply {
                            // The leading newline puts the link on its own line under the base
                            // text.
                            append("\n")
                            append(
                                getString(StringRes.h9).applySpans(
                                    listOf(
                                        UnderlineSpan(),
                                        object :
                                            ClickableSpan() {
                                            override fun onClick(widget: View) {
                                                openContactUs()
                                            }
                                        }
                                    )
                                )
                            )
                        }
                    } else {
                        ""
                    }

                binding.titleText.text = SpannableStringBuilder()
                    .append(resources.getString(StringRes.g9))
                    .append(reSubmitButton)
            }
            Mode.Success -> {
                binding.separator.setBackgroundColor(getColorFromContext(ColorRes.C))
                binding.image.setImageResource(viewConfig.paddingTop)
                binding.detailText.text = getString(StringRes.m9)
                binding.titleText.movementMethod = LinkMovementMethod.getInstance()

                // In Success, the link opens a confirmation dialog first instead of going straight
                // to the inquiry screen.
                val condictionSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        showAgeUpdateDialog2()
                    }
                }
                // The l9 string is formatted with the Q0 string as its single argument.
                binding.titleText.text = SpannableStringBuilder()
                    .append(getString(StringRes.l9, getString(StringRes.Q0)))
                    .append(
                        SpannableStringBuilder()
                            .append("\n\n")
                            .inSpans(UnderlineSpan(), condictionSpan) {
                                append(getString(StringRes.j8))
                            }
                    )
            }
            Mode.Failed -> {
                binding.separator.setBackgroundColor(getColorFromContext(ColorRes.B))
                binding.image.setImageResource(viewConfig.paddingEnd)
                binding.detailText.text = getString(StringRes.k9)
                // Failed sets plain text with no movement method, so its title has no link.
                binding.titleText.text = getString(StringRes.j9)

                button.onClickDebounced {
                    // Passing this activity makes the submit flow's result arrive in
                    // onActivityResult below.
                    presenter.showSubmitPage(this)
                }
            }
        }
    }

    /**
     * Reached from the Checking link and from the dialog's positive button; it always uses the
     * ID_CARD_CHECK category.
     */
    private fun openContactUs() {
        ReportInquiryActivity.start(this, InquiryCategory.ID_CARD_CHECK)
    }

    private fun showAgeUpdateDialog2() {
        // The negative button has no action attached, so it only closes the dialog.
        dialogs.showListDialogByResource(
            title = StringRes.m8,
            message = StringRes.k8,
            positiveButtonAction = ActionItem(StringRes.l8, ::openContactUs),
            negativeButtonAction = ActionItem(StringRes.d)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity stays open for other request codes or non-OK results.
        if (presenter.isSubmitResult(requestCode, resultCode)) {
            finish()
        }
    }
}

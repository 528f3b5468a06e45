/*
 * Shows a dialog with an optional icon, message and title and up to four action buttons, each set
 * from a resource ID where 0 means hidden. onCreate inflates the icon and message item and hands
 * it with the style to CommonDialog. It then sets the title and buttons on the binding that
 * CommonDialog exposes. Each button's callback decides, through its Boolean result, whether the
 * dialog closes.
 */
package jp.bralevio.android.core.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.binding.ImageTextItemBinding
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getContextString
import jp.bralevio.common.view.getViewColor

/**
 * All resource parameters default to 0, so a caller only passes the elements it wants. Click
 * callbacks default to returning true, so they dismiss.
 */
class ActionDialog(
	context: Context,
	private val commonViewConfig: GenderSelectionStyle,
	@StringRes
	private val titleRes: Int = 0,
	@ColorRes
	private val titleColor: Int = R.color.black_primary,
	@StringRes
	private val messageRes: Int = 0,
	@DrawableRes
	private val iconRes: Int = 0,
	@StringRes
	private val button1TextRes: Int = 0,
	@ColorRes
	private val button1Color: Int = R.color.black,
	@StringRes
	private val button2TextRes: Int = 0,
	@ColorRes
	private val button2Color: Int = R.color.black,
	@StringRes
	private val button3TextRes: Int = 0,
	@ColorRes
	private val button3Color: Int = R.color.black,
	@StringRes
	private val button4TextRes: Int = 0,
	private val onActionButton1Click: () -> Boolean = { true },
	private val onActionButton2Click: () -> Boolean = { true },
	private val onActionButton3Click: () -> Boolean = { true },
	private val onActionButton4Click: () -> Boolean = { true }
) : Dialog(context) {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val itemBinding = ImageTextItemBinding.inflate(layoutInflater)
		itemBinding.image.apply {
			setImageResource(iconRes)
			// The image resource is set even when iconRes is 0, so visibility alone decides
			// whether the icon shows.
			isVisible = iconRes != 0
		}
		itemBinding.text.apply {
			// getContextString can yield null, for example for an ID of 0, so the text falls back
			// to an empty string before the view is hidden.
			text = context.getContextString(messageRes) ?: ""
			isVisible = messageRes != 0
		}

		// The dialog content must be built before this call, because CommonDialog receives its
		// root view. The returned binding supplies statusText and the four buttons configured
		// below.
		val buttonsView = CommonDialog(this, commonViewConfig, itemBinding.root).binding

		buttonsView.statusText.apply {
			text = context.getContextString(titleRes) ?: ""
			isVisible = titleRes != 0
			setTextColor(getViewColor(titleColor))
		}

		buttonsView.buttonAction1.apply {
			isVisible = button1TextRes != 0
			text = context.getContextString(button1TextRes) ?: ""
			backgroundTintList = createColorStateList(getViewColor(button1Color))
			setOnClickListener {
				// A callback returning false keeps the dialog open, for example to let the user
				// retry without rebuilding it.
				if (onActionButton1Click()) {
					dismiss()
				}
			}
		}

		buttonsView.buttonAction2.apply {
			isVisible = button2TextRes != 0
			text = context.getContextString(button2TextRes) ?: ""
			backgroundTintList = createColorStateList(getViewColor(button2Color))
			setOnClickListener {
				if (onActionButton2Click()) {
					dismiss()
				}
			}
		}

		buttonsView.buttonAction3.apply {
			isVisible = button3TextRes != 0
			text = context.getContextString(button3TextRes) ?: ""
			backgroundTintList = createColorStateList(getViewColor(button3Color))
			setOnClickListener {
				if (onActionButton3Click()) {
					dismiss()
				}
			}
		}

		// Unlike the other three buttons, button 4 takes no color parameter and gets no tint here,
		// so its background comes from the layout.
		buttonsView.buttonAction4.apply {
			isVisible = button4TextRes != 0
			text = context.getContextString(button4TextRes) ?: ""
			setOnClickListener {
				if (onActionButton4Click()) {
					dismiss()
				}
			}
		}
	}
}

/*
 * Groups the runtime permissions requested together for each feature, paired with a title resource
 * for the request prompt. The companion object handles the draw-over-other-apps permission
 * separately. That permission is not part of any entry and is granted through a system settings
 * screen.
 */
package jp.bralevio.android.core.common

import android.Manifest
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.annotation.StringRes
import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseView

enum class PermissionType(
	val permissions: Array<String>,
	@StringRes
	val titleRes: Int
) {
	MEDIA_CHOOSER(
		permissions = arrayOf(
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
		),
		titleRes = R.string.permission_request_title_media_chooser
	),
	CALL_VOICE(
		permissions = arrayOf(Manifest.permission.RECORD_AUDIO),
		titleRes = R.string.permission_request_title_call_voice
	),
	CALL_VIDEO(
		permissions = arrayOf(
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO
		),
		titleRes = R.string.permission_request_title_call_video
	),
	STORAGE(
		permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
		titleRes = R.string.permission_request_title_storage
	);

	companion object {
		fun requestOverlayPermission(
			context: Context,
			view: BaseView
		) {
			// An app that may already draw overlays gets no prompt.
			if (canDrawOverlay(context)) return
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
			// Open settings delegates to the navigator. Cancel carries no action and only closes
			// the dialog.
			view.dialogs.showListDialogByResource(
				message = R.string.permission_request_message_draw_overlay,
				positiveButtonAction = ActionItem(R.string.open_settings, view.navigator::openOverlayPermission),
				negativeButtonAction = ActionItem(R.string.cancel)
			)
		}

		fun canDrawOverlay(context: Context): Boolean {
			// Settings.canDrawOverlays exists only from API 23. Below that, the result is treated
			// as granted.
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.canDrawOverlays(context)
			} else {
				true
			}
		}
	}
}

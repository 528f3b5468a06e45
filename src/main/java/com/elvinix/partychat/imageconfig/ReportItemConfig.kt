/*
 * Supplies menu and alert drawables to GenderSelectionStyle, maps each MenuAction to an icon, and
 * creates a GenderSelectionTextView for the gender view.
 */
package com.elvinix.partychat.imageconfig

import android.view.View
import android.view.ViewGroup
import com.elvinix.partychat.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.custom.GenderSelectionTextView

class ReportItemConfig : GenderSelectionStyle(
    "image_loader",
    null,
    R.drawable.my_ic_pushnotification,
    R.drawable.my_img_alert_video_ads,
    R.drawable.my_img_alert_maintenance,
    R.drawable.my_img_alert_app_review,
    R.drawable.my_img_alert_ban,
    R.drawable.my_ic_camera,
    R.drawable.my_ic_talk
) {
    override fun getItemLabelRes(item: MenuAction): Int {
        // Starts as the report icon, which POST_REPORT and PROFILE_REPORT keep because their
        // branches are empty. Call and ad-removal actions get 0, which Android never uses as a
        // resource id, while PROFILE_BLOCK, for example, returns the user-minus drawable.
        var labelId = R.drawable.my_ic_report
        when (item) {
            MenuAction.CALL_VOICE,
            MenuAction.GROUP_CALL_VOICE,
            MenuAction.CALL_VIDEO,
            MenuAction.GROUP_CALL_VIDEO,
            MenuAction.ADS_REMOVE -> labelId = 0

            MenuAction.POST_REMOVE      -> labelId = R.drawable.my_ic_delete
            MenuAction.POST_REPORT      -> {}
            MenuAction.PROFILE_BLOCK    -> labelId = R.drawable.my_ic_user_minus
            MenuAction.PROFILE_REPORT   -> {}
        }
        return labelId
    }

    override fun createGenderView(parent: ViewGroup): View {
        return GenderSelectionTextView(parent.context)
    }
}

/*
 * Builds menu display models: a fixed small label style around a text resource, and a notification
 * setting row whose click stores the opposite of its shown state through UserInteractor. The
 * result is observed on the main thread, where onSettingChange lets the caller refresh, and the
 * subscription goes to the view's addDisposable.
 */
package jp.bralevio.android.core.common.list

import app.navigation.dialog.LabelStyle
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.ResourceIds
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.getNotificationTypeLabelRes
import jp.bralevio.android.core.notification.settings.NotificationSetting

object MenuItemFactory {

    fun createItem(textResId: Int): LabelStyle {
        return LabelStyle(
            textResId = textResId,
            styleResId = ResourceIds.labelIcon,
            colorResId = ColorRes.labelIconTint,
            textSizeSp = 12,
            paddingTop = 24f,
        )
    }

    fun createSettingItem(
        view: BaseView,
        itemId: Int = 0,
        userInteractor: UserInteractor,
        setting: NotificationSetting,
        enabled: Boolean = true,
        visible: Boolean,
        onSettingChange: () -> Unit,
    ): MenuItem2 {
        // visible is captured when the item is built, so every click sends !visible; unless the
        // item is rebuilt after onSettingChange, a second click stores the same value again.
        return MenuItem2(
            titleRes = setting.getNotificationTypeLabelRes(),
            iconRes = itemId,
            enabled = enabled,
            isChecked = visible,
            onClick = {
                // Flips the setting and reports back on the main thread once it is stored.
                val disposable =
                    userInteractor.setAdditionalSettingEnabled(
                        setting,
                        !visible,
                    ).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        onSettingChange()
                    }
                view.addDisposable(disposable)
            },
        )
    }
}

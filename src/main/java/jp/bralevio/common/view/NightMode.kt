/*
 * Pairs each night-mode choice with an AppCompatDelegate mode constant and a label resource, and
 * SYSTEM picks its constant by platform version when the enum is loaded.
 */
package jp.bralevio.common.view

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import app.shared.core.NightModeLabels

public enum class NightMode(
    public val modeValue: Int,
    public val labelRes: Int
) {
  SYSTEM(
      // Follow the system setting above API 28, otherwise follow battery saver
      modeValue = if (Build.VERSION.SDK_INT > 28)
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
      else
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY,
      labelRes = NightModeLabels.system
  ),
  NO(
      modeValue = AppCompatDelegate.MODE_NIGHT_NO,
      labelRes = NightModeLabels.no
  ),
  YES(
      modeValue = AppCompatDelegate.MODE_NIGHT_YES,
      labelRes = NightModeLabels.yes
  );

}

/*
 * Wraps the maintenance flags in CorePreferences, so every read and write goes straight to storage
 * and nothing is cached here. Feature checks look only at the stored feature list, never at
 * isEnabled. When a feature is blocked, the given view is refreshed instead of the action running.
 */
package jp.bralevio.android.core.maintenance

import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.base.BaseView

/**
 * Gateway for accessing [Feature]s under maintenance.
 */
class MaintenanceGate(private val corePreferences: CorePreferences) {

  var isEnabled: Boolean
    get() = corePreferences.isServerMaintenancing
    set(value) {
      corePreferences.isServerMaintenancing = value
    }

  var features: List<Feature>
    get() = corePreferences.maintenancingFeatures
    set(value) {
      corePreferences.maintenancingFeatures = value
    }

  fun runUnlessBlocked(
    view: BaseView, feature: Feature, doAfter: () -> Unit) {
    if (isUnderMaintenance(feature)) {
      view.refresh()
    } else {
      doAfter()
    }
  }

  fun blockIfUnderMaintenance(view: BaseView, feature: Feature): Boolean {
    val under = isUnderMaintenance(feature)
    if (under) {
      view.refresh()
    }
    return under
  }

  fun isUnderMaintenance(feature: Feature): Boolean {
    return features.contains(feature)
  }
}

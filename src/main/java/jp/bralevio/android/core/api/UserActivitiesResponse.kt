/*
 * Holds a list of Activity entries plus lastTimestamp, which has no default and must be passed.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.Activity

@Keep
class UserActivitiesResponse(val lastTimestamp: Long?,
                             val activities: List<Activity> = emptyList())

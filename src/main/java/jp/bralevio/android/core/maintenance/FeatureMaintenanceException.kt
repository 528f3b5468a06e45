package jp.bralevio.android.core.maintenance

import java.io.IOException

/**
 * Thrown by [MaintenanceInterceptor] for a request to a feature under maintenance.
 */
class FeatureMaintenanceException : IOException()

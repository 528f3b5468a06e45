package jp.bralevio.android.core.di

import android.content.Context
import app.navigation.e_2
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.api.client.RequestHeaderInterceptor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.report.InquiryReport
import jp.bralevio.android.core.store.LocalDataSource
import k.b.b.h.a

object CoreModule {
    fun defineModule(module: a) {
        // All four definitions are Single, so each type is built once and then shared.
        module.a.a(k.b.b.e.a(
            module.b,
            e_2::class,
            null,
            ContextDefinition,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
        module.a.a(k.b.b.e.a(
            module.b,
            InquiryReport::class,
            null,
            ReportDefinition,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
        module.a.a(k.b.b.e.a(
            module.b,
            MaintenanceGate::class,
            null,
            MaintenanceDefinition,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
        module.a.a(k.b.b.e.a(
            module.b,
            BanWordFilter::class,
            null,
            CommonDefinition,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
    }

    object ContextDefinition : (k.b.b.l.a, k.b.b.i.a) -> e_2 {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): e_2 {
            // Context is the only input e_2 takes, so it must be resolvable before e_2 is first
            // requested.
            val context = scope.g<Context>(Context::class, null, null)
            return e_2(
                context
            )
        }
    }

    /**
     * Of its four dependencies, only e_2 is defined in this module; AppConfig, UserInteractor and
     * RequestHeaderInterceptor have to be registered elsewhere.
     */
    object ReportDefinition : (k.b.b.l.a, k.b.b.i.a) -> InquiryReport {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): InquiryReport {
            return InquiryReport(
                scope.g(AppConfig::class, null, null),
                scope.g(e_2::class, null, null),
                scope.g(UserInteractor::class, null, null),
                scope.g(RequestHeaderInterceptor::class, null, null)
            )
        }
    }

    /**
     * Depends only on CorePreferences, which this module does not define.
     */
    object MaintenanceDefinition : (k.b.b.l.a, k.b.b.i.a) -> MaintenanceGate {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): MaintenanceGate {
            return MaintenanceGate(
                scope.g(CorePreferences::class, null, null)
            )
        }
    }

    /**
     * LocalDataSource is its only dependency and is not defined here.
     */
    object CommonDefinition : (k.b.b.l.a, k.b.b.i.a) -> BanWordFilter {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): BanWordFilter {
            return BanWordFilter(
                scope.g(LocalDataSource::class, null, null)
            )
        }
    }
}

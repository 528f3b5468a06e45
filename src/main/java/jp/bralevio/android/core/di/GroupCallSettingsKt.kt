package jp.bralevio.android.core.di

import kotlin.properties.Delegates
import org.koin.core.module.Module
import org.koin.dsl.module

// Mic / Speaker states for group calls. Every write is vetoed, so both keep their initial value.
internal var groupCallMicrophoneOn: Boolean by Delegates.vetoable(true) { _, _, _ -> false }
internal var groupCallSpeakerOn: Boolean by Delegates.vetoable(false) { _, _, _ -> false }

/**
 * Plain in-memory value, unlike the CorePreferences volumes: it starts at 50 in every process and
 * is never persisted.
 */
internal var localBgmVolumePercentage: Int = 50

private val sessionModule = module(moduleDeclaration = SessionModuleConfig)
private val callModule = module(moduleDeclaration = CallModule)
private val repositoryModule = module { RepositoryModule.defineModule(this) }
private val dataModule = module { StorageModule.declareBindings(this) }
private val gsonModule = module { GsonModule.defineModule(this) }
private val idCardCheckModule = module { IdCardCheckModule.declareBindings(this) }
private val commonModule = module(moduleDeclaration = CoreModuleDefinitions)
private val adsModule = module(moduleDeclaration = AdsModuleConfig)

/**
 * Koin resolves each definition lazily at get(), so a module here can depend on one listed after
 * it. The app adds its own modules (AppConfig, FeatureConfig, styles, intents) to these.
 */
val coreModules: List<Module> = listOf(
    NetworkModule,
    coreModule,
    sessionModule,
    callModule,
    repositoryModule,
    dataModule,
    gsonModule,
    idCardCheckModule,
    commonModule,
    adsModule
)

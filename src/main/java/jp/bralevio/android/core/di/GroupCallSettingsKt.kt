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
private val userModule = module(moduleDeclaration = UserModuleConfig)
private val callModule = module(moduleDeclaration = CallModule)
private val chatModule = module(moduleDeclaration = ChatModuleConfig)
private val repositoryModule = module(moduleDeclaration = RepositoryModuleConfig)
private val dataModule = module(moduleDeclaration = DataModuleConfig)
private val viewModelModule = module(moduleDeclaration = ViewModelModuleConfig)
private val notificationModule = module(moduleDeclaration = NotificationModuleConfig)
private val adsModule = module(moduleDeclaration = AdsModuleConfig)
private val uiModule = module(moduleDeclaration = UiModuleConfig)

/**
 * Koin resolves each definition lazily at get(), so a module here can depend on one listed after
 * it.
 */
val coreModules: List<Module> = listOf(
    sessionModule,
    callModule,
    chatModule,
    repositoryModule,
    dataModule,
    userModule,
    viewModelModule,
    notificationModule,
    commonModule,
    adsModule,
    uiModule
)

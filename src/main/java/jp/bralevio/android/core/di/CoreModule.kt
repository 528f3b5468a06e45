/*
 * Adds core objects to a Koin container. CoreModule.defineModule registers four singletons (device
 * info, inquiry report, maintenance gate, ban-word filter), each built by a function object that
 * pulls its dependencies from the Scope. The coreModule block calls defineModule before it
 * declares its factories. Each factory takes screen-specific values, such as the view, a room id
 * or a timeline type, as positional parameters and resolves everything else with get(). A caller
 * must therefore pass exactly those parameters, in that order and with those types. Several
 * presenters pass their own view on to nested definitions through parametersOf, so a single get
 * for a screen presenter can build a small tree of presenters tied to the same view.
 */
package jp.bralevio.android.core.di

import android.app.Activity
import android.content.Context
import app.navigation.DeviceInfo
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.additionalsetting.presenter.AdditionalSettingsPresenter
import jp.bralevio.android.core.additionalsetting.presenter.ListPresenter
import jp.bralevio.android.core.additionalsetting.presenter.ListView
import jp.bralevio.android.core.api.client.RequestHeaderInterceptor
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.base.PostListView
import jp.bralevio.android.core.call.CallPresenter
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.chat.ChatPresenter
import jp.bralevio.android.core.chat.ChatScreen
import jp.bralevio.android.core.chat.ChatView
import jp.bralevio.android.core.chat.roomlist.ChatRoomListPresenter
import jp.bralevio.android.core.chat.roomlist.ChatRoomListView
import jp.bralevio.android.core.chat.settings.ChatListLifecycle
import jp.bralevio.android.core.chat.settings.ChatListView
import jp.bralevio.android.core.chat.settings.ChatSettingsPresenter
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.hima.HimaPresenter
import jp.bralevio.android.core.hima.HimaPresenterImpl
import jp.bralevio.android.core.hima.HimaView
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.matchcall.MatchCallPresenter
import jp.bralevio.android.core.matchcall.MatchCallScreen
import jp.bralevio.android.core.matchcall.MatchCallView
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.newsetting.account.AccountPresenter
import jp.bralevio.android.core.newsetting.account.AccountSettingPresenter
import jp.bralevio.android.core.newsetting.account.AccountView
import jp.bralevio.android.core.notification.settings.NotificationSettingsPresenter
import jp.bralevio.android.core.notification.settings.NotificationSettingsPresenterImpl
import jp.bralevio.android.core.notification.settings.NotificationSettingsView
import jp.bralevio.android.core.report.InquiryReport
import jp.bralevio.android.core.search.ListActions
import jp.bralevio.android.core.search.SearchUserPresenter
import jp.bralevio.android.core.search.UserListView
import jp.bralevio.android.core.setting.SettingPresenter
import jp.bralevio.android.core.setting.SettingsItemSource
import jp.bralevio.android.core.setting.SettingsView
import jp.bralevio.android.core.setting.profile.ProfilePresenter
import jp.bralevio.android.core.setting.profile.ProfilePresenterContract
import jp.bralevio.android.core.setting.profile.ProfileSettingsView
import jp.bralevio.android.core.settingsmenu.InquiryPresenter
import jp.bralevio.android.core.settingsmenu.InquiryView
import jp.bralevio.android.core.settingsmenu.SettingsMenuPresenter
import io.realm.RealmObject
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.android.core.timeline.TimelineListView
import jp.bralevio.android.core.timeline.TimelinePresenter
import jp.bralevio.android.core.timeline.TimelineType
import jp.bralevio.android.core.timeline.TimelineView
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Holds the singleton definitions as named function objects, which defineModule attaches to
 * whatever Module it is given.
 */
object CoreModule {
    /**
     * None of the four definitions reads params, so a get for any of these types needs no
     * parameters.
     */
    fun defineModule(module: Module) {
        // With single, Koin builds the instance once per container and returns that same instance
        // on every later get. DeviceInfo therefore keeps the Context it was first built with.
        module.single<DeviceInfo>(definition = ContextDefinition)
        // The DeviceInfo that InquiryReport receives is the singleton registered just above,
        // resolved when the report is first built.
        module.single<InquiryReport>(definition = ReportDefinition)
        // CorePreferences is not defined in this module, so it must be registered elsewhere before
        // the gate is first requested.
        module.single<MaintenanceGate>(definition = MaintenanceDefinition)
        // Koin keys definitions by class, so the RealmObject type argument of LocalDataSource is
        // not checked when the filter's dependency is resolved.
        module.single<BanWordFilter>(definition = CommonDefinition)
    }

    object ContextDefinition : (Scope, DefinitionParameters) -> DeviceInfo {
        override fun invoke(scope: Scope, params: DefinitionParameters): DeviceInfo {
            // Context is the only input DeviceInfo takes, so it must be resolvable before DeviceInfo is first
            // requested.
            val context = scope.get<Context>()
            return DeviceInfo(
                context
            )
        }
    }

    /**
     * Of its four dependencies, only DeviceInfo is defined in this module; AppConfig, UserInteractor and
     * RequestHeaderInterceptor have to be registered elsewhere.
     */
    object ReportDefinition : (Scope, DefinitionParameters) -> InquiryReport {
        override fun invoke(scope: Scope, params: DefinitionParameters): InquiryReport {
            return InquiryReport(
                scope.get<AppConfig>(),
                scope.get<DeviceInfo>(),
                scope.get<UserInteractor>(),
                scope.get<RequestHeaderInterceptor>()
            )
        }
    }

    object MaintenanceDefinition : (Scope, DefinitionParameters) -> MaintenanceGate {
        override fun invoke(scope: Scope, params: DefinitionParameters): MaintenanceGate {
            return MaintenanceGate(
                scope.get<CorePreferences>()
            )
        }
    }

    object CommonDefinition : (Scope, DefinitionParameters) -> BanWordFilter {
        override fun invoke(scope: Scope, params: DefinitionParameters): BanWordFilter {
            return BanWordFilter(
                scope.get<LocalDataSource<RealmObject>>()
            )
        }
    }
}

/**
 * Presenter類のDI定義
 * すべて factory として登録する
 */
val coreModule = module {
    // Registers the four CoreModule singletons into this same module, alongside the factories
    // below.
    CoreModule.defineModule(this)

    // Requires one BaseView parameter. Each get builds a new launcher bound to that view, while
    // its other seven collaborators are resolved from the container.
    factory<ChatLauncher> { (view: BaseView) ->
        ChatLauncher(
            view = view,
            adsManager = get(),
            userInteractor = get(),
            chatInteractor = get(),
            corePreferences = get(),
            appAnalytics = get(),
            maintenance = get(),
            dataStore = get(),
        )
    }
    // Only the ChatRoomListView is passed in, and the other ten constructor arguments are resolved
    // with get().
    factory<ChatRoomListPresenter> { (view: ChatRoomListView) ->
        ChatRoomListPresenter(
            view = view,
            callManager = get(),
            call = get(),
            adsManager = get(),
            featureConfig = get(),
            chatInteractor = get(),
            userInteractor = get(),
            corePreferences = get(),
            appAnalytics = get(),
            maintenance = get(),
        )
    }
    // Registered under ChatView but returns a ChatPresenter. Callers pass the ChatScreen first and
    // the room id second, as a Long. The same screen is forwarded to the block-presenter
    // definition, so both presenters act on one view.
    factory<ChatView> { (view: ChatScreen, roomId: Long) ->
        ChatPresenter(
            view = view,
            roomId = roomId,
            callManager = get(),
            call = get(),
            adsManager = get(),
            device = get(),
            api = get(),
            chatInteractor = get(),
            userInteractor = get(),
            idCardCheckInteractor = get(),
            blockUserPresenter = get(parameters = { parametersOf(view) }),
            dataStore = get(),
            corePreferences = get(),
            appAnalytics = get(),
            maintenance = get(),
            banWordChecker = get(),
            featureConfig = get(),
        )
    }
    // The MatchCallScreen goes both to the presenter and, through parametersOf, to the
    // block-presenter definition.
    factory<MatchCallView> { (view: MatchCallScreen) ->
        MatchCallPresenter(
            view = view,
            matchCallRepository = get(),
            userInteractor = get(),
            blockUserPresenter = get(parameters = { parametersOf(view) }),
            callManager = get(),
            analytics = get(),
        )
    }
    // Expects five positional parameters in this order: view, timeline type, conversation post
    // (which may be null), a PostActionsPresenter and a non-null hashtag String. The
    // PostActionsPresenter is taken from the caller rather than resolved here. The view is
    // forwarded to two nested definitions, blockUserPresenter and globalCallPresenter.
    factory<TimelineView> { (view: TimelineListView, type: TimelineType, conversationPost: Post?, postPresenter: PostActionsPresenter, hashtag: String) ->
        TimelinePresenter(
            view = view,
            userInteractor = get(),
            postInteractor = get<PostInteractor>(),
            blockUserPresenter = get(parameters = { parametersOf(view) }),
            appAnalytics = get(),
            maintenance = get(),
            featureConfig = get(),
            type = type,
            conversationPost = conversationPost,
            postPresenter = postPresenter,
            hashtag = hashtag,
            corePreferences = get(),
            globalCallPresenter = get(parameters = { parametersOf(view) }),
            profile = get(),
            postManager = get(),
            call = get(),
            callManager = get(),
        )
    }
    factory<CallPresenter> { (view: BaseView) ->
        // ログインが必要な操作で未ログインならアラートを出す
        val loginGate = LoginGate(
            userInteractor = get(),
            showLoginAlert = {
                view.dialogs.showAccountRequiredDialog(get())
            },
        )
        // The LoginGate is built anew for every CallPresenter, so its alert targets the view
        // passed to this get. The get() inside showLoginAlert runs only when the alert is shown,
        // not when the presenter is constructed.
        CallPresenter(
            view = view,
            call = get(),
            myCall = get(),
            maintenance = get(),
            loginChecker = loginGate,
        )
    }
    // Registered as ListActions but returns a SearchUserPresenter. The HimaPresenter is a
    // caller-supplied parameter rather than resolved, while the view is forwarded to both the
    // block and chat-start definitions.
    factory<ListActions> { (view: UserListView, himaUsersPresenter: HimaPresenter) ->
        SearchUserPresenter(
            view = view,
            api = get(),
            userInteractor = get(),
            blockUserPresenter = get(parameters = { parametersOf(view) }),
            chatStartPresenter = get(parameters = { parametersOf(view) }),
            himaUsersPresenter = himaUsersPresenter,
            corePreferences = get(),
            appAnalytics = get(),
            featureConfig = get(),
            adsManager = get(),
            searchViewConfig = get(),
        )
    }
    // Only the ProfileSettingsView is passed in, and the remaining seven dependencies come from
    // the container.
    factory<ProfilePresenterContract> { (view: ProfileSettingsView) ->
        ProfilePresenter(
            view = view,
            appConfig = get(),
            featureConfig = get(),
            postManager = get(),
            userInteractor = get(),
            prefectureSource = get(),
            appAnalytics = get(),
            banWordChecker = get(),
        )
    }
    // Like ChatSettingsPresenter and AccountSettingPresenter below, this takes its
    // IdCardCheckPresenter from the caller as the second parameter instead of resolving one.
    factory<SettingsItemSource> { (view: SettingsView, idCardCheckNavigator: IdCardCheckPresenter) ->
        SettingPresenter(
            appConfig = get(),
            device = get(),
            featureConfig = get(),
            corePreferences = get(),
            userInteractor = get(),
            appAnalytics = get(),
            idCardCheckNavigator = idCardCheckNavigator,
            view = view,
        )
    }
    // Registered as ChatListLifecycle. It needs the ChatListView and then an IdCardCheckPresenter,
    // in that order.
    factory<ChatListLifecycle> { (view: ChatListView, idCardCheckNavigator: IdCardCheckPresenter) ->
        ChatSettingsPresenter(
            featureConfig = get(),
            userInteractor = get(),
            appAnalytics = get(),
            idCardCheckNavigator = idCardCheckNavigator,
            view = view,
        )
    }
    // Built fresh on each get, so every view that forwards itself here gets its own block
    // presenter.
    factory<UserBlockPresenter> { (view: BaseView) ->
        UserBlockPresenter(
            view = view,
            chatInteractor = get(),
            appAnalytics = get(),
        )
    }
    // The third parameter, isAllTimeline, is forwarded as showInlineAd. parametersOf(view,
    // activity, true) builds a presenter with inline ads enabled, while false disables them. The
    // chat-start presenter is resolved with both the view and the activity.
    factory<PostActionsPresenter> { (view: PostListView, activity: Activity, isAllTimeline: Boolean) ->
        PostActionsPresenter(
            view = view,
            userInteractor = get(),
            appAnalytics = get(),
            maintenance = get(),
            idCardCheckInteractor = get(),
            chatStartPresenter = get(parameters = { parametersOf(view, activity) }),
            postInteractor = get(),
            adsManager = get(),
            postManager = get(),
            featureConfig = get(),
            showInlineAd = isAllTimeline,
            postViewConfig = get(),
            corePreferences = get(),
        )
    }
    factory<InquiryPresenter> { (view: InquiryView) ->
        val loginGate = LoginGate(
            userInteractor = get(),
            showLoginAlert = {
                view.dialogs.showAccountRequiredDialog(get())
            },
        )
        // Registered as InquiryPresenter but builds a SettingsMenuPresenter. Its LoginGate follows
        // the same pattern as CallPresenter, so the account-required dialog opens on this
        // InquiryView.
        SettingsMenuPresenter(
            view = view,
            device = get(),
            loginChecker = loginGate,
            userInteractor = get(),
            appAnalytics = get(),
            featureConfig = get(),
        )
    }
    // Only the NotificationSettingsView is passed in.
    factory<NotificationSettingsPresenter> { (view: NotificationSettingsView) ->
        NotificationSettingsPresenterImpl(
            view = view,
            userInteractor = get(),
            appAnalytics = get(),
            corePreferences = get(),
        )
    }
    // Registered as ListPresenter and returns an AdditionalSettingsPresenter, built from the view
    // plus two resolved dependencies.
    factory<ListPresenter> { (view: ListView) ->
        AdditionalSettingsPresenter(
            view = view,
            userInteractor = get(),
            appAnalytics = get(),
        )
    }
    // Parameters are the AccountView, then the IdCardCheckPresenter.
    factory<AccountPresenter> { (view: AccountView, idCardCheckNavigator: IdCardCheckPresenter) ->
        AccountSettingPresenter(
            view = view,
            userInteractor = get(),
            featureConfig = get(),
            idCardCheckNavigator = idCardCheckNavigator,
            appAnalytics = get(),
            call = get(),
        )
    }
    // A caller can use this definition to obtain the HimaPresenter that the ListActions factory
    // requires as a parameter.
    factory<HimaPresenter> { (view: HimaView) ->
        val loginGate = LoginGate(
            userInteractor = get(),
            showLoginAlert = {
                view.dialogs.showAccountRequiredDialog(get())
            },
        )
        // Gets its own LoginGate whose alert is shown on this HimaView, resolving the dialog
        // argument only when the alert fires.
        HimaPresenterImpl(
            view = view,
            prefs = get(),
            appApi = get(),
            userInteractor = get(),
            loginChecker = loginGate,
            appAnalytics = get(),
        )
    }
}

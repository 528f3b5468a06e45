/*
 * Starts the app's global Koin with a signed-in user and a real chat room, then asks the root
 * scope for every definition, passing the parameters listed by type name. Each failure is recorded
 * rather than thrown, so one run reports every broken binding. The created instances are then
 * scanned by reflection for image loader names, and each name is looked up as a named ImageLoader.
 */
package com.elvinix.partychat

import com.elvinix.partychat.main.MainActivity
import jp.bralevio.android.core.additionalsetting.presenter.ListFragment
import jp.bralevio.android.core.animation.SearchItemFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat.roomlist.ChatRoomListFragment
import jp.bralevio.android.core.chat.settings.ChatListFragment
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.hima.HimaPresenter
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.matchcall.MatchCallActivity
import jp.bralevio.android.core.newsetting.account.AccountSettingsActivity
import jp.bralevio.android.core.notification.settings.NotificationSettingsFragment
import jp.bralevio.android.core.search.UserListFragment
import jp.bralevio.android.core.setting.SettingsActivity
import jp.bralevio.android.core.setting.profile.ProfileSettingsActivity
import jp.bralevio.android.core.settingsmenu.InquiryFragment
import jp.bralevio.android.core.timeline.TimelineFragment
import jp.bralevio.android.core.timeline.TimelineType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternal
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every definition of the Koin the Application starts resolves, with the parameters its callers pass. */
@RunWith(RobolectricTestRunner::class)
class KoinModulesTest {
    /**
     * _scopeDefinition is Koin-internal, and this opt-in lets the test read the root scope's
     * definitions.
     */
    @OptIn(KoinInternal::class)
    @Test
    fun everyDefinitionResolves() {
        // A second user, so a chat room can be opened with someone.
        val other = newUser("other")
        // Signing in first lets definitions that need a current user resolve.
        signIn()
        val koin = GlobalContext.get()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val search = UserListFragment()
        val timeline = TimelineFragment()
        // One presenter, reused by the definitions that take it as a parameter.
        val idCheck = koin.get<IdCardCheckPresenter> { parametersOf(host) }
        // A room created through the app on the test server, so ChatView gets a real id.
        val roomId = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await().id
        // What the screens pass (their parametersOf) to the definitions that take parameters.
        val params: Map<String, () -> DefinitionParameters> = mapOf(
            "ImageLoader" to { parametersOf(host) },
            "DebugMenu" to { parametersOf(host) },
            "ChatLauncher" to { parametersOf(host) },
            "CallPresenter" to { parametersOf(host) },
            "IdCardCheckPresenter" to { parametersOf(host) },
            "UserBlockPresenter" to { parametersOf(host) },
            "FiveAdLayoutFactory" to { parametersOf(host) },
            "CommonDialogs" to { parametersOf(host, host) },
            "HimaPresenter" to { parametersOf(search) },
            "ListActions" to { parametersOf(search, koin.get<HimaPresenter> { parametersOf(search) }) },
            "PostActionsPresenter" to { parametersOf(timeline, host, true) },
            "TimelineView" to {
                // Its PostActionsPresenter is itself resolved with the same parameters as the
                // "PostActionsPresenter" entry.
                parametersOf(timeline, TimelineType.All, null, koin.get<PostActionsPresenter> { parametersOf(timeline, host, true) }, "")
            },
            "ChatListLifecycle" to { parametersOf(ChatListFragment(), idCheck) },
            "InquiryPresenter" to { parametersOf(InquiryFragment()) },
            "NotificationSettingsPresenter" to { parametersOf(NotificationSettingsFragment()) },
            "ChatRoomListPresenter" to { parametersOf(ChatRoomListFragment()) },
            "AccountPresenter" to { parametersOf(AccountSettingsActivity(), idCheck) },
            "ProfilePresenterContract" to { parametersOf(ProfileSettingsActivity()) },
            "ListPresenter" to { parametersOf(ListFragment()) },
            "MatchCallView" to { parametersOf(MatchCallActivity()) },
            "SettingsItemSource" to { parametersOf(SettingsActivity(), idCheck) },
            "ChatView" to { parametersOf(ChatActivity(), roomId) },
        )
        val root = koin.scopeRegistry.rootScope
        val failures = mutableListOf<String>()
        // A definition that fails adds its type and qualifier to failures and is dropped by
        // mapNotNull, so only working instances are scanned for names below.
        val instances = root._scopeDefinition.definitions.mapNotNull { def: BeanDefinition<*> ->
            runCatching<Any> { root.get(def.primaryType, def.qualifier, params[def.primaryType.simpleName]) }
                .onFailure { failures += "${def.primaryType.simpleName} ${def.qualifier ?: ""}: $it" }.getOrNull()
        }
        // The image loaders the bound styles name (the screens ask Koin for them by these names).
        val names = instances.flatMap { style ->
            style.javaClass.methods.filter { it.name.endsWith("ComponentName") && it.parameterCount == 0 && it.returnType == String::class.java }
                .map { it.invoke(style) as String }
        } + koin.get<SearchItemFactory>().name
        // distinct checks each name only once when several styles share a loader.
        for (name in names.distinct()) {
            runCatching { koin.get<ImageLoader>(named(name)) { parametersOf(host) } }.onFailure { failures += "image loader $name: $it" }
        }
        // Compared with an empty list, so a failing run prints every failure message at once.
        assertEquals(emptyList<String>(), failures)
    }
}

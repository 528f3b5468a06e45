/*
 * Signs a fresh user in, opens VipActivity and checks its price detail, feature list and purchase
 * button. It then taps the button, waits for the payment-unavailable dialog, and checks that VIP
 * stays false both on TestApp.server and in the injected UserInteractor. Only after that is VIP
 * set on the server, and a MainActivity launch must carry it into the current user. The same VIP
 * screen, paused and resumed, must then hide its button. The steps share the server and
 * UserInteractor, so their order matters.
 */
package jp.bralevio.android.core.vip

import com.elvinix.partychat.content
import com.elvinix.partychat.texts
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.ProfileBinding
import jp.bralevio.android.core.chat2.UserInteractor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The VIP screen; a purchase can't come true here, VIP comes only from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp") // the placeholder layout stacks its texts above the feature list
class VipTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun purchaseEndsUnpaidAndOnlyServerVipHidesTheButton() {
        val me = signIn(newUser("vip"))
        val vipCtl = Robolectric.buildActivity(VipActivity::class.java).setup().visible()
        val vip = ProfileBinding.bind(content(vipCtl.get()))
        // 980 fills the detail string's format argument, so the price must appear in exactly that
        // text.
        assertTrue(texts(vip.root).contains(app.getString(StringRes.core_vip_detail, "980")))
        assertTrue(texts(vip.recyclerView).containsAll(listOf(StringRes.core_vip_feature_first, StringRes.core_vip_feature_fourth).map(app::getString)))
        assertTrue(vip.purchaseButton.isShown)

        Thread.sleep(1100) // past the button's tap throttle
        vip.purchaseButton.performClick()
        idleUntil { shown().contains(app.getString(StringRes.core_payment_unavailable)) }
        assertFalse(TestApp.server.read { s -> s.user(me.id).vip })
        assertFalse(inject<UserInteractor>().currentUser!!.vip)

        // The server makes the user VIP; the home screen's refresh brings it, the button goes.
        TestApp.server.setVip(me.id, true)
        Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        idleUntil { inject<UserInteractor>().currentUser!!.vip }
        // The binding vip from before is checked after the resume, so the test relies on the
        // resumed activity updating its existing button rather than on a new screen.
        vipCtl.pause().resume()
        assertFalse(vip.purchaseButton.isShown)
    }

    /**
     * getShownDialogs can list dialogs already dismissed, hence the isShowing filter before the
     * texts of each decorView are read.
     */
    private fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
}

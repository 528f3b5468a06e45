/*
 * Checks that bans set on the test server send the user to BannedActivity or
 * TemporaryBannedActivity, that back does not close them, and that they end only when the ban is
 * lifted or runs out. Each test signs in, sets the ban on TestApp.server and builds MainActivity,
 * which triggers the route. It then builds the ban activity from the intent that was started and
 * reads the injected BanState.
 */
package jp.bralevio.android.core.ban

import com.elvinix.partychat.clickText
import com.elvinix.partychat.texts
import com.elvinix.partychat.started
import com.elvinix.partychat.dialogWith
import android.os.Looper
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The server's -20 and -21 route to the ban screens, which can't be left but by the ban's end. */
@RunWith(RobolectricTestRunner::class)
class BanTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes through inject and sees the current BanState.
     */
    private val ban get() = inject<BanState>()

    @Test
    fun permanentBanHoldsUntilAProfileFetchSucceeds() {
        val me = signIn(newUser("banned"))
        TestApp.server.ban(me.id, true)
        Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val bannedCtl = Robolectric.buildActivity(BannedActivity::class.java, started(BannedActivity::class.java)).setup().visible()
        // Back is swallowed: the activity is not finishing and BanState still reports the ban.
        bannedCtl.get().onBackPressed()
        assertFalse(bannedCtl.get().isFinishing)
        assertTrue(ban.isBanned())

        TestApp.server.ban(me.id, false)
        // Pausing and resuming makes the screen fetch the profile again; that fetch now succeeds
        // and clears the ban.
        bannedCtl.pause().resume()
        idleUntil { !ban.isBanned() }
    }

    @Test
    fun temporaryBanCountsDownOffersPayAndAdThenEndsAtBanUntil() {
        val me = signIn(newUser("kenta"))
        // Ten seconds ahead in epoch seconds; BanState keeps milliseconds, hence the factor of
        // 1000 in the checks.
        val until = System.currentTimeMillis() / 1000 + 10
        TestApp.server.banUntil(me.id, until)
        val homeCtl = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val tempCtl = Robolectric.buildActivity(TemporaryBannedActivity::class.java, started(TemporaryBannedActivity::class.java)).setup().visible()
        val temp = tempCtl.get()
        idleUntil { ban.getBannedUntil() == until * 1000 }
        val notice = dialogWith(app.getString(R.string.core_temporary_ban_dialog_title))
        // The message is formatted with an empty argument and trimmed, so only its fixed prefix is
        // compared with the shown text.
        assertTrue(texts(notice).any { it.startsWith(app.getString(R.string.core_temporary_ban_dialog_message, "").trimEnd()) })
        temp.onBackPressed()
        assertFalse(temp.isFinishing)

        // The rewarded ad gets no fill; paying can't reach a store.
        clickText(notice, app.getString(R.string.core_temporary_ban_dialog_reward_ad))
        clickText(dialogWith(app.getString(R.string.core_error_no_video_ads)), app.getString(R.string.core_ok))
        clickText(notice, app.getString(R.string.core_temporary_ban_dialog_pay))
        clickText(dialogWith(app.getString(R.string.core_payment_unavailable)), app.getString(R.string.core_ok))
        // Neither the failed ad nor the failed payment shortened the ban.
        assertEquals(until * 1000, ban.getBannedUntil())

        // Waits in real time until the deadline, since the end is judged against the wall clock;
        // stepping the looper alongside lets the countdown run.
        while (System.currentTimeMillis() < until * 1000 && !temp.isFinishing) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
        // One more second of looper time lets the last tick see the ban over and finish the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(temp.isFinishing)
        tempCtl.pause().stop().destroy()

        // The app's own ban listener still routes a later ban.
        TestApp.server.ban(me.id, true)
        // Resuming home triggers the profile fetch that reports the new permanent ban.
        homeCtl.pause().resume()
        started(BannedActivity::class.java)
    }
}

/*
 * Checks the takeover screen and the restore request it sends against the test server.
 * onThisDevice ties a store user to this device by adding the device's Android ID to that user's
 * devices, open builds the screen with a save extra, and failure subscribes to a restore Single
 * and answers the HTTP status of its one error.
 */
package jp.bralevio.android.core.setting.login

import com.elvinix.partychat.idle
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.DeviceInfo
import backend.Store
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import jp.bralevio.android.core.ResourceIds
import jp.bralevio.android.core.chat2.UserInteractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import jp.bralevio.android.core.R as CoreR

/** The takeover screen restores a user tied to this device; SNS sign-in is refused. */
@RunWith(RobolectricTestRunner::class)
class AccountTakeoverTest {
    private val account get() = inject<UserInteractor>()

    /** The users tied to this device are offered; picking one restores it (a signed request) and closes the screen. */
    @Test
    fun restoresAUserOfThisDevice() {
        val first = onThisDevice(newUser("first"))
        onThisDevice(newUser("second"))
        val takeover = open()
        // The item group turning visible means the device's users have been fetched; with two of
        // them the multiple-users text is shown.
        idleUntil { takeover.findViewById<View>(ResourceIds.itemGroup).visibility == View.VISIBLE }
        assertEquals(takeover.getString(CoreR.string.takeover_restore_multiple_users), takeover.findViewById<TextView>(ResourceIds.textThree).text)
        takeover.findViewById<View>(ResourceIds.linearContent).performClick()
        idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(CoreR.id.recycler_view)
        // Measures and lays out the dialog's list in a large box so its rows exist as children
        // before they are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Picks the row whose texts include the first user's name.
        rows.first { row -> texts(row).contains("first") }.performClick()
        // The login event closes the screen; the restored user is then stored.
        idleUntil { takeover.isFinishing && account.currentUser?.id == first.id }
    }

    /** Twitter and LINE refuse (stand-ins); nothing is shown, nobody is signed in and the e-mail way stays open. */
    @Test
    fun refusedSnsSignInKeepsTheScreenUsable() {
        // Each refusal is checked with the save extra off and on.
        for (save in listOf(false, true)) {
            val takeover = open(save)
            takeover.findViewById<View>(ResourceIds.frameExtra).performClick()
            // Waits until no dialog is showing after the extra frame's sign-in is refused.
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
            takeover.findViewById<View>(ResourceIds.frameTop).performClick()
            val line = shadowOf(takeover).nextStartedActivityForResult
            // The top frame's sign-in activity answers RESULT_CANCELED with no data.
            shadowOf(takeover).receiveResult(line.intent, Activity.RESULT_CANCELED, null)
            idle()
            assertFalse(takeover.isFinishing)
            assertNull(account.currentUser)
            takeover.findViewById<View>(ResourceIds.frameBottom).performClick()
            // The e-mail way still starts the account input screen.
            assertEquals(AccountInputActivity::class.java.name, shadowOf(takeover).nextStartedActivity.component?.className)
        }
    }

    /** Restore is signed for this device: the server refuses a user not tied to it and a signature with another shared key. */
    @Test
    fun restoreSignatureIsChecked() {
        val stranger = newUser("stranger")
        // A user not tied to this device gets 404.
        assertEquals(404, failure { account.restoreUser(stranger.id) })
        val mine = onThisDevice(newUser("mine"))
        val store = TestApp.server.store()
        val key = store.sharedKey
        // With the store's shared key changed the signature no longer matches and the server
        // answers 400; finally puts the old key back for later tests.
        synchronized(store) { store.sharedKey = "another-key" }
        try {
            assertEquals(400, failure { account.restoreUser(mine.id) })
        } finally {
            synchronized(store) { store.sharedKey = key }
        }
        assertNull(account.currentUser)
    }

    private fun failure(call: () -> io.reactivex.Single<*>): Int {
        // test() subscribes at once; after a value or an error arrives, single() fails the test
        // unless there is exactly one error, which must be an HttpException.
        val observer = call().test()
        idleUntil { observer.errorCount() > 0 || observer.valueCount() > 0 }
        return (observer.errors().single() as retrofit2.HttpException).code()
    }

    private fun onThisDevice(user: Store.User): Store.User = user.also {
        // Adds the Android ID under the store's lock.
        synchronized(TestApp.server.store()) { it.devices.add(inject<DeviceInfo>().getAndroidId()) }
    }

    private fun open(save: Boolean = false): AccountTakeoverActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountTakeoverActivity::class.java).putExtra("save", save)
        return Robolectric.buildActivity(AccountTakeoverActivity::class.java, intent).setup().visible().get().also { idle() }
    }

    /**
     * Texts of every TextView in the subtree, visible or not, in pre-order.
     */
    private fun texts(v: View): List<String> =
        (if (v is TextView) listOf(v.text.toString()) else emptyList()) +
            if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
}

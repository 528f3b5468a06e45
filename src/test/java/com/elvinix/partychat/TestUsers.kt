/*
 * Test helpers: awaiting Singles while running the main looper, waiting for a condition, resolving
 * from the global Koin, creating server users with e-mail logins, signing in and calling the
 * server as a user.
 */
package com.elvinix.partychat

import android.os.Looper
import backend.Store
import io.reactivex.Single
import jp.bralevio.android.core.chat2.UserInteractor
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** Waits for [this], running the main looper meanwhile (the app delivers on it), and returns its value. */
fun <T> Single<T>.await(): T {
    val observer = test()
    // TestObserver.await returns false until the Single ends, and the looper runs between tries,
    // since results delivered on the main thread need it.
    while (!observer.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
    // One more idle runs work that was posted along with the result.
    shadowOf(Looper.getMainLooper()).idle()
    // Throws if the Single failed or did not give exactly one value.
    return observer.assertNoErrors().values().single()
}

/** Runs the main looper until [done] holds (work on the app's background threads included), at most 10 s. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // A final check counts a condition met at the deadline as success; otherwise check throws with
    // "timed out".
    check(done()) { "timed out" }
}

/**
 * Resolves T from the global Koin that the app started.
 */
inline fun <reified T : Any> inject(): T = GlobalContext.get().get(T::class)

/** A user the server knows (as if registered elsewhere), with an e-mail login. */
fun newUser(nickname: String = "user", gender: Int = 1, age: Int = 25): Store.User {
    val user = TestApp.server.addUser(nickname, gender, age)
    synchronized(TestApp.server.store()) {
        user.email = "user${user.id}@example.com"
        user.password = "password${user.id}"
    }
    return user
}

/** Signs [user] in through the app's own e-mail login. */
fun signIn(user: Store.User = newUser()): Store.User {
    // Goes through the app's interactor, so the app keeps the session as for a real login.
    inject<UserInteractor>().loginWithEmail(user.email, user.password).await()
    return user
}

/** A request to the server as [userId] signed in elsewhere would make it. */
fun call(userId: Long, method: String, path: String) {
    val c = URL(TestApp.server.baseUrl() + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    // The server issues the token for this user id, so no login is needed.
    c.setRequestProperty("Authorization", "Bearer " + TestApp.server.tokenFor(userId))
    // Reading responseCode sends the request; any code of 300 or above throws with the method,
    // path and code.
    check(c.responseCode < 300) { "$method $path: ${c.responseCode}" }
}

// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (the
// served firebase-messaging can't start without a google-services configuration, and with one it
// would reach Google's servers): there is never a token, and nothing is sent anywhere.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Fails: no messaging service is reachable. */
    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /**
     * Succeeds at once and contacts no server, unlike Firebase, which revokes the token remotely.
     */
    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}

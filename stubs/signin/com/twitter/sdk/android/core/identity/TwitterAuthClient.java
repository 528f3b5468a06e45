// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (not served;
// no sign-in service is reachable here): authorising fails. The callback's failure comes on the
// main looper after authorize returns, unless cancelAuthorize comes first.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingFailure;

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        Runnable failure = () -> {
            synchronized (this) {
                pendingFailure = null;
            }
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        };
        synchronized (this) {
            pendingFailure = failure;
        }
        mainHandler.post(failure);
    }

    public synchronized void cancelAuthorize() {
        if (pendingFailure != null) {
            mainHandler.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

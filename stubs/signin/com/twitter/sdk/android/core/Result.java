// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result (not served; no sign-in service
// is reachable here). Sign-in never succeeds (see TwitterAuthClient), so nothing makes one.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

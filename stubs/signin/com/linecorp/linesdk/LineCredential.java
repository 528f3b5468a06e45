// Stand-in for the LINE SDK's com.linecorp.linesdk.LineCredential (not served; no sign-in service
// is reachable here). Sign-in never succeeds (see auth.LineLoginApi), so nothing makes one.
package com.linecorp.linesdk;

public class LineCredential {

    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}

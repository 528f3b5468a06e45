// Stand-in for the LINE SDK's com.linecorp.linesdk.LineAccessToken (not served; no sign-in
// service is reachable here). Sign-in never succeeds (see auth.LineLoginApi), so nothing makes one.
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}

// Stand-in for the LINE SDK's com.linecorp.linesdk.Scope (not served; no sign-in service is
// reachable here).
package com.linecorp.linesdk;

public class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }
}

// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode (not served; no sign-in
// service is reachable here).
package com.linecorp.linesdk;

/**
 * Only three codes, unlike the LINE SDK, which also has NETWORK_ERROR and SERVER_ERROR.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR
}

// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi (not served; no sign-in
// service is reachable here). The login intent names a LINE login screen that no app here
// provides: on a device starting it fails with ActivityNotFoundException; whatever result comes
// back is read as a cancel (an error when there is no result intent). Nobody is ever signed in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {

    static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    /**
     * Context and params are ignored, unlike the LINE SDK, whose intent opens its own login
     * activity.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN).putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null);
        }
        return new LineLoginResult(LineApiResponseCode.CANCEL, null);
    }
}

// Stand-in for Amazon Publisher Services (APS) com.amazon.device.ads.AdError (not served; no ad
// network is reachable here).
package com.amazon.device.ads;

public class AdError {

    /**
     * Only NO_FILL here; the real enum has more codes.
     */
    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

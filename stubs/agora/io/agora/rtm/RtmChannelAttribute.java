// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmChannelAttribute (the real SDK is native code plus a
// messaging service): a key/value attribute of a channel and who set it when.
package io.agora.rtm;

public class RtmChannelAttribute {
    private final String key;
    private final String value;
    private final String lastUpdateUserId;
    private final long lastUpdateTs;

    public RtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs) {
        this.key = key;
        this.value = value;
        this.lastUpdateUserId = lastUpdateUserId;
        this.lastUpdateTs = lastUpdateTs;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public long getLastUpdateTs() {
        return lastUpdateTs;
    }

    @Override
    public String toString() {
        return "RtmChannelAttribute{key='" + key + "', value='" + value + "', lastUpdateUserId='" + lastUpdateUserId
            + "', lastUpdateTs=" + lastUpdateTs + "}";
    }
}

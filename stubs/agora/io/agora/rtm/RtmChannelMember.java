// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmChannelMember (the real SDK is native code plus a
// messaging service): a user in a channel.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }
}

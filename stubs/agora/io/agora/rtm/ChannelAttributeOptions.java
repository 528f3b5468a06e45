// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.ChannelAttributeOptions (the real SDK is native code
// plus a messaging service): whether a change of channel attributes is announced to the channel's members.
package io.agora.rtm;

public class ChannelAttributeOptions {
    private final boolean enableNotificationToChannelMembers;

    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }

    public boolean getEnableNotificationToChannelMembers() {
        return enableNotificationToChannelMembers;
    }
}

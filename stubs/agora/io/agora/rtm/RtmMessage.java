// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmMessage (the real SDK is native code plus a
// messaging service): a text message, made by RtmClient.createMessage.
package io.agora.rtm;

public class RtmMessage {
    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

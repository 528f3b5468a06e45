// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmFileMessage (the real SDK is native code plus a
// messaging service): named by the listeners the app implements; this stand-in never sends one.
package io.agora.rtm;

public class RtmFileMessage {
}

// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine (the real SDK is native code plus a voice/video
// service). Engines created in one process meet in channels kept in a static registry keyed by channel
// name: joining, leaving, local audio/video state and data stream messages reach the other members'
// handlers. No sound or picture is captured or carried: video views, encoder and beauty settings and
// audio frame observers are accepted and unused. Every callback is posted to the main looper
// after the call that caused it has returned; callbacks for an engine that has since left the channel
// (or been destroyed) are dropped.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class RtcEngine {
    private static final int REASON_INTERNAL = 0;
    private static final int REASON_REMOTE_MUTED = 5;
    private static final int REASON_REMOTE_UNMUTED = 6;
    private static final int USER_OFFLINE_QUIT = 0;

    private static final Object LOCK = new Object();
    // Live engines in creation order, the members of each channel, and every uid/account pair that has
    // joined a channel (kept after the user leaves).
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Map<Integer, String> ACCOUNTS = new HashMap<>();
    private static final Map<String, Integer> UIDS = new HashMap<>();
    private static int nextUid = 1;

    private final IRtcEngineEventHandler handler;
    private boolean destroyed;
    // Set while this engine's onLeaveChannel is still queued.
    private boolean leaving;
    private String channel;
    private int uid;
    // Counts joins and leaves; a channel callback is delivered only while it is unchanged.
    private int session;
    private int nextStreamId = 1;

    private boolean audioEnabled = true;
    private boolean audioMuted;
    private boolean videoModuleEnabled;
    private boolean videoEnabled = true;
    private boolean videoMuted;
    private boolean speakerphone;
    private int mixingState = Constants.AUDIO_MIXING_STATE_STOPPED;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and appId are ignored and nothing can fail; each call makes another engine, while
     * Agora keeps one engine per process.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        synchronized (LOCK) {
            RtcEngine engine = new RtcEngine(handler);
            ENGINES.add(engine);
            return engine;
        }
    }

    /**
     * Destroys every live engine that is not in a channel (and whose onLeaveChannel, if it left one, has
     * been delivered). When all of them are in one, the most recently created engine is destroyed instead
     * (it leaves its channel first), as the single engine of a real process would be.
     */
    public static void destroy() {
        synchronized (LOCK) {
            List<RtcEngine> victims = new ArrayList<>();
            for (RtcEngine engine : ENGINES) {
                if (engine.channel == null && !engine.leaving) victims.add(engine);
            }
            if (victims.isEmpty() && !ENGINES.isEmpty()) victims.add(ENGINES.get(ENGINES.size() - 1));
            for (RtcEngine engine : victims) {
                if (engine.channel != null) engine.leave();
                engine.destroyed = true;
                ENGINES.remove(engine);
            }
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getErrorDescription(int error) {
        // Only the code is given, e.g. "Agora error 5"; Agora returns a description.
        return "Agora error " + error;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        synchronized (LOCK) {
            if (destroyed || channel != null) return -1;
            if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) return -2;

            // The token is never checked. Uids count up from 1 and stick to the account: the first
            // account to join gets 1, the next 2, and the first one rejoining gets 1 again;
            // Agora's service assigns uids itself.
            Integer known = UIDS.get(userAccount);
            final int joinerUid = known != null ? known : nextUid++;
            UIDS.put(userAccount, joinerUid);
            ACCOUNTS.put(joinerUid, userAccount);
            uid = joinerUid;
            channel = channelName;
            session++;

            post(true, h -> h.onJoinChannelSuccess(channelName, joinerUid, 0));
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, name -> new ArrayList<>());
            for (RtcEngine other : members) {
                final int otherUid = other.uid;
                final String otherAccount = ACCOUNTS.get(otherUid);
                post(true, h -> h.onUserJoined(otherUid, 0));
                post(true, h -> h.onUserInfoUpdated(otherUid, new UserInfo(otherUid, otherAccount)));
                if (other.sendsAudio()) announce(this, otherUid, true, true, REASON_INTERNAL);
                if (other.sendsVideo()) announce(this, otherUid, false, true, REASON_INTERNAL);

                other.post(true, h -> h.onUserJoined(joinerUid, 0));
                other.post(true, h -> h.onUserInfoUpdated(joinerUid, new UserInfo(joinerUid, userAccount)));
                if (sendsAudio()) announce(other, joinerUid, true, true, REASON_INTERNAL);
                if (sendsVideo()) announce(other, joinerUid, false, true, REASON_INTERNAL);
            }
            members.add(this);
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (destroyed) return -1;
            if (channel == null) return 0;
            leave();
            leaving = true;
            post(false, h -> {
                synchronized (LOCK) {
                    leaving = false;
                }
                h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            });
            return 0;
        }
    }

    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        synchronized (LOCK) {
            String account = ACCOUNTS.get(uid);
            if (account == null) return -2;
            userInfo.uid = uid;
            userInfo.userAccount = account;
            return 0;
        }
    }

    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        synchronized (LOCK) {
            Integer known = UIDS.get(userAccount);
            if (known == null) return -2;
            userInfo.uid = known;
            userInfo.userAccount = userAccount;
            return 0;
        }
    }

    public int enableVideo() {
        return changeMedia(() -> videoModuleEnabled = true);
    }

    public int enableLocalAudio(boolean enabled) {
        return changeMedia(() -> audioEnabled = enabled);
    }

    public int enableLocalVideo(boolean enabled) {
        return changeMedia(() -> videoEnabled = enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        return changeMedia(() -> audioMuted = muted);
    }

    public int muteLocalVideoStream(boolean muted) {
        return changeMedia(() -> videoMuted = muted);
    }

    /**
     * Reliable and ordered are ignored, and ids count 1, 2, 3 without limit, where Agora allows at
     * most five streams per user.
     */
    public int createDataStream(boolean reliable, boolean ordered) {
        synchronized (LOCK) {
            if (destroyed) return -1;
            return nextStreamId++;
        }
    }

    /**
     * No size or rate limit is applied and onStreamMessageError is never raised; Agora caps
     * messages at 1 KB and 30 per second.
     */
    public int sendStreamMessage(int streamId, byte[] message) {
        synchronized (LOCK) {
            if (destroyed || channel == null) return -1;
            if (streamId <= 0 || streamId >= nextStreamId || message == null) return -2;
            final int senderUid = uid;
            for (RtcEngine other : CHANNELS.get(channel)) {
                if (other == this) continue;
                final byte[] copy = message.clone();
                other.post(true, h -> h.onStreamMessage(senderUid, streamId, copy));
            }
            return 0;
        }
    }

    /**
     * The file, loopback, replace and cycle are ignored and nothing plays, so the state stays
     * PLAYING until stopped or paused, never ending on its own.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return changeMixing(Constants.AUDIO_MIXING_STATE_PLAYING, true);
    }

    public int stopAudioMixing() {
        return changeMixing(Constants.AUDIO_MIXING_STATE_STOPPED, mixingState != Constants.AUDIO_MIXING_STATE_STOPPED);
    }

    public int pauseAudioMixing() {
        return changeMixing(Constants.AUDIO_MIXING_STATE_PAUSED, mixingState == Constants.AUDIO_MIXING_STATE_PLAYING);
    }

    public int resumeAudioMixing() {
        return changeMixing(Constants.AUDIO_MIXING_STATE_PLAYING, mixingState == Constants.AUDIO_MIXING_STATE_PAUSED);
    }

    /**
     * Accepted with no effect, as no sound is carried; so are the recording and playback volume
     * calls below.
     */
    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    /**
     * Only remembered for isSpeakerphoneEnabled; no audio route changes.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        synchronized (LOCK) {
            speakerphone = enabled;
            return 0;
        }
    }

    public boolean isSpeakerphoneEnabled() {
        synchronized (LOCK) {
            return speakerphone;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    /**
     * Accepted and ignored: onAudioVolumeIndication is never raised by this stub.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableDeepLearningDenoise(boolean enabled) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustUserPlaybackSignalVolume(int uid, int volume) {
        return 0;
    }

    /**
     * No camera is opened; preview and camera switching do nothing here.
     */
    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    private boolean sendsAudio() {
        return audioEnabled && !audioMuted;
    }

    private boolean sendsVideo() {
        return videoModuleEnabled && videoEnabled && !videoMuted;
    }

    // Applies a change to the local media state; while in a channel, the other members learn of each
    // stream that starts or stops because of it.
    private int changeMedia(Runnable change) {
        synchronized (LOCK) {
            boolean audioBefore = sendsAudio();
            boolean videoBefore = sendsVideo();
            change.run();
            if (channel == null) return 0;
            boolean audioNow = sendsAudio();
            boolean videoNow = sendsVideo();
            for (RtcEngine other : CHANNELS.get(channel)) {
                if (other == this) continue;
                if (audioBefore != audioNow) announce(other, uid, true, audioNow, audioNow ? REASON_REMOTE_UNMUTED : REASON_REMOTE_MUTED);
                if (videoBefore != videoNow) announce(other, uid, false, videoNow, videoNow ? REASON_REMOTE_UNMUTED : REASON_REMOTE_MUTED);
            }
            return 0;
        }
    }

    private int changeMixing(int state, boolean changes) {
        synchronized (LOCK) {
            if (destroyed) return -1;
            if (changes) {
                mixingState = state;
                post(false, h -> h.onAudioMixingStateChanged(state, 0));
            }
            return 0;
        }
    }

    // Tells `to` that the audio (or video) of user `fromUid` started (STARTING then DECODING) or stopped.
    private static void announce(RtcEngine to, int fromUid, boolean audio, boolean on, int reason) {
        if (audio) {
            if (on) {
                to.post(true, h -> h.onRemoteAudioStateChanged(fromUid, Constants.REMOTE_AUDIO_STATE_STARTING, reason, 0));
                to.post(true, h -> h.onRemoteAudioStateChanged(fromUid, Constants.REMOTE_AUDIO_STATE_DECODING, reason, 0));
            } else {
                to.post(true, h -> h.onRemoteAudioStateChanged(fromUid, Constants.REMOTE_AUDIO_STATE_STOPPED, reason, 0));
            }
        } else {
            if (on) {
                to.post(true, h -> h.onRemoteVideoStateChanged(fromUid, Constants.REMOTE_VIDEO_STATE_STARTING, reason, 0));
                to.post(true, h -> h.onRemoteVideoStateChanged(fromUid, Constants.REMOTE_VIDEO_STATE_DECODING, reason, 0));
            } else {
                to.post(true, h -> h.onRemoteVideoStateChanged(fromUid, Constants.REMOTE_VIDEO_STATE_STOPPED, reason, 0));
            }
        }
    }

    // Takes this engine out of its channel; the others see it go offline. Called with LOCK held.
    private void leave() {
        List<RtcEngine> members = CHANNELS.get(channel);
        members.remove(this);
        if (members.isEmpty()) CHANNELS.remove(channel);
        final int leaverUid = uid;
        for (RtcEngine other : members) {
            other.post(true, h -> h.onUserOffline(leaverUid, USER_OFFLINE_QUIT));
        }
        channel = null;
        session++;
    }

    // Queues a callback on the main looper. Called with LOCK held. A channel callback is dropped if this
    // engine has joined or left since; any callback is dropped once the engine is destroyed.
    private void post(boolean channelEvent, Consumer<IRtcEngineEventHandler> callback) {
        final int postedSession = session;
        // Agora raises its callbacks on an SDK thread, not the main thread; this stub always uses
        // the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (LOCK) {
                if (destroyed || (channelEvent && session != postedSession)) return;
            }
            callback.accept(handler);
        });
    }
}

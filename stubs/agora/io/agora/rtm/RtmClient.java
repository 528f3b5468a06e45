// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmClient (the real SDK is native code plus a messaging
// service). Clients in one process share channels and channel attributes kept in static registries keyed by
// channel id. Every callback is posted to the main looper after the call that caused it has returned.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    static final Object LOCK = new Object();
    // The joined channel objects and the attributes of each channel id.
    static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();
    static final Map<String, Map<String, RtmChannelAttribute>> ATTRIBUTES = new HashMap<>();
    /**
     * Every failure here carries this one error code; the real SDK reports a distinct code for
     * each kind of error.
     */
    private static final int FAILURE = 1;

    // Null while logged out.
    String userId;
    final List<RtmChannel> joinedChannels = new ArrayList<>();

    private RtmClient() {
    }

    /**
     * The context, app id and listener are ignored here and a client is always returned, while the
     * real SDK checks its arguments and declares that creating a client can throw.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    /**
     * The token is ignored here, so any value logs in; the real SDK sends it to the messaging
     * service to authenticate the user.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            // Only a null or empty user id is rejected here; the real SDK also rejects ids that
            // are too long or use characters it does not allow.
            if (userId == null || userId.isEmpty()) {
                fail(callback, "invalid user id");
            } else if (this.userId != null) {
                fail(callback, "already logged in");
            } else {
                this.userId = userId;
                succeed(callback, null);
            }
        }
    }

    // Leaves every channel still joined, then logs out.
    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            for (RtmChannel channel : new ArrayList<>(joinedChannels)) channel.leaveLocked();
            userId = null;
            succeed(callback, null);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty()) return null;
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, "not logged in");
            } else {
                succeed(callback, attributesOf(channelId));
            }
        }
    }

    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, "not logged in");
                return;
            }
            Map<String, RtmChannelAttribute> stored = ATTRIBUTES.computeIfAbsent(channelId, id -> new LinkedHashMap<>());
            // Attributes are stored as given, keeping whatever update user and timestamp the
            // caller put in them; the real service stamps these itself.
            for (RtmChannelAttribute attribute : attributes) stored.put(attribute.getKey(), attribute);
            attributesChanged(channelId, options);
            succeed(callback, null);
        }
    }

    public void deleteChannelAttributesByKeys(String channelId, List<String> keys,
                                              ChannelAttributeOptions options, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, "not logged in");
                return;
            }
            Map<String, RtmChannelAttribute> stored = ATTRIBUTES.get(channelId);
            if (stored != null) {
                for (String key : keys) stored.remove(key);
            }
            attributesChanged(channelId, options);
            succeed(callback, null);
        }
    }

    // When asked to, every member of the channel (the one who changed them too) receives all its attributes.
    private static void attributesChanged(String channelId, ChannelAttributeOptions options) {
        if (!options.getEnableNotificationToChannelMembers()) return;
        for (RtmChannel member : MEMBERS.getOrDefault(channelId, new ArrayList<>())) {
            List<RtmChannelAttribute> attributes = attributesOf(channelId);
            member.deliver(listener -> listener.onAttributesUpdated(attributes));
        }
    }

    private static List<RtmChannelAttribute> attributesOf(String channelId) {
        return new ArrayList<>(ATTRIBUTES.getOrDefault(channelId, new HashMap<>()).values());
    }

    static <T> void succeed(ResultCallback<T> callback, T result) {
        if (callback != null) post(() -> callback.onSuccess(result));
    }

    static void fail(ResultCallback<?> callback, String description) {
        if (callback != null) post(() -> callback.onFailure(new ErrorInfo(FAILURE, description)));
    }

    /**
     * Callbacks run on the main thread here, while the real SDK invokes them on a thread of its
     * own.
     */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

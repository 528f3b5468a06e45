// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.RtmChannel (the real SDK is native code plus a
// messaging service): a client's handle on a channel. Joining and leaving reach the other members'
// listeners, messages reach every other member (never the sender). Callbacks come on the main looper (see
// RtmClient); listener events for a handle that has left are dropped.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RtmChannel {
    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (client.userId == null) {
                RtmClient.fail(callback, "not logged in");
                return;
            }
            if (joined) {
                RtmClient.fail(callback, "already joined");
                return;
            }
            joined = true;
            client.joinedChannels.add(this);
            RtmClient.succeed(callback, null);

            List<RtmChannel> members = RtmClient.MEMBERS.computeIfAbsent(id, key -> new ArrayList<>());
            RtmChannelMember member = new RtmChannelMember(client.userId, id);
            for (RtmChannel other : members) other.deliver(l -> l.onMemberJoined(member));
            members.add(this);
            countChanged(members);
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (!joined) {
                RtmClient.fail(callback, "not joined");
                return;
            }
            leaveLocked();
            RtmClient.succeed(callback, null);
        }
    }

    /**
     * No size limit is checked here, while the real SDK rejects a channel message that is larger
     * than its limit.
     */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (!joined) {
                RtmClient.fail(callback, "not joined");
                return;
            }
            RtmChannelMember sender = new RtmChannelMember(client.userId, id);
            for (RtmChannel other : RtmClient.MEMBERS.get(id)) {
                if (other != this) other.deliver(l -> l.onMessageReceived(message, sender));
            }
            RtmClient.succeed(callback, null);
        }
    }

    // Called with RtmClient.LOCK held.
    void leaveLocked() {
        List<RtmChannel> members = RtmClient.MEMBERS.get(id);
        members.remove(this);
        if (members.isEmpty()) RtmClient.MEMBERS.remove(id);
        joined = false;
        client.joinedChannels.remove(this);
        RtmChannelMember member = new RtmChannelMember(client.userId, id);
        for (RtmChannel other : members) other.deliver(l -> l.onMemberLeft(member));
        countChanged(members);
    }

    private static void countChanged(List<RtmChannel> members) {
        int count = members.size();
        for (RtmChannel member : members) member.deliver(l -> l.onMemberCountUpdated(count));
    }

    // Queues a listener event on the main looper; it is dropped if this handle is no longer joined by then.
    void deliver(Consumer<RtmChannelListener> event) {
        RtmClient.post(() -> {
            synchronized (RtmClient.LOCK) {
                if (!joined) return;
            }
            event.accept(listener);
        });
    }
}

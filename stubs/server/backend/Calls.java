/*
 * stubs/server: the backend's call endpoints: conference calls (join, leave, a user leaving the
 * channel, invite, lock, kick, ban, get) with the channel name and token handed to the app's call
 * code, match calls (request, poll, delete; two waiting users of the genders asked for are matched
 * into one call) and the BGM list.
 */
package backend;

import backend.Backend.Req;
import backend.Store.Call;
import backend.Store.Match;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Store.now;

/**
 * Call and match-call state lives in the shared Store, and every handler here runs under the
 * store's lock, so handlers read and change calls without further locking.
 */
final class Calls {
    private final Backend b;
    private final Store s;

    Calls(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    /**
     * The channel name comes from the call id, e.g. id 42 gives "call_42"; the call is registered
     * in s.calls so later requests can find it by id.
     */
    static Call newCall(Store s, User owner, String type) {
        Call c = new Call();
        c.id = s.next();
        c.ownerId = owner.id;
        c.type = type;
        c.channel = "call_" + c.id;
        c.createdAt = now();
        s.calls.put(c.id, c);
        return c;
    }

    /** The token a user joins the call's channel with: md5 of channel, user and the server's key. */
    static String token(Store s, Call c, long userId) {
        // The token is deterministic: the same call and user always produce the same string, e.g.
        // "call_42:7:" followed by the key, hashed.
        return Store.md5(c.channel + ":" + userId + ":" + s.sharedKey);
    }

    static void end(Store s, Call c) {
        // Ending is a no-op for a missing or already ended call, so a second end keeps the first
        // endedAt.
        if (c == null || !c.active) return;
        c.active = false;
        c.endedAt = now();
        c.users.clear();
    }

    /** A user leaves: a 1:1 or match call ends with it, a group call when its last user leaves. */
    static void leave(Store s, Call c, long userId) {
        c.users.remove(userId);
        // A roomId marks a 1:1 call. In a 1:1 or match call, any single leave ends the call for
        // both users.
        if (c.roomId != null || c.match || c.users.isEmpty()) end(s, c);
    }

    void routes() {
        b.route("POST", "v1/calls/start_conference_call", this::join);
        b.route("POST", "v1/calls/leave_conference_call", r -> {
            User me = r.me();
            leave(s, call(r.l("conference_id")), me.id);
            return null;
        });
        b.route("POST", "v1/calls/leave_agora_channel", r -> {
            User me = r.me();
            Call c = call(r.l("conference_id"));
            // The caller must be in the call or own it, but the user removed is user_id, which may
            // be someone else.
            if (!c.users.contains(me.id) && c.ownerId != me.id) throw err(403, 403, "not in this call");
            leave(s, c, r.l("user_id"));
            return null;
        });
        b.route("PUT", "v1/calls/conference_calls/{call_id}/lock", r -> {
            // A missing or false "lock" value unlocks the call.
            owned(r).locked = Boolean.TRUE.equals(r.ob("lock"));
            return null;
        });
        b.route("POST", "v1/calls/conference_calls/{call_id}/kick", r -> {
            // A kick only removes the user from the call, so they can join again unless the call
            // is locked; a ban below also records them so join refuses with -321.
            owned(r).users.remove(target(r));
            return null;
        });
        b.route("POST", "v1/calls/conference_calls/{call_id}/ban", r -> {
            Call c = owned(r);
            long id = target(r);
            c.users.remove(id);
            c.bannedUsers.add(id);
            return null;
        });
        b.route("POST", "v1/calls/conference_calls/{call_id}/invite", r -> {
            User me = r.me();
            Call c = inCall(me, r.var("call_id"));
            for (User u : invitees(me, c, r)) {
                s.activity(u.id, me, "conference_call_invite", null, c.postId);
                s.push(u.id, "conference_call_invite", "call_invite", me, me.nickname, "post_id", c.postId);
            }
            return null;
        });
        b.route("POST", "v1/calls/invite", r -> {
            User me = r.me();
            Call c = inCall(me, r.l("room_id"));
            String type = c.type.equals("vdo") ? "invite_video_call" : "invite_call";
            // The room_id value is looked up as a call id, and that same id is sent back in the
            // push as room_id.
            for (User u : invitees(me, c, r)) s.push(u.id, type, null, me, me.nickname, "room_id", c.id);
            return null;
        });
        b.route("GET", "v1/calls/conference_calls/{call_id}", r -> {
            User me = r.me();
            // Unlike call(), this lookup also returns ended calls, and it answers 404 only when
            // the id is unknown.
            Call c = s.calls.get(r.var("call_id"));
            if (c == null) throw err(404, -310, "conference call not found");
            return obj("conference_call", s.callJson(c, me));
        });
        b.route("GET", "v1/calls/bgm", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Bgm g : s.bgms) out.add(obj("id", g.id, "title", g.title, "music_url", s.fileUrl(g.file), "order", g.order));
            return obj("bgm", out);
        });
        b.route("POST", "v1/calls/match_calls", this::requestMatch);
        b.route("GET", "v1/calls/match_calls/{id}", r -> {
            User me = r.me();
            return matchJson(match(me, r.var("id")), me);
        });
        b.route("DELETE", "v1/calls/match_calls/{id}", r -> {
            s.matches.remove(match(r.me(), r.var("id")).id);
            return null;
        });
    }

    private Call call(long id) {
        Call c = s.calls.get(id);
        if (c == null || !c.active) throw err(400, -310, "conference call is not active");
        return c;
    }

    private Call owned(Req r) {
        User me = r.me();
        Call c = call(r.var("call_id"));
        if (c.ownerId != me.id) throw err(403, 403, "only the owner can do this");
        return c;
    }

    private long target(Req r) {
        long id = r.l("user_id");
        // This check compares against the caller, who owned() has already confirmed is the owner,
        // so an owner can't kick or ban themselves.
        if (id == r.me().id) throw bad("the owner can't do this to themselves");
        return id;
    }

    private Call inCall(User me, long id) {
        Call c = call(id);
        if (!c.users.contains(me.id) && c.ownerId != me.id) throw err(403, 403, "not in this call");
        return c;
    }

    /** The users named in user_ids[] that exist and aren't blocked; each is marked invited. */
    private List<User> invitees(User me, Call c, Req r) {
        List<User> out = new ArrayList<>();
        for (long id : r.longs("user_ids[]")) {
            User u = s.users.get(id);
            // Unknown ids, the caller and blocked users are skipped silently rather than failing
            // the request.
            if (u == null || u.id == me.id || s.blocked(me.id, u.id)) continue;
            c.invited.add(u.id);
            out.add(u);
        }
        return out;
    }

    private Object join(Req r) {
        User me = r.me();
        Call c = call(r.l("conference_id"));
        // Private (1:1 or match) calls admit only the owner and invited users; group calls admit
        // anyone not banned or blocked.
        boolean isPrivate = c.roomId != null || c.match;
        if (c.bannedUsers.contains(me.id)) throw err(403, -321, "banned from this call");
        if (isPrivate && c.ownerId != me.id && !c.invited.contains(me.id)) throw err(403, 403, "not a member of this call");
        if (s.blocked(me.id, c.ownerId)) throw err(403, -12, "user blocked");
        // A user already in the call skips the lock and capacity checks, so joining again is
        // harmless. For example, a "vdo" call that already holds 6 users refuses a seventh with
        // -309, while a voice call allows up to 12.
        if (!c.users.contains(me.id)) {
            if (c.locked && c.ownerId != me.id && !c.invited.contains(me.id)) throw err(403, -315, "conference call is locked");
            if (c.users.size() >= (c.type.equals("vdo") ? 6 : 12)) throw err(403, -309, "conference call is full");
            c.users.add(me.id);
        }
        return obj("id", c.id, "conference_call", s.callJson(c, me));
    }

    private Match match(User me, long id) {
        Match m = s.matches.get(id);
        // A request owned by someone else answers the same 404 as a missing one.
        if (m == null || m.userId != me.id) throw err(404, 404, "match call not found");
        return m;
    }

    private Object requestMatch(Req r) {
        User me = r.me();
        if (!r.json().has("gender")) throw bad("gender is required");
        // Dropping the caller's earlier waiting requests means they have at most one waiting
        // request, and they can't be matched with themselves.
        s.matches.values().removeIf(x -> x.userId == me.id && x.status.equals("waiting"));
        Match m = new Match();
        m.id = s.next();
        m.userId = me.id;
        m.gender = me.gender;
        m.lookingFor = r.json().get("gender").getAsInt();
        m.createdAt = now();
        for (Match o : s.matches.values()) {
            User other = s.users.get(o.userId);
            // Only requests that are still waiting, made within the last 60 seconds, from an
            // existing and unblocked user are considered.
            if (!o.status.equals("waiting") || other == null || o.createdAt < now() - 60 || s.blocked(me.id, o.userId)) continue;
            // Both sides must fit, and -1 means any gender. For example, a caller of gender 1
            // looking for 2 matches a waiter of gender 2 looking for -1.
            if ((m.lookingFor != -1 && other.gender != m.lookingFor) || (o.lookingFor != -1 && me.gender != o.lookingFor)) continue;
            // The earlier waiter owns the new voice call, and both users are invited so join's
            // private-call check lets them in.
            Call c = newCall(s, other, "voice");
            c.match = true;
            c.invited.add(me.id);
            c.invited.add(other.id);
            o.status = m.status = "matched";
            o.opponentId = me.id;
            m.opponentId = other.id;
            o.callId = m.callId = c.id;
            // Only the first fitting request in the map's iteration order is used.
            break;
        }
        // The new request is stored whether or not it matched, so later polls or requests can see
        // it.
        s.matches.put(m.id, m);
        return matchJson(m, me);
    }

    private Object matchJson(Match m, User me) {
        User opponent = m.opponentId == null ? null : s.users.get(m.opponentId);
        Map<String, Object> j = obj("id", m.id, "status", m.status, "gender", m.gender, "looking_for_gender", m.lookingFor,
                "opponent", s.userJson(opponent, me), "user", s.userJson(s.users.get(m.userId), me));
        // "conference_call" stays null until the request has been matched to a call.
        return obj("match_call", j, "conference_call", m.callId == null ? null : s.callJson(s.calls.get(m.callId), me));
    }
}

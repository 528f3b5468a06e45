/*
 * stubs/server: the backend's chat endpoints: rooms (create with the block and mutual-follow rules,
 * list, updates, get, delete), messages (text, image, call, screenshot notice), read marks and
 * attachment read counts, and the opponent's call status.
 */
package backend;

import backend.Backend.Req;
import backend.Store.Msg;
import backend.Store.Room;
import backend.Store.User;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Store.now;

final class Chats {
    private final Backend b;
    private final Store s;

    Chats(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    void routes() {
        b.route("POST", "v1/chat_rooms/new", r -> {
            User me = r.me();
            return obj("room_id", createRoom(s, me, s.user(r.l("with_user_id")), r.ol("matching_id")).id);
        });
        b.route("GET", "v1/chat_rooms", r -> {
            User me = r.me();
            return roomsJson(Store.page(rooms(me, Long.MIN_VALUE), (int) r.l("page"), 20), me);
        });
        b.route("GET", "v1/chat_rooms/updated", r -> {
            User me = r.me();
            Long from = r.ol("from_time");
            return roomsJson(rooms(me, from == null ? Long.MIN_VALUE : from), me);
        });
        b.route("GET", "v2/chat_rooms/{id}", r -> {
            User me = r.me();
            return obj("chat", s.roomJson(room(s, me, r.var("id"), 404), me));
        });
        b.route("POST", "v1/chat_rooms/{id}/destroy", r -> {
            Room room = room(s, r.me(), r.var("id"), -7);
            s.rooms.remove(room.id);
            s.messages.values().removeIf(m -> m.roomId == room.id);
            return null;
        });
        b.route("POST", "v3/chat_rooms/{id}/messages/new", r -> {
            User me = r.me();
            s.checkSigned(r);
            Msg m = send(s, me, room(s, me, r.var("id"), -7), r.need("message_type"), r.s("text"),
                    r.s("attachment_file_name"), r.s("call_type"));
            return obj("id", m.id, "conference_call", m.callId == null ? null : s.callJson(s.calls.get(m.callId), me));
        });
        b.route("GET", "v2/chat_rooms/{id}/messages", this::messages);
        b.route("POST", "v2/chat_rooms/{id}/messages/{message_id}/read", r -> {
            User me = r.me();
            Room room = room(s, me, r.var("id"), -7);
            Msg m = s.messages.get(r.var("message_id"));
            if (m == null || m.roomId != room.id) throw err(404, -8, "message not found");
            room.readMark.merge(me.id, m.id, Math::max);
            return null;
        });
        b.route("POST", "v1/chat_rooms/{id}/attachments_read", r -> {
            User me = r.me();
            Room room = room(s, me, r.var("id"), -7);
            JsonElement ids = r.json().get("attachment_msg_ids");
            if (ids == null || !ids.isJsonArray()) throw bad("attachment_msg_ids is required");
            for (JsonElement e : ids.getAsJsonArray()) {
                Msg m = s.messages.get(e.getAsLong());
                if (m != null && m.roomId == room.id && m.userId != me.id && m.file != null) m.attachmentReadCount++;
            }
            return null;
        });
        b.route("POST", "v1/chat_rooms/{id}/screen_captured", r -> {
            User me = r.me();
            Room room = room(s, me, r.var("id"), -7);
            add(s, me, room, "screenshot_warning", null, null, null);
            s.push(room.other(me.id), "screenshot", null, me, me.nickname, "room_id", room.id);
            return null;
        });
        b.route("GET", "v1/calls/phone_status/{opponent_id}", r -> {
            User me = r.me();
            User u = s.user(r.var("opponent_id"));
            boolean open = !s.blocked(me.id, u.id);
            return obj("phone_status", open && u.phoneOn, "video_status", open && u.videoOn);
        });
    }

    /** The room if the caller is a member, else the given not-found code (404 or -7). */
    static Room room(Store s, User me, long id, int notFound) {
        Room room = s.rooms.get(id);
        if (room == null || (room.a != me.id && room.b != me.id)) throw err(404, notFound, "chat room not found");
        return room;
    }

    /** The room of two users, created when missing; blocks and the other's mutual-chat rule refuse. */
    static Room createRoom(Store s, User me, User other, Long matchingId) {
        if (other.id == me.id) throw bad("can't chat with yourself");
        if (s.blocked(me.id, other.id)) throw err(403, -12, "user blocked");
        for (Room room : s.rooms.values()) {
            if ((room.a == me.id && room.b == other.id) || (room.a == other.id && room.b == me.id)) return room;
        }
        if (other.mutualChat && !(s.follows(me.id, other.id) && s.follows(other.id, me.id))) {
            throw err(403, -313, "this user chats with mutual followers only");
        }
        Room room = new Room();
        room.id = s.next();
        room.a = me.id;
        room.b = other.id;
        room.matchingId = matchingId;
        room.createdAt = room.updatedAt = now();
        s.rooms.put(room.id, room);
        return room;
    }

    /** Sends a message: text needs text, image an uploaded file, call starts a 1:1 call. */
    static Msg send(Store s, User me, Room room, String type, String text, String file, String callType) {
        User other = s.user(room.other(me.id));
        if (s.blocked(me.id, other.id)) throw err(403, -12, "user blocked");
        Long callId = null;
        switch (type) {
            case "text" -> {
                if (text == null || text.isBlank()) throw bad("text is required");
            }
            case "image" -> {
                if (file == null) throw bad("attachment_file_name is required");
            }
            case "call" -> {
                boolean video = "vdo".equals(callType);
                if (!(video ? other.videoOn : other.phoneOn)) throw err(403, 403, "the user does not take calls");
                Store.Call c = Calls.newCall(s, me, video ? "vdo" : "voice");
                c.roomId = room.id;
                c.invited.add(other.id);
                callId = c.id;
            }
            default -> throw bad("unknown message_type " + type);
        }
        Msg m = add(s, me, room, type, text, type.equals("image") ? file : null, callId);
        s.push(other.id, "message", "chat", me, type.equals("text") ? text : me.nickname, "room_id", room.id);
        return m;
    }

    static Msg add(Store s, User me, Room room, String type, String text, String file, Long callId) {
        Msg m = new Msg();
        m.id = s.next();
        m.roomId = room.id;
        m.userId = me.id;
        m.type = type;
        m.text = text;
        m.file = file;
        m.callId = callId;
        m.createdAt = now();
        for (Msg x : s.messages.values()) if (x.roomId == room.id) m.seq++;
        m.seq++;
        s.messages.put(m.id, m);
        room.updatedAt = m.createdAt;
        room.readMark.merge(me.id, m.id, Math::max);
        return m;
    }

    private List<Room> rooms(User me, long since) {
        List<Room> out = new ArrayList<>();
        for (Room room : s.rooms.values()) {
            if ((room.a == me.id || room.b == me.id) && room.updatedAt >= since) out.add(room);
        }
        out.sort((x, y) -> Long.compare(y.updatedAt, x.updatedAt) != 0 ? Long.compare(y.updatedAt, x.updatedAt) : Long.compare(y.id, x.id));
        return out;
    }

    private Object roomsJson(List<Room> list, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Room room : list) out.add(s.roomJson(room, me));
        return obj("chat_rooms", out);
    }

    /** Newer than from_id (oldest first), or the 30 before to_id, or the latest 30. */
    private Object messages(Req r) {
        User me = r.me();
        Room room = room(s, me, r.var("id"), -7);
        Long from = r.ol("from_id"), to = r.ol("to_id");
        List<Msg> list = new ArrayList<>();
        for (Msg m : s.messages.values()) {
            if (m.roomId == room.id && (from == null || m.id > from) && (to == null || m.id < to)) list.add(m);
        }
        if (from == null && list.size() > 30) list = list.subList(list.size() - 30, list.size());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Msg m : list) out.add(s.msgJson(m, me));
        return obj("messages", out);
    }
}

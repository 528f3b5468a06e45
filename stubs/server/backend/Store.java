/*
 * stubs/server: the backend's in-memory data (users, sessions, follows, posts, chat rooms, calls,
 * identity records, uploads, config), the rules shared by several domains (signatures, blocks,
 * activities, pushes) and the JSON shapes the app decodes (snake_case keys, nulls left out).
 * Every access runs under this object's lock (Backend takes it per request and per hook).
 */
package backend;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;

public final class Store {

    // ---- the app's keys (AppConfig must carry the same values) ----
    public String apiKey = "partychat-api-key";
    public String sharedKey = "partychat-shared-key";
    public String appVersionKey = "partychat-app-version-key";
    public String serverName = "partychat";
    public String sharedStoreKey = "partychat-store-key";
    /** How far a signed timestamp may be from the server clock, in seconds. */
    public long signatureWindow = 600;
    /** Hima posts a non-VIP user may make per day. */
    public int himaDailyQuota = 5;

    String baseUrl = "http://127.0.0.1:8080/";
    private long seq = 0;

    long next() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- entities ----

    public static final class User {
        public long id;
        public String uuid, nickname, username, email, password, place, biography, icon, iconThumb, birthDate, mobileNumber;
        public int gender = -1;
        public Integer age;
        public boolean isPrivate, vip, banned, mutualChat, phoneOn = true, videoOn = true, pushNotification = true;
        public boolean idVerified, captchaRequired;
        public long vipUntil, banUntil, kentaAt, createdAt, lastLoggedinAt;
        public final Set<String> devices = new LinkedHashSet<>();
        public final List<String> deviceTokens = new ArrayList<>();
        public final Map<String, Boolean> settings = new HashMap<>();
        public final List<Long> himaTimes = new ArrayList<>();
        public CheckRequest idRequest, phoneRequest;
    }

    public static final class Follow {
        public long id, from, to, createdAt;
        public boolean pending;
    }

    public static final class Block {
        public long id, from, to;
    }

    public static final class Post {
        public long id, userId, createdAt;
        public String text, type;
        public Long inReplyTo, rootId, callId;
        public final String[] files = new String[9];
        public int reportedCount;
        public final Map<Long, Long> likes = new LinkedHashMap<>(); // like id -> user id
    }

    public static final class Room {
        public long id, a, b, createdAt, updatedAt;
        public Long matchingId;
        public final Map<Long, Long> readMark = new HashMap<>();

        long other(long me) {
            return me == a ? b : a;
        }
    }

    public static final class Msg {
        public long id, roomId, userId, createdAt;
        public String type, text, file;
        public Long callId;
        public int attachmentReadCount, seq;
    }

    public static final class Call {
        public long id, ownerId, createdAt, endedAt;
        public Long postId, roomId;
        public String type, channel;
        public boolean active = true, locked, match;
        public final Set<Long> users = new LinkedHashSet<>(), bannedUsers = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
    }

    public static final class Match {
        public long id, userId, createdAt;
        public int gender, lookingFor;
        public String status = "waiting";
        public Long opponentId, callId;
    }

    public static final class Footprint {
        public long id, visitorId, visitedId, at;
    }

    public static final class Activity {
        public long id, userId, actorId, createdAt;
        public String type;
        public Long fromPostId, toPostId;
    }

    public static final class Report {
        public long id, reporterId, userId, createdAt;
        public Long postId;
        public long categoryId;
        public String reason;
        public final List<String> screenshots = new ArrayList<>();
    }

    /** A check request as the app server keeps it (global_request / phone_verification_request). */
    public static final class CheckRequest {
        public long id, createdAt, updatedAt;
        public String status = "pending", uuid, mode;
        public boolean required;
    }

    public static final class Identity {
        public long id, createdAt;
        public String auuid, device, mobileNumber, birthDate;
    }

    public static final class PhoneVerification {
        public long id, codeAt;
        public String auuid, uuid, number, status = "pending", code, channel;
        public int codesSent, attempts;
    }

    public static final class IdVerification {
        public long id, createdAt;
        public String auuid, uuid, cardType, birthDate, schoolType, publishDate, image, status = "checking";
    }

    public static final class Push {
        public long userId;
        public Map<String, String> data;
    }

    public static final class Bgm {
        public long id;
        public String title, file;
        public int order;
    }

    // ---- collections ----
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Block> blocks = new ArrayList<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Room> rooms = new LinkedHashMap<>();
    public final Map<Long, Msg> messages = new LinkedHashMap<>();
    public final Map<Long, Call> calls = new LinkedHashMap<>();
    public final Map<Long, Match> matches = new LinkedHashMap<>();
    public final List<Footprint> footprints = new ArrayList<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<long[]> hima = new ArrayList<>(); // {id, userId, at}
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Identity> identities = new LinkedHashMap<>();
    public final List<PhoneVerification> phoneVerifications = new ArrayList<>();
    public final List<IdVerification> idVerifications = new ArrayList<>();
    public final List<Push> pushes = new ArrayList<>();
    public final List<String> passwordResetMails = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Presigned upload keys by file name, handed out by v1/buckets/presigned_urls. */
    public final Map<String, String> uploadKeys = new HashMap<>();
    public final List<String> banWords = new ArrayList<>();
    public final List<Bgm> bgms = new ArrayList<>();
    /** App config: every value a string, flags "1"/"0". */
    public final Map<String, String> config = new LinkedHashMap<>();

    Store() {
        String[][] defaults = {
                {"is_maintenanced", "0"}, {"news_version", "0"}, {"news_title", ""}, {"news_url", ""},
                {"latest_android_version", "0"}, {"five_ad_showing_percent", "0"},
                {"id_card_check_required_ages", ""}, {"id_card_check_required_genders", ""},
                {"is_id_card_check_required_blocker_view_enabled", "0"},
                {"is_id_card_check_required_for_posting_in_timeline", "0"}, {"is_id_card_check_forced", "0"},
                {"maintenance_features", ""}, {"minimum_android_app_version_required", ""},
                {"minimum_android_version_supported", "0"}, {"is_phone_number_check_required_blocker_view_enabled", "0"},
                {"is_on_bulk_likes", "1"}, {"is_on_group_call", "1"}, {"is_on_group_call_timeline_header", "1"},
                {"is_on_group_call_lock", "1"}, {"is_on_cassandra", "0"}};
        for (String[] kv : defaults) config.put(kv[0], kv[1]);
        for (int i = 1; i <= 3; i++) {
            Bgm b = new Bgm();
            b.id = next();
            b.title = "BGM " + i;
            b.order = i;
            b.file = "bgm/" + i + ".wav";
            files.put(b.file, Services.silentWav(i));
            bgms.add(b);
        }
    }

    // ---- lookups ----

    public User user(long id) {
        User u = users.get(id);
        if (u == null) throw err(404, -5, "user not found");
        return u;
    }

    Post post(long id) {
        Post p = posts.get(id);
        if (p == null) throw err(404, -6, "post not found");
        return p;
    }

    Follow follow(long from, long to) {
        for (Follow f : follows) if (f.from == from && f.to == to) return f;
        return null;
    }

    boolean follows(long from, long to) {
        Follow f = follow(from, to);
        return f != null && !f.pending;
    }

    boolean blocked(long a, long b) {
        for (Block k : blocks) if ((k.from == a && k.to == b) || (k.from == b && k.to == a)) return true;
        return false;
    }

    /** False when either user blocked the other (a null viewer sees everyone). */
    boolean visible(User viewer, long userId) {
        return viewer == null || !blocked(viewer.id, userId);
    }

    String fileUrl(String name) {
        return name == null ? null : baseUrl + "files/" + name;
    }

    /** The thumbnail the client uploads beside a file ("thumb_" before the last segment), if any. */
    String thumbUrl(String name) {
        if (name == null) return null;
        int slash = name.lastIndexOf('/');
        String thumb = name.substring(0, slash + 1) + "thumb_" + name.substring(slash + 1);
        return fileUrl(files.containsKey(thumb) ? thumb : name);
    }

    // ---- shared rules ----

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            String hex = new BigInteger(1, d).toString(16);
            return "0".repeat(32 - hex.length()) + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacSha256Base64(String s, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void checkApiKey(String key) {
        if (!apiKey.equals(key)) throw err(400, -14, "application not found");
    }

    void checkTime(long timestamp) {
        if (Math.abs(now() - timestamp) > signatureWindow) throw bad("timestamp out of range");
    }

    /** signed_info = md5(api_key + uuid + timestamp + shared key) (the app's signed requests). */
    void checkSigned(Backend.Req r) {
        checkApiKey(r.s("api_key"));
        long ts = r.l("timestamp");
        checkTime(ts);
        if (!md5(apiKey + r.need("uuid") + ts + sharedKey).equals(r.s("signed_info"))) throw bad("signature mismatch");
    }

    /** createUser / reduce_penalty: md5(api_key + uuid + timestamp), and the signed app version. */
    void checkSignedNoShared(Backend.Req r) {
        checkApiKey(r.s("api_key"));
        long ts = r.l("timestamp");
        checkTime(ts);
        if (!md5(apiKey + r.need("uuid") + ts).equals(r.s("signed_info"))) throw bad("signature mismatch");
        String version = serverName + "_android/" + r.need("app_version");
        if (!hmacSha256Base64(version, appVersionKey).equals(r.s("signed_version"))) throw bad("app version signature mismatch");
    }

    User newUser(String nickname, int gender, Integer age, String place, String bio, String icon, String device) {
        User u = new User();
        u.id = next();
        u.uuid = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.gender = gender;
        u.age = age;
        u.place = place;
        u.biography = bio;
        u.icon = icon;
        u.createdAt = u.lastLoggedinAt = now();
        if (device != null) u.devices.add(device);
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    CheckRequest newCheck(User u, String mode, boolean required) {
        CheckRequest c = new CheckRequest();
        c.id = next();
        c.uuid = u.uuid;
        c.mode = mode;
        c.required = required;
        c.createdAt = c.updatedAt = now();
        return c;
    }

    PhoneVerification latestPhone(String uuid) {
        PhoneVerification last = null;
        for (PhoneVerification v : phoneVerifications) if (v.uuid.equals(uuid)) last = v;
        return last;
    }

    /** Records an activity for userId; actor and recipient being the same records nothing. */
    void activity(long userId, User actor, String type, Long fromPost, Long toPost) {
        if (actor != null && actor.id == userId && !type.startsWith("id_check")) return;
        Activity a = new Activity();
        a.id = next();
        a.userId = userId;
        a.actorId = actor == null ? userId : actor.id;
        a.type = type;
        a.fromPostId = fromPost;
        a.toPostId = toPost;
        a.createdAt = now();
        activities.add(a);
    }

    /** The push the server sends to a user's devices: data["default"] = {type, ..., message}; kept
     *  in pushes (also when no device token is registered, so tests can deliver it themselves). */
    void push(long userId, String type, String setting, User from, String message, Object... extra) {
        User to = users.get(userId);
        if (to == null || !to.pushNotification) return;
        if (setting != null && !to.settings.getOrDefault(setting, true)) return;
        Map<String, Object> body = obj("type", type, "message", message);
        if (from != null) {
            body.put("user_id", from.id);
            body.put("user_nickname", from.nickname);
            body.put("user_icon", fileUrl(from.icon));
        }
        for (int i = 0; i < extra.length; i += 2) body.put((String) extra[i], extra[i + 1]);
        Push p = new Push();
        p.userId = userId;
        p.data = Map.of("default", Backend.GSON.toJson(body));
        pushes.add(p);
    }

    /** Removes a user and everything tied to them. */
    void purge(User u) {
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        follows.removeIf(f -> f.from == u.id || f.to == u.id);
        blocks.removeIf(b -> b.from == u.id || b.to == u.id);
        posts.values().removeIf(p -> p.userId == u.id);
        rooms.values().removeIf(r -> r.a == u.id || r.b == u.id);
        messages.values().removeIf(m -> !rooms.containsKey(m.roomId));
        footprints.removeIf(f -> f.visitorId == u.id || f.visitedId == u.id);
        activities.removeIf(a -> a.userId == u.id || a.actorId == u.id);
        hima.removeIf(h -> h[1] == u.id);
        matches.values().removeIf(m -> m.userId == u.id);
        for (Call c : calls.values()) c.users.remove(u.id);
    }

    /** A page of a list: page is 0-based. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(page, 0) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- JSON views ----

    Map<String, Object> userJson(User u, User viewer) {
        if (u == null) return null;
        boolean self = viewer != null && viewer.id == u.id;
        int followers = 0, followings = 0, postsCount = 0;
        for (Follow f : follows) {
            if (f.pending) continue;
            if (f.to == u.id) followers++;
            if (f.from == u.id) followings++;
        }
        for (Post p : posts.values()) if (p.userId == u.id) postsCount++;
        Follow mine = viewer == null ? null : follow(viewer.id, u.id);
        Map<String, Object> j = obj("id", u.id, "username", u.username, "nickname", u.nickname,
                "profile_icon", fileUrl(u.icon), "profile_icon_thumbnail", thumbUrl(u.icon),
                "place", u.place, "age", u.age, "gender", u.gender, "biography", u.biography,
                "following", mine != null && !mine.pending, "follow_pending", mine != null && mine.pending,
                "followed_by", viewer != null && follows(u.id, viewer.id),
                "followers_count", followers, "followings_count", followings, "posts_count", postsCount,
                "is_private", u.isPrivate, "recently_kenta", u.kentaAt > now() - 30L * 86400,
                "vip", u.vip && u.vipUntil > now(), "vip_until", u.vipUntil, "created_at", u.createdAt,
                "last_loggedin_at", u.lastLoggedinAt, "video_on", u.videoOn, "phone_on", u.phoneOn,
                "mutual_chat", u.mutualChat, "banned", u.banned, "id_verified", u.idVerified);
        if (self) {
            j.put("email", u.email);
            j.put("uuid", u.uuid);
            j.put("birth_date", u.birthDate);
            j.put("mobile_number", u.mobileNumber);
            j.put("push_notification", u.pushNotification);
            j.put("line_connected", false);
        }
        return j;
    }

    List<Map<String, Object>> usersJson(Iterable<User> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : list) out.add(userJson(u, viewer));
        return out;
    }

    Map<String, Object> postJson(Post p, User viewer, boolean withParent) {
        Map<String, Object> j = obj("id", p.id, "text", p.text, "post_type", p.type, "in_reply_to", p.inReplyTo,
                "conversation_id", p.rootId, "created_at", p.createdAt, "user", userJson(users.get(p.userId), viewer),
                "liked", viewer != null && p.likes.containsValue(viewer.id), "likes_count", p.likes.size(),
                "reported_count", p.reportedCount);
        int replies = 0;
        for (Post q : posts.values()) if (q.inReplyTo != null && q.inReplyTo == p.id) replies++;
        j.put("in_reply_to_post_count", replies);
        Post parent = p.inReplyTo == null ? null : posts.get(p.inReplyTo);
        if (withParent && parent != null) j.put("in_reply_to_post", postJson(parent, viewer, false));
        if (p.callId != null) j.put("conference_call", callJson(calls.get(p.callId), viewer));
        for (int i = 0; i < 9; i++) {
            String key = i == 0 ? "attachment" : "attachment_" + (i + 1);
            j.put(key, fileUrl(p.files[i]));
            j.put(key + "_thumbnail", thumbUrl(p.files[i]));
        }
        return j;
    }

    Map<String, Object> callJson(Call c, User viewer) {
        if (c == null) return null;
        List<User> in = new ArrayList<>();
        for (long id : c.users) if (users.containsKey(id)) in.add(users.get(id));
        // The app reads the first user as the call's owner (its calls dialog), so the owner comes first, even once gone.
        if (users.containsKey(c.ownerId)) { in.remove(users.get(c.ownerId)); in.add(0, users.get(c.ownerId)); }
        long duration = (c.active ? now() : c.endedAt) - c.createdAt;
        return obj("id", c.id, "post_id", c.postId == null ? 0L : c.postId, "call_type", c.type, "active", c.active,
                "server", "127.0.0.1", "duration", duration, "conference_call_users", usersJson(in, viewer),
                "conference_call_users_count", c.users.size(), "locked", c.locked, "agora_channel", c.channel,
                "agora_token", viewer == null ? null : Calls.token(this, c, viewer.id));
    }

    Map<String, Object> msgJson(Msg m, User viewer) {
        Room r = rooms.get(m.roomId);
        long reader = m.userId == viewer.id ? r.other(viewer.id) : viewer.id;
        String url = fileUrl(m.file);
        return obj("id", m.id, "room_id", m.roomId, "user_id", m.userId, "message_type", m.type, "text", m.text,
                "attachment", url, "attachment_android", url, "is_read", r.readMark.getOrDefault(reader, 0L) >= m.id,
                "created_at", m.createdAt, "conference_call", m.callId == null ? null : callJson(calls.get(m.callId), viewer),
                "attachment_read_count", m.attachmentReadCount, "sequence_number", m.seq);
    }

    Map<String, Object> roomJson(Room r, User viewer) {
        Msg last = null;
        int unread = 0;
        long mark = r.readMark.getOrDefault(viewer.id, 0L);
        for (Msg m : messages.values()) {
            if (m.roomId != r.id) continue;
            last = m;
            if (m.userId != viewer.id && m.id > mark) unread++;
        }
        List<User> members = new ArrayList<>();
        for (long id : new long[]{r.a, r.b}) if (users.containsKey(id)) members.add(users.get(id));
        return obj("id", r.id, "unread_count", unread, "opponent_user_id", r.other(viewer.id),
                "members", usersJson(members, viewer), "last_message", last == null ? null : msgJson(last, viewer),
                "updated_at", r.updatedAt);
    }

    Map<String, Object> checkJson(CheckRequest c) {
        if (c == null) return null;
        return obj("id", c.id, "status", c.status, "uuid", c.uuid, "verification_mode", c.mode, "required", c.required,
                "created_at", c.createdAt, "updated_at", c.updatedAt);
    }
}

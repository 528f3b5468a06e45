/*
 * stubs/server: the backend's user endpoints: accounts and sessions (create, email/SNS login,
 * restore, profile, edit, destroy), follows and follow requests, blocks, search, hima, footprints,
 * activities, settings, device tokens, reports, ID-check and phone-check requests, payments.
 */
package backend;

import backend.Backend.Req;
import backend.Store.Activity;
import backend.Store.Block;
import backend.Store.Follow;
import backend.Store.Footprint;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Store.now;

final class Users {
    private final Backend b;
    private final Store s;

    /** The notification switches (mode of additonal_notification_setting -> settings key). */
    static final Set<String> NOTIFICATIONS = Set.of("like", "reply", "follow", "chat", "follow_request",
            "follow_accept", "profile_screenshot", "footprint", "call_invite", "daily_summary", "vip_invisible_footprint");

    Users(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    void routes() {
        b.route("GET", "v2/users/timestamp", r -> obj("time", now(), "ip_address", r.remote));
        b.route("POST", "api/v3/users", this::create);
        b.route("POST", "v2/users/login_with_email", this::loginWithEmail);
        b.route("POST", "v2/users/sign_in_with_sns", r -> {
            s.checkApiKey(str(r.json(), "api_key"));
            throw unknownProvider(r);
        });
        b.route("POST", "v2/users/sns/connect", r -> {
            r.me();
            throw unknownProvider(r);
        });
        b.route("POST", "v2/users/sns/disconnect", r -> {
            r.me();
            throw err(400, -17, "no SNS account is connected");
        });
        b.route("POST", "v2/users/restore", this::restore);
        b.route("GET", "v2/users/list_uuid/", r -> obj("users", s.usersJson(devices(r.need("uuid")), null)));
        b.route("GET", "v2/users/{id}", this::profile);
        b.route("PUT", "v3/users/edit", this::edit);
        b.route("POST", "v1/users/destroy", r -> {
            s.purge(r.meAllowBanned());
            return null;
        });
        b.route("POST", "v2/users/login_update", this::saveEmail);
        b.route("POST", "v2/users/forgot_password", r -> {
            String email = r.need("email");
            if (byEmail(email) == null) throw err(404, -5, "no user with this email");
            s.passwordResetMails.add(email);
            return null;
        });
        b.route("POST", "v1/users/device_tokens/new", r -> {
            User me = r.me();
            String token = r.need("device_token");
            if (!me.deviceTokens.contains(token)) me.deviceTokens.add(token);
            return null;
        });
        b.route("POST", "v2/users/{id}/follow", this::follow);
        b.route("POST", "v2/users/{id}/unfollow", r -> {
            User me = r.me();
            s.follows.removeIf(f -> f.from == me.id && f.to == r.var("id"));
            return null;
        });
        b.route("POST", "v2/users/{user_id}/follow_request", this::respond);
        b.route("GET", "v2/users/follow_requests", this::followRequests);
        b.route("POST", "v2/users/{id}/followers", r -> followList(r, true));
        b.route("POST", "v2/users/{id}/followings", r -> followList(r, false));
        b.route("POST", "v1/users/{id}/block", this::block);
        b.route("POST", "v2/users/{id}/unblock", r -> {
            User me = r.me();
            s.blocks.removeIf(k -> k.from == me.id && k.to == r.var("id"));
            return null;
        });
        b.route("GET", "v2/users/blocked", r -> {
            User me = r.me();
            List<User> out = new ArrayList<>();
            for (int i = s.blocks.size() - 1; i >= 0; i--) {
                if (s.blocks.get(i).from == me.id) out.add(s.users.get(s.blocks.get(i).to));
            }
            return obj("users", s.usersJson(Store.page(out, (int) r.l("page"), 20), me));
        });
        b.route("GET", "v1/users/search", this::search);
        b.route("POST", "v1/users/hima", this::hima);
        b.route("GET", "v2/users/hima_users", this::himaUsers);
        b.route("GET", "v2/users/footprints", this::footprints);
        b.route("DELETE", "v2/users/{user_id}/footprints/{footprint_id}", this::deleteFootprint);
        b.route("GET", "api/v3/users/activities", r -> {
            User me = r.me();
            return activitiesJson(Store.page(activities(me, Long.MAX_VALUE), (int) r.l("page"), 20), me);
        });
        b.route("GET", "api/v2/user_activities", r -> {
            User me = r.me();
            Long from = r.ol("from_timestamp");
            Integer number = r.oi("number");
            List<Activity> all = activities(me, from == null ? Long.MAX_VALUE : from);
            return activitiesJson(Store.page(all, 0, number == null ? 50 : number), me);
        });
        b.route("POST", "v1/users/additonal_notification_setting", this::setSetting);
        b.route("GET", "v1/users/additonal_notification_setting", this::settings);
        b.route("POST", "v1/users/notification_setting", r -> {
            r.me().pushNotification = r.l("on") == 1;
            return null;
        });
        b.route("POST", "v3/users/{user_id}/report", r -> report(s, r, r.me(), s.user(r.var("user_id")).id, null));
        b.route("POST", "v1/users/request_id_check", this::requestIdCheck);
        b.route("POST", "v1/users/create_id_check_activity", this::idCheckChecking);
        b.route("GET", "v1/users/id_check_requests", r -> obj("global_request", s.checkJson(r.me().idRequest)));
        b.route("GET", "v1/users/refresh_id_check", r -> {
            User me = r.me();
            Store.Identity id = s.identities.get(r.need("auuid"));
            if (id == null) throw err(404, 404, "identity not found");
            Services.syncIdCheck(s, me);
            return null;
        });
        b.route("POST", "api/v3/users/{id}/reduce_penalty", this::reducePenalty);
        b.route("POST", "v1/payments/subscribe", r -> refusePurchase(r, r.me()));
        b.route("POST", "v1/payments/buy_unban", r -> refusePurchase(r, r.meAllowBanned()));
        b.route("POST", "v1/payments/refresh_subscription", r -> {
            r.me();
            throw err(403, 403, "no subscription could be verified: the store can't be reached");
        });
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Backend.ApiError unknownProvider(Req r) {
        return err(400, -15, "unknown SNS provider: " + str(r.json(), "provider"));
    }

    private User byEmail(String email) {
        for (User u : s.users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private List<User> devices(String uuid) {
        List<User> out = new ArrayList<>();
        for (User u : s.users.values()) if (u.devices.contains(uuid)) out.add(u);
        return out;
    }

    private static String clean(String text, int max, String what) {
        if (text != null && text.length() > max) throw bad(what + " is too long");
        return text;
    }

    private Object create(Req r) {
        s.checkSignedNoShared(r);
        String nickname = r.need("nickname").trim();
        if (nickname.isEmpty()) throw bad("nickname is required");
        Integer gender = r.oi("gender");
        Integer age = r.oi("age");
        if (gender != null && (gender < -1 || gender > 1)) throw bad("gender must be -1, 0 or 1");
        if (age != null && age != 0 && (age < 18 || age > 80)) throw bad("age out of range");
        String icon = r.s("profile_icon_filename");
        byte[] upload = r.file("profile_icon");
        if (upload != null) {
            icon = "user_avatar/" + r.need("uuid") + "_" + now() + ".jpg";
            s.files.put(icon, upload);
        }
        User u = s.newUser(clean(nickname, 20, "nickname"), gender == null ? -1 : gender, age,
                r.s("place"), clean(r.s("biography"), 500, "biography"), icon, r.need("uuid"));
        return obj("user_id", u.id, "access_token", s.newSession(u));
    }

    private Object loginWithEmail(Req r) {
        JsonObject body = r.json();
        s.checkApiKey(str(body, "api_key"));
        String email = str(body, "email");
        User u = email == null ? null : byEmail(email);
        if (u == null) throw err(404, -5, "no user with this email");
        if (u.password == null || !u.password.equals(str(body, "password"))) throw err(400, -11, "incorrect password");
        if (str(body, "uuid") != null) u.devices.add(str(body, "uuid"));
        return obj("user_id", u.id, "access_token", s.newSession(u));
    }

    private Object restore(Req r) {
        s.checkSigned(r);
        User u = s.user(r.l("user_id"));
        if (!u.devices.contains(r.need("uuid"))) throw err(404, -5, "user not found on this device");
        return obj("user_id", u.id, "access_token", s.newSession(u));
    }

    private Object profile(Req r) {
        User me = r.optMe();
        User u = s.user(r.var("id"));
        if (me != null && me.id != u.id) {
            if (s.blocked(u.id, me.id) && !blockedBy(me, u)) throw err(403, -12, "user blocked");
            boolean invisible = me.vip && me.vipUntil > now() && me.settings.getOrDefault("vip_invisible_footprint", false);
            if (!invisible) {
                s.footprints.removeIf(f -> f.visitorId == me.id && f.visitedId == u.id);
                Footprint f = new Footprint();
                f.id = s.next();
                f.visitorId = me.id;
                f.visitedId = u.id;
                f.at = now();
                s.footprints.add(f);
                s.push(u.id, "footprint", "footprint", me, me.nickname);
            }
        }
        Map<String, Object> j = obj("user", s.userJson(u, me), "banned", u.banned, "phone_on", u.phoneOn, "video_on", u.videoOn);
        if (me != null && me.id == u.id) {
            j.put("email", u.email);
            j.put("line_connected", false);
            j.put("push_notification", u.pushNotification);
            j.put("uuid", u.uuid);
            j.put("birth_date", u.birthDate);
        }
        return j;
    }

    /** True when me blocked u (then the profile still shows, so it can be unblocked). */
    private boolean blockedBy(User me, User u) {
        for (Block k : s.blocks) if (k.from == me.id && k.to == u.id) return true;
        return false;
    }

    private Object edit(Req r) {
        User me = r.me();
        s.checkSigned(r);
        String nickname = r.s("nickname");
        if (nickname != null) me.nickname = clean(nickname.trim(), 20, "nickname");
        String username = r.s("username");
        if (username != null) {
            if (!username.matches("[A-Za-z0-9_]{1,20}")) throw bad("username may hold 1-20 letters, digits or _");
            for (User u : s.users.values()) {
                if (u != me && username.equalsIgnoreCase(u.username)) throw err(400, -4, "username is taken");
            }
            me.username = username;
        }
        Integer gender = r.oi("gender");
        if (gender != null) {
            if (gender < -1 || gender > 1) throw bad("gender must be -1, 0 or 1");
            me.gender = gender;
        }
        Integer age = r.oi("age");
        if (age != null) {
            if (age != 0 && (age < 18 || age > 80)) throw bad("age out of range");
            me.age = age;
        }
        if (r.s("place") != null) me.place = r.s("place");
        if (r.all("biography").size() > 0) me.biography = clean(r.all("biography").get(0), 500, "biography");
        if (r.ob("is_private") != null) me.isPrivate = r.ob("is_private");
        if (r.s("profile_icon_filename") != null) me.icon = r.s("profile_icon_filename");
        return null;
    }

    private Object saveEmail(Req r) {
        User me = r.me();
        String email = r.need("email").trim();
        String password = r.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("invalid email");
        if (me.password != null && !me.password.equals(r.s("current_password"))) throw err(400, -201, "current password is wrong");
        if (password.length() < 6 || password.length() > 64) throw err(400, -202, "password must be 6-64 characters");
        User other = byEmail(email);
        if (other != null && other != me) throw err(400, -203, "email is already used");
        me.email = email;
        me.password = password;
        return null;
    }

    private Object follow(Req r) {
        User me = r.me();
        User u = s.user(r.var("id"));
        if (u == me) throw bad("can't follow yourself");
        if (s.blocked(me.id, u.id)) throw err(403, -12, "user blocked");
        if (s.follow(me.id, u.id) != null) return null;
        Follow f = new Follow();
        f.id = s.next();
        f.from = me.id;
        f.to = u.id;
        f.createdAt = now();
        f.pending = u.isPrivate;
        s.follows.add(f);
        String type = f.pending ? "follow_request" : "follow";
        s.activity(u.id, me, type, null, null);
        s.push(u.id, type, type, me, me.nickname);
        return null;
    }

    private Object respond(Req r) {
        User me = r.me();
        Follow f = s.follow(r.var("user_id"), me.id);
        if (f == null || !f.pending) throw err(404, -5, "no follow request from this user");
        String action = r.need("action");
        if (action.equals("accept")) {
            f.pending = false;
            s.activity(f.from, me, "follow_accepted", null, null);
            s.push(f.from, "follow_accepted", "follow_accept", me, me.nickname);
        } else if (action.equals("reject")) {
            s.follows.remove(f);
        } else {
            throw bad("action must be accept or reject");
        }
        return null;
    }

    private Object followRequests(Req r) {
        User me = r.me();
        Long from = r.ol("from_timestamp");
        List<Follow> list = new ArrayList<>();
        for (Follow f : s.follows) {
            if (f.to == me.id && f.pending && (from == null || f.createdAt < from)) list.add(0, f);
        }
        list = Store.page(list, 0, 20);
        List<User> users = new ArrayList<>();
        for (Follow f : list) users.add(s.users.get(f.from));
        return obj("last_timestamp", list.isEmpty() ? null : list.get(list.size() - 1).createdAt,
                "users", s.usersJson(users, me));
    }

    private Object followList(Req r, boolean followers) {
        User me = r.optMe();
        User u = s.user(r.var("id"));
        if (u.isPrivate && (me == null || (me.id != u.id && !s.follows(me.id, u.id)))) throw err(403, -13, "private user");
        JsonObject criteria = r.json().has("user") && r.json().get("user").isJsonObject()
                ? r.json().getAsJsonObject("user") : new JsonObject();
        Long from = r.ol("from_follow_id");
        List<Follow> list = new ArrayList<>();
        List<User> users = new ArrayList<>();
        for (int i = s.follows.size() - 1; i >= 0 && users.size() < 20; i--) {
            Follow f = s.follows.get(i);
            if (f.pending || (followers ? f.to : f.from) != u.id || (from != null && f.id >= from)) continue;
            User x = s.users.get(followers ? f.from : f.to);
            if (!s.visible(me, x.id) || !matches(x, criteria)) continue;
            list.add(f);
            users.add(x);
        }
        return obj("last_follow_id", list.isEmpty() ? null : list.get(list.size() - 1).id, "users", s.usersJson(users, me));
    }

    private static boolean contains(String value, String part) {
        return part == null || (value != null && value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)));
    }

    private static boolean matches(User u, JsonObject c) {
        String gender = str(c, "gender");
        return contains(u.nickname, str(c, "nickname")) && contains(u.username, str(c, "username"))
                && contains(u.biography, str(c, "biography")) && (gender == null || Integer.parseInt(gender) == u.gender);
    }

    private Object block(Req r) {
        User me = r.me();
        User u = s.user(r.var("id"));
        if (u == me) throw bad("can't block yourself");
        if (blockedBy(me, u)) return null;
        Block k = new Block();
        k.id = s.next();
        k.from = me.id;
        k.to = u.id;
        s.blocks.add(k);
        s.follows.removeIf(f -> (f.from == me.id && f.to == u.id) || (f.from == u.id && f.to == me.id));
        return null;
    }

    private Object search(Req r) {
        User me = r.optMe();
        Integer page = r.oi("page"), gender = r.oi("gender"), fromAge = r.oi("from_age"), toAge = r.oi("to_age");
        Long fromTs = r.ol("from_timestamp");
        String place = r.s("place"), nickname = r.s("nickname"), bio = r.s("biography");
        boolean noKenta = Boolean.TRUE.equals(r.ob("not_recent_gomimushi"));
        boolean recent = Boolean.TRUE.equals(r.ob("recently_created"));
        List<User> out = new ArrayList<>();
        for (User u : s.users.values()) {
            if ((me != null && u.id == me.id) || !s.visible(me, u.id) || u.banned) continue;
            if (gender != null && u.gender != gender) continue;
            int age = u.age == null ? 0 : u.age;
            if ((fromAge != null && age < fromAge) || (toAge != null && (age > toAge || age == 0))) continue;
            if (place != null && !place.equals(u.place)) continue;
            if (!contains(u.nickname, nickname) || !contains(u.biography, bio)) continue;
            if (noKenta && u.kentaAt > now() - 30L * 86400) continue;
            if (recent && u.createdAt < now() - 7L * 86400) continue;
            if (fromTs != null && u.lastLoggedinAt > fromTs) continue;
            out.add(u);
        }
        out.sort(Comparator.comparingLong((User u) -> u.lastLoggedinAt).thenComparingLong(u -> u.id).reversed());
        return obj("users", s.usersJson(Store.page(out, page == null ? 0 : page, 20), me));
    }

    private Object hima(Req r) {
        User me = r.me();
        me.himaTimes.removeIf(t -> t < now() - 86400);
        if (!(me.vip && me.vipUntil > now()) && me.himaTimes.size() >= s.himaDailyQuota) {
            throw err(400, -343, "hima quota for today is used up");
        }
        me.himaTimes.add(now());
        s.hima.removeIf(h -> h[1] == me.id);
        s.hima.add(new long[]{s.next(), me.id, now()});
        return null;
    }

    private Object himaUsers(Req r) {
        User me = r.optMe();
        Long from = r.ol("from_hima_id");
        Integer number = r.oi("number");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.hima.size() - 1; i >= 0 && out.size() < (number == null ? 20 : number); i--) {
            long[] h = s.hima.get(i);
            if ((from != null && h[0] >= from) || !s.visible(me, h[1])) continue;
            out.add(obj("id", h[0], "user", s.userJson(s.users.get(h[1]), me)));
        }
        return obj("hima_users", out);
    }

    private Object footprints(Req r) {
        User me = r.me();
        boolean visiting = "visiting".equals(r.s("mode"));
        Integer number = r.oi("number");
        List<Footprint> list = new ArrayList<>();
        for (Footprint f : s.footprints) {
            if ((visiting ? f.visitorId : f.visitedId) == me.id) list.add(0, f);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Footprint f : Store.page(list, (int) r.l("page"), number == null ? 50 : number)) {
            User u = s.users.get(visiting ? f.visitedId : f.visitorId);
            out.add(obj("id", f.id, "user", s.userJson(u, me), "visited_at", f.at));
        }
        return obj("footprints", out);
    }

    private Object deleteFootprint(Req r) {
        User me = r.me();
        if (!(me.vip && me.vipUntil > now())) throw err(403, 403, "deleting footprints is for VIP users");
        boolean removed = s.footprints.removeIf(f -> f.id == r.var("footprint_id") && f.visitorId == me.id
                && f.visitedId == r.var("user_id"));
        if (!removed) throw err(404, 404, "footprint not found");
        return null;
    }

    private List<Activity> activities(User me, long before) {
        List<Activity> out = new ArrayList<>();
        for (Activity a : s.activities) if (a.userId == me.id && a.createdAt < before) out.add(0, a);
        return out;
    }

    private Object activitiesJson(List<Activity> list, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Activity a : list) {
            Store.Post from = a.fromPostId == null ? null : s.posts.get(a.fromPostId);
            Store.Post to = a.toPostId == null ? null : s.posts.get(a.toPostId);
            out.add(obj("id", a.id, "created_at", a.createdAt, "type", a.type, "user", s.userJson(s.users.get(a.actorId), me),
                    "from_post", from == null ? null : s.postJson(from, me, false),
                    "to_post", to == null ? null : s.postJson(to, me, false),
                    "followers", a.type.equals("follow") ? List.of(s.userJson(s.users.get(a.actorId), me)) : null));
        }
        return obj("last_timestamp", list.isEmpty() ? null : list.get(list.size() - 1).createdAt, "activities", out);
    }

    private Object setSetting(Req r) {
        User me = r.me();
        String mode = r.need("mode");
        boolean on = r.l("on") == 1;
        switch (mode) {
            case "phone_setting" -> me.phoneOn = on;
            case "video_setting" -> me.videoOn = on;
            case "mutual_chat" -> me.mutualChat = on;
            default -> {
                if (!NOTIFICATIONS.contains(mode)) throw bad("unknown setting " + mode);
                me.settings.put(mode, on);
            }
        }
        return null;
    }

    private Object settings(Req r) {
        User me = r.me();
        Map<String, Object> j = obj();
        for (String k : NOTIFICATIONS) {
            boolean on = me.settings.getOrDefault(k, !k.equals("vip_invisible_footprint"));
            j.put(k.equals("vip_invisible_footprint") ? "vip_invisible_footprint_mode" : "notification_" + k, on);
        }
        return obj("setting", j);
    }

    /** Stores a report of a user or a post (reason required; up to four screenshots). */
    static Object report(Store s, Req r, User me, long userId, Long postId) {
        String reason = r.s("reason");
        if (reason == null || reason.isBlank()) throw bad("reason is required");
        Store.Report rep = new Store.Report();
        rep.id = s.next();
        rep.reporterId = me.id;
        rep.userId = userId;
        rep.postId = postId;
        rep.categoryId = r.l("category_id");
        rep.reason = reason;
        rep.createdAt = now();
        for (String k : new String[]{"screenshot_filename", "screenshot_2_filename", "screenshot_3_filename", "screenshot_4_filename"}) {
            if (r.s(k) != null) rep.screenshots.add(s.fileUrl(r.s(k)));
        }
        s.reports.add(rep);
        return null;
    }

    private Object requestIdCheck(Req r) {
        User me = r.me();
        boolean required = Boolean.TRUE.equals(r.ob("required"));
        Store.CheckRequest c = me.idRequest;
        if (c == null) {
            me.idRequest = s.newCheck(me, "id_card", required);
        } else if (!c.status.equals("success")) {
            c.required |= required;
            if (c.status.equals("failed") || c.status.equals("error")) c.status = "pending";
            c.updatedAt = now();
        }
        return null;
    }

    private Object idCheckChecking(Req r) {
        User me = r.me();
        Store.IdVerification v = null;
        for (Store.IdVerification x : s.idVerifications) if (x.uuid.equals(me.uuid)) v = x;
        if (v == null || me.idRequest == null) throw bad("no ID card was submitted");
        if (v.status.equals("checking") && !me.idRequest.status.equals("success")) {
            me.idRequest.status = "checking";
            me.idRequest.updatedAt = now();
            s.activity(me.id, me, "id_check_checking", null, null);
        }
        return null;
    }

    private Object reducePenalty(Req r) {
        User me = r.meAllowBanned();
        if (me.id != r.var("id")) throw err(403, 403, "not your account");
        s.checkSignedNoShared(r);
        if (me.banUntil > now()) me.banUntil = Math.max(now(), me.banUntil - 600);
        return null;
    }

    /** Receipts are verified with the store, which this server can't reach: always refused. */
    private Object refusePurchase(Req r, User me) {
        String signed = Store.md5(r.need("receipt_data") + r.need("product_id") + s.sharedStoreKey + r.l("timestamp"));
        if (!signed.equals(r.s("signed_info"))) throw bad("signature mismatch");
        throw err(403, 403, "the receipt could not be verified: the store can't be reached");
    }
}

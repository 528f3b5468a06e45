/*
 * stubs/server: the backend's post endpoints: creating posts (text, up to nine uploaded attachments,
 * replies, group-call posts), timelines (all, following, user, hashtag, call), conversations,
 * hashtag suggestions, likes and likers, deleting and reporting.
 */
package backend;

import backend.Backend.Req;
import backend.Store.Post;
import backend.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Store.now;

final class Posts {
    private static final Pattern HASHTAG = Pattern.compile("[#＃]([\\p{L}\\p{N}_ー]+)");
    private final Backend b;
    private final Store s;

    Posts(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    void routes() {
        b.route("POST", "v3/posts/new", r -> {
            User me = r.me();
            s.checkSigned(r);
            List<String> files = new ArrayList<>();
            for (int i = 1; i <= 9; i++) files.add(r.s(i == 1 ? "attachment_filename" : "attachment_" + i + "_filename"));
            return s.postJson(create(me, r.s("text"), r.ol("in_reply_to"), r.s("post_type"), files), me, true);
        });
        b.route("POST", "v1/posts/new", r -> {
            User me = r.me();
            return s.postJson(create(me, r.s("text"), r.ol("in_reply_to"), null, List.of()), me, true);
        });
        b.route("POST", "v2/posts/new_conference_call", r -> {
            User me = r.me();
            s.checkSigned(r);
            String type = r.need("call_type");
            if (!type.equals("vdo") && !type.equals("voice")) throw bad("call_type must be vdo or voice");
            Store.Call c = Calls.newCall(s, me, type);
            Post p = create(me, r.s("text") == null ? "" : r.s("text"), null, "call", List.of());
            p.callId = c.id;
            c.postId = p.id;
            return obj("conference_call", s.callJson(c, me));
        });
        b.route("POST", "v1/posts/recommended_tag", this::tags);
        for (String v : new String[]{"v1", "v2"}) {
            b.route("GET", v + "/posts/timeline", r -> timeline(r, r.optMe(), p -> true, 20));
            b.route("GET", v + "/posts/user_timeline", this::userTimeline);
        }
        b.route("GET", "v2/posts/following_timeline", r -> {
            User me = r.me();
            return timeline(r, me, p -> p.userId == me.id || s.follows(me.id, p.userId), 20);
        });
        b.route("GET", "v2/posts/call_timeline", r -> timeline(r, r.optMe(), this::activeCall, number(r)));
        b.route("GET", "v2/posts/call_followers_timeline", r -> {
            User me = r.me();
            return timeline(r, me, p -> activeCall(p) && s.follows(me.id, p.userId), number(r));
        });
        b.route("GET", "v2/posts/tags/{tag}", r -> {
            String tag = r.vars.get("tag").replaceFirst("^[#＃]", "").toLowerCase(Locale.ROOT);
            return timeline(r, r.optMe(), p -> hashtags(p.text).contains(tag), number(r));
        });
        b.route("GET", "v1/posts/{id}", r -> {
            User me = r.optMe();
            Post p = s.post(r.var("id"));
            if (!readable(me, p)) throw err(403, -13, "private user");
            return obj("post", s.postJson(p, me, true));
        });
        b.route("POST", "v1/posts/{id}/destroy", r -> {
            User me = r.me();
            Post p = s.post(r.var("id"));
            if (p.userId != me.id) throw err(403, 403, "not your post");
            s.posts.remove(p.id);
            if (p.callId != null) Calls.end(s, s.calls.get(p.callId));
            return null;
        });
        b.route("GET", "v1/conversations/{id}", r -> {
            User me = r.optMe();
            long root = r.var("id");
            List<Post> list = new ArrayList<>();
            for (Post p : s.posts.values()) {
                if ((p.id == root || (p.rootId != null && p.rootId == root)) && readable(me, p)) list.add(0, p);
            }
            return postsJson(Store.page(list, (int) r.l("page"), 20), me);
        });
        b.route("GET", "v1/posts/{id}/likers", this::likers);
        b.route("POST", "v2/posts/like", r -> {
            User me = r.me();
            for (long id : r.longs("post_ids[]")) {
                Post p = s.posts.get(id);
                if (p == null || p.likes.containsValue(me.id) || !readable(me, p)) continue;
                p.likes.put(s.next(), me.id);
                s.activity(p.userId, me, "like", null, p.id);
                s.push(p.userId, "like", "like", me, p.text, "post_id", p.id);
            }
            return null;
        });
        b.route("POST", "v3/posts/{post_id}/report", r -> {
            Post p = s.post(r.var("post_id"));
            Users.report(s, r, r.me(), p.userId, p.id);
            p.reportedCount++;
            return null;
        });
    }

    static List<String> hashtags(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) out.add(m.group(1).toLowerCase(Locale.ROOT));
        return out;
    }

    /** Creates a post: text or at least one attachment; a reply joins its parent's conversation. */
    Post create(User me, String text, Long replyTo, String type, List<String> files) {
        text = text == null ? "" : text.trim();
        boolean anyFile = files.stream().anyMatch(f -> f != null);
        if (text.isEmpty() && !anyFile && !"call".equals(type)) throw bad("a post needs text or an image");
        Post parent = replyTo == null ? null : s.post(replyTo);
        if (parent != null && s.blocked(me.id, parent.userId)) throw err(403, -12, "user blocked");
        Post p = new Post();
        p.id = s.next();
        p.userId = me.id;
        p.text = text;
        p.type = type != null ? type : anyFile ? "image" : null;
        p.createdAt = now();
        for (int i = 0; i < files.size() && i < 9; i++) p.files[i] = files.get(i);
        if (parent != null) {
            if (parent.rootId == null) parent.rootId = parent.id;
            p.inReplyTo = parent.id;
            p.rootId = parent.rootId;
            s.activity(parent.userId, me, "reply", p.id, parent.id);
            s.push(parent.userId, "reply", "reply", me, text, "post_id", p.id);
        }
        s.posts.put(p.id, p);
        return p;
    }

    private boolean activeCall(Post p) {
        Store.Call c = p.callId == null ? null : s.calls.get(p.callId);
        return c != null && c.active;
    }

    private static int number(Req r) {
        Integer n = r.oi("number");
        return n == null ? 20 : n;
    }

    /** A private user's posts are read by the user and their followers only; blocks hide both ways. */
    private boolean readable(User me, Post p) {
        User author = s.users.get(p.userId);
        if (author == null || !s.visible(me, p.userId)) return false;
        return !author.isPrivate || (me != null && (me.id == author.id || s.follows(me.id, author.id)));
    }

    /** Newest first, older than from_post_id when given. */
    private Object timeline(Req r, User me, Predicate<Post> keep, int size) {
        Long from = r.ol("from_post_id");
        List<Post> all = new ArrayList<>(s.posts.values());
        List<Post> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
            Post p = all.get(i);
            if ((from == null || p.id < from) && readable(me, p) && keep.test(p)) out.add(p);
        }
        return postsJson(out, me);
    }

    private Object userTimeline(Req r) {
        User me = r.optMe();
        User u = s.user(r.l("user_id"));
        if (me != null && s.blocked(me.id, u.id)) throw err(403, -12, "user blocked");
        if (u.isPrivate && (me == null || (me.id != u.id && !s.follows(me.id, u.id)))) throw err(403, -13, "private user");
        return timeline(r, me, p -> p.userId == u.id, 20);
    }

    private Object postsJson(List<Post> list, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : list) out.add(s.postJson(p, me, true));
        return obj("posts", out);
    }

    private Object tags(Req r) {
        String q = r.s("tag") == null ? "" : r.s("tag").replaceFirst("^[#＃]", "").toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new HashMap<>();
        for (Post p : s.posts.values()) {
            for (String t : hashtags(p.text)) if (t.startsWith(q)) counts.merge(t, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((x, y) -> y.getValue() - x.getValue() != 0 ? y.getValue() - x.getValue() : x.getKey().compareTo(y.getKey()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Store.page(sorted, 0, 10)) out.add(obj("tag", e.getKey(), "count", e.getValue()));
        return obj("tags", out);
    }

    private Object likers(Req r) {
        User me = r.optMe();
        Post p = s.post(r.var("id"));
        Long from = r.ol("from_id");
        List<Long> ids = new ArrayList<>(p.likes.keySet());
        List<User> users = new ArrayList<>();
        Long last = null;
        for (int i = ids.size() - 1; i >= 0 && users.size() < 20; i--) {
            long likeId = ids.get(i);
            User u = s.users.get(p.likes.get(likeId));
            if ((from != null && likeId >= from) || u == null || !s.visible(me, u.id)) continue;
            users.add(u);
            last = likeId;
        }
        return obj("last_id", last, "users", s.usersJson(users, me));
    }
}

/*
 * stubs/server: the backend's service endpoints: the app config and ban words (ConfigApi), presigned
 * upload URLs and their PUT targets plus the uploaded files, the reCAPTCHA check and phone-check
 * requests (CommonApi), and the identity service (UserIdentityApi: identity users, phone
 * verification by SMS/call code, ID-card submission) with its review.
 */
package backend;

import backend.Backend.Req;
import backend.Store.Identity;
import backend.Store.IdVerification;
import backend.Store.PhoneVerification;
import backend.Store.User;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static backend.Backend.bad;
import static backend.Backend.err;
import static backend.Backend.obj;
import static backend.Store.now;

final class Services {
    private final Backend b;
    private final Store s;

    Services(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    void routes() {
        b.route("GET", "api/apps/{app}", r -> obj("app", obj("settings", s.config)));
        b.route("GET", "api/banned_words", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < s.banWords.size(); i++) out.add(obj("id", i + 1L, "word", s.banWords.get(i)));
            return obj("ban_words", out);
        });
        b.route("GET", "v1/buckets/presigned_urls", r -> {
            r.optMe(); // asked before sign-in too: createUser uploads the icon first
            List<Map<String, Object>> out = new ArrayList<>();
            for (String name : r.all("file_names[]")) {
                if (name.isEmpty() || name.startsWith("/") || name.contains("..")) throw bad("bad file name " + name);
                String key = UUID.randomUUID().toString();
                s.uploadKeys.put(name, key);
                out.add(obj("filename", name, "url", s.baseUrl + "uploads/" + name + "?key=" + key));
            }
            return obj("presigned_urls", out);
        });
        b.route("PUT", "uploads/{path}", r -> {
            String name = r.vars.get("path");
            String key = r.query.getOrDefault("key", List.of("")).get(0);
            if (!key.equals(s.uploadKeys.get(name))) throw err(403, 403, "upload URL is not valid");
            s.uploadKeys.remove(name);
            s.files.put(name, r.body);
            return null;
        });
        b.route("GET", "files/{path}", r -> {
            byte[] f = s.files.get(r.vars.get("path"));
            if (f == null) throw err(404, 404, "file not found");
            return f;
        });
        // The pages the app opens in its web screen: terms of use, privacy policy, transaction act, FAQ.
        for (String page : List.of("terms", "privacy", "transaction_act", "faq")) {
            b.route("GET", page, r -> new Backend.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page
                    + "</title></head><body><h1>" + page + "</h1></body></html>"));
        }
        b.route("POST", "v1/users/verify_captcha", r -> {
            r.meAllowBanned();
            // This stub rejects every captcha check with error -30 after the sign-in check and
            // never reads a token, whereas a real reCAPTCHA check verifies the submitted token and
            // can pass.
            throw err(400, -30, "the captcha could not be verified: the verification service can't be reached");
        });
        b.route("GET", "v1/users/phone_verification_requests",
                r -> obj("phone_verification_request", s.checkJson(r.me().phoneRequest)));
        b.route("POST", "v2/users/refresh_phone_verification", r -> {
            User me = r.me();
            s.checkSigned(r);
            if (!s.identities.containsKey(r.need("auuid"))) throw err(404, 404, "identity not found");
            PhoneVerification v = s.latestPhone(me.uuid);
            if (v != null && v.status.equals("success")) phoneVerified(s, me, v.number);
            return null;
        });
        identityRoutes();
    }

    private void identityRoutes() {
        b.route("POST", "apis/v1/users", r -> {
            String auuid = Users.str(r.json(), "auuid");
            if (auuid == null) throw bad("auuid is required");
            return identityJson(identity(auuid, Users.str(r.json(), "device")));
        });
        b.route("GET", "apis/v1/users/{auuid}", r -> {
            Identity i = s.identities.get(r.vars.get("auuid"));
            if (i == null) throw err(404, 404, "identity not found");
            return identityJson(i);
        });
        b.route("GET", "apis/v1/apps/{app}/phone_verifications/sms", r -> sendCode(r, "sms"));
        b.route("GET", "apis/v1/apps/{app}/phone_verifications/call", r -> sendCode(r, "call"));
        b.route("POST", "apis/v1/apps/{app}/phone_verifications/submit", r -> {
            PhoneVerification v = pending(r.need("uuid"));
            if (v.code == null) throw bad("no code was sent");
            if (v.attempts >= 5) throw err(400, -355, "too many wrong codes");
            if (!v.code.equals(r.need("code"))) {
                v.attempts++;
                throw err(400, -332, "wrong verification code");
            }
            if (now() - v.codeAt > 600) throw err(400, -333, "verification code expired");
            v.status = "success";
            identity(v.auuid, null).mobileNumber = v.number;
            for (User u : s.users.values()) if (u.uuid.equals(v.uuid)) phoneVerified(s, u, v.number);
            return null;
        });
        b.route("POST", "apis/v1/apps/{app}/users/{auuid}/phone_verifications", r -> {
            String number = r.need("phone_verification[mobile_number]").replaceAll("[\\s-]", "");
            if (!number.matches("\\+?\\d{8,15}")) throw bad("invalid phone number");
            PhoneVerification v = new PhoneVerification();
            v.id = s.next();
            v.auuid = identity(r.vars.get("auuid"), null).auuid;
            v.uuid = r.need("phone_verification[uuid]");
            v.number = number;
            s.phoneVerifications.add(v);
            for (User u : s.users.values()) {
                if (!u.uuid.equals(v.uuid)) continue;
                if (u.phoneRequest == null) u.phoneRequest = s.newCheck(u, "phone_number", false);
                u.phoneRequest.status = "pending";
                u.phoneRequest.updatedAt = now();
            }
            return phoneJson(v);
        });
        b.route("GET", "apis/v1/apps/{app}/users/{auuid}/phone_verifications/{verification}", r -> {
            for (PhoneVerification v : s.phoneVerifications) if (matches(r, v.id, v.auuid)) return phoneJson(v);
            throw err(404, 404, "phone verification not found");
        });
        b.route("POST", "apis/v1/apps/{app}/users/{auuid}/id_verifications", r -> {
            IdVerification v = new IdVerification();
            v.id = s.next();
            v.auuid = identity(r.vars.get("auuid"), null).auuid;
            v.uuid = r.need("id_verification[uuid]");
            v.cardType = r.need("id_verification[card_type]");
            v.birthDate = r.need("id_verification[birth_date]");
            v.schoolType = r.s("id_verification[school_type]");
            v.publishDate = r.s("id_verification[publish_date]");
            try {
                LocalDate.parse(v.birthDate);
            } catch (Exception e) {
                throw bad("birth_date must be yyyy-MM-dd");
            }
            byte[] image = r.file("id_verification[card_image]");
            if (image == null) throw bad("card_image is required");
            v.image = "id_card/" + v.id + ".jpg";
            s.files.put(v.image, image);
            v.createdAt = now();
            s.idVerifications.add(v);
            return idJson(v);
        });
        b.route("GET", "apis/v1/apps/{app}/users/{auuid}/id_verifications/{verification}", r -> {
            for (IdVerification v : s.idVerifications) if (matches(r, v.id, v.auuid)) return idJson(v);
            throw err(404, 404, "ID verification not found");
        });
    }

    private static boolean matches(Req r, long id, String auuid) {
        return String.valueOf(id).equals(r.vars.get("verification")) && auuid.equals(r.vars.get("auuid"));
    }

    private static Object phoneJson(PhoneVerification v) {
        return obj("data", obj("id", String.valueOf(v.id), "type", "phone_verifications",
                "attributes", obj("status", v.status, "mobile_number", v.number, "uuid", v.uuid)));
    }

    private static Object idJson(IdVerification v) {
        return obj("data", obj("id", String.valueOf(v.id), "type", "id_verifications",
                "attributes", obj("status", v.status, "card_type", v.cardType, "birth_date", v.birthDate, "uuid", v.uuid)));
    }

    private Identity identity(String auuid, String device) {
        return s.identities.computeIfAbsent(auuid, k -> {
            Identity i = new Identity();
            i.id = s.next();
            i.auuid = k;
            i.device = device == null ? "android" : device;
            i.createdAt = now();
            return i;
        });
    }

    private Object identityJson(Identity i) {
        return obj("data", obj("id", String.valueOf(i.id), "type", "users", "attributes", obj("auuid", i.auuid,
                "device", i.device, "mobile_number", i.mobileNumber, "birth_date", i.birthDate, "created_at", i.createdAt)));
    }

    private PhoneVerification pending(String uuid) {
        PhoneVerification v = s.latestPhone(uuid);
        if (v == null || !v.status.equals("pending")) throw bad("no phone number is waiting for verification");
        return v;
    }

    /** "Sends" a 4-digit code by SMS or call (kept on the verification; Backend.phoneCode reads it). */
    private Object sendCode(Req r, String channel) {
        PhoneVerification v = pending(r.need("uuid"));
        if (v.codesSent >= 5) throw err(400, -356, "too many codes requested");
        v.code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        v.codeAt = now();
        v.channel = channel;
        v.codesSent++;
        v.attempts = 0;
        return null;
    }

    static void phoneVerified(Store s, User u, String number) {
        u.mobileNumber = number;
        if (u.phoneRequest == null) u.phoneRequest = s.newCheck(u, "phone_number", false);
        u.phoneRequest.status = "success";
        u.phoneRequest.updatedAt = now();
    }

    private static IdVerification latestId(Store s, User u) {
        IdVerification last = null;
        for (IdVerification v : s.idVerifications) if (v.uuid.equals(u.uuid)) last = v;
        return last;
    }

    /** The identity service's review of the user's latest ID card; the app server learns it at once. */
    static void review(Store s, User u, boolean approve) {
        IdVerification v = latestId(s, u);
        if (v == null) throw bad("no ID card was submitted");
        v.status = approve ? "success" : "failed";
        Identity i = s.identities.get(v.auuid);
        if (approve && i != null) i.birthDate = v.birthDate;
        syncIdCheck(s, u);
        s.activity(u.id, u, approve ? "id_check_success" : "id_check_failed", null, null);
    }

    /** Copies the identity service's result for the user's latest ID card into the app server. */
    static void syncIdCheck(Store s, User u) {
        IdVerification v = latestId(s, u);
        if (v == null || v.status.equals("checking")) return;
        if (u.idRequest == null) u.idRequest = s.newCheck(u, "id_card", false);
        u.idRequest.status = v.status;
        u.idRequest.updatedAt = now();
        if (v.status.equals("success")) {
            u.birthDate = v.birthDate;
            u.idVerified = true;
            u.age = Period.between(LocalDate.parse(v.birthDate), LocalDate.now()).getYears();
        }
    }

    /** A silent 8 kHz WAV of the given seconds for each BGM track (no track audio comes with this server). */
    static byte[] silentWav(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer w = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) w.put((byte) 128);
        return w.array();
    }
}

// Stand-in for the passport (sign-in) server: SMS code, one-key (carrier token) and WeChat login, phone binding and risk verification, hands out a uid and token.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends no SMS: the code it would send is kept, and {@link #sentCode} reads it. A verified code
 * gives a one-time key, and that key signs the phone in, binds it to a third-party account that
 * has none, or verifies the phone of a third-party account held for risk. The app signs the calls
 * it makes after fetching a nonce ({@link #SIGNED}): a wrong or missing signature
 * ({@link StubServers#sign} over the other parameters) is refused. Phone numbers arrive
 * encrypted the way the app's login_encrypt stand-in does it (URL-safe Base64). A carrier
 * token (the one-key SDK stand-in's: URL-safe Base64 of "number:random") is taken once and gives
 * the number and a key for it, which the lightning login takes back as handed out. It also plays WeChat's server: a WeChat code names its WeChat
 * user; the users that data/wechat.json lists with a phone sign in with it, unless flagged for
 * risk (20005), and any other asks for a phone first (20004) and then signs in with the one it bound.
 */
public final class Passport extends StubServers.Handler {
    /** The calls the app signs. */
    private static final Set<String> SIGNED = Set.of("/mobile/sms/v3/send", "/mobile/sms/v2/verify",
            "/mobile/login/quick/v2", "/mobile/login/mobile/bind/v2", "/mobile/login/mobile/validate/v1",
            "/authentication-server/mobile/get/p1/v1", "/mobile/login/lightning/v1");

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(10001);
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> smsKeys = new ConcurrentHashMap<>();
    private final Map<String, Long> uids = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Set<String> carrierTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> oneKeyKeys = new ConcurrentHashMap<>();
    private final Map<String, String> weChatKeys = new ConcurrentHashMap<>();
    /** bizKey → {platform, phone of the third-party account, "" when it has none}. */
    private final Map<String, String[]> bizKeys = new ConcurrentHashMap<>();
    private final Map<Long, List<String>> bound = new ConcurrentHashMap<>();
    /** WeChat users waiting for a phone, by their bind key; and the phones they bound. */
    private final Map<String, String> weChatBinding = new ConcurrentHashMap<>();
    private final Map<String, String> weChatPhones = new ConcurrentHashMap<>();

    /** The last verify code sent to this phone number, or null. */
    public String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** Whether this token was handed out to this uid and not logged out since. */
    public boolean isSignedIn(long uid, String token) {
        Long owner = token == null ? null : tokens.get(token);
        return owner != null && owner == uid;
    }

    /**
     * The key a third-party login answers with when its account has no phone yet (phone null: bind
     * one, ret 20004) or its phone must be verified first (ret 20005).
     */
    public String thirdPartyKey(String platform, String phone) {
        String key = UUID.randomUUID().toString();
        bizKeys.put(key, new String[]{platform, phone == null ? "" : phone});
        return key;
    }

    /** The phone number the uid signed in with. */
    String phoneOf(long uid) {
        return uids.entrySet().stream().filter(e -> e.getValue() == uid).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    @Override
    void serve(StubServers.Call call) throws Exception {
        String path = call.path;
        String mobile = call.param("mobile") != null ? call.param("mobile") : call.param("encryptedMobile");
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        if (SIGNED.contains(path) && !signed(call)) {
            call.ret(200, 1010, "signature refused");
            return;
        } else if (path.startsWith("/mobile/nonce/") || path.startsWith("/authentication-server/nonce/")) {
            answer.addProperty("nonce", UUID.randomUUID().toString());
        } else if (path.equals("/mobile/sms/v3/send")) {
            if (mobile == null || mobile.isEmpty()) {
                call.ret(200, 1001, "mobile missing");
                return;
            }
            codes.put(decrypt(mobile), String.format("%06d", random.nextInt(1000000)));
            answer.addProperty("msg", "sent");
        } else if (path.equals("/mobile/sms/v2/verify")) {
            String phone = decrypt(mobile);
            String code = call.param("code");
            if (phone == null || code == null || !code.equals(codes.get(phone))) {
                call.ret(200, 31007, "wrong verify code");
                return;
            }
            codes.remove(phone);
            String key = UUID.randomUUID().toString();
            smsKeys.put(key, phone);
            answer.addProperty("bizKey", key);
        } else if (path.equals("/mobile/login/quick/v2")) {
            String phone = verifiedPhone(call, mobile);
            if (phone == null) {
                call.ret(200, 1003, "verify the code first");
                return;
            }
            signIn(phone, answer);
        } else if (path.equals("/authentication-server/mobile/get/p1/v1")) {
            String token = call.param("token");
            String[] carrier = token == null ? new String[0]
                    : new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split(":");
            if (carrier.length != 2 || !carrierTokens.add(token)) {
                call.ret(200, 1004, "carrier token refused");
                return;
            }
            String key = UUID.randomUUID().toString();
            oneKeyKeys.put(key, carrier[0]);
            answer.addProperty("mobile", carrier[0]);
            answer.addProperty("key", key);
        } else if (path.equals("/mobile/login/lightning/v1")) {
            String key = call.param("key");
            String phone = key == null ? null : oneKeyKeys.remove(key);
            if (phone == null || !phone.equals(mobile)) {
                call.ret(200, 1003, "verify the number first");
                return;
            }
            signIn(phone, answer);
        } else if (path.matches("/thirdparty-mobile/v1/auth/\\d+/accessByCode")) {
            String code = call.param("code");
            if (code == null || code.isEmpty()) {
                call.ret(200, 1005, "code missing");
                return;
            }
            String key = UUID.randomUUID().toString();
            weChatKeys.put(key, code);
            answer.addProperty("code", 0);
            answer.addProperty("key", key);
        } else if (path.equals("/mobile/login/thirdparty/v1")) {
            String key = call.param("key");
            String user = key == null ? null : weChatKeys.remove(key);
            if (user == null) {
                call.ret(200, 1003, "authorize first");
                return;
            }
            JsonObject account = StubServers.readJson("wechat.json").getAsJsonObject().getAsJsonObject(user);
            if (weChatPhones.containsKey(user)) {
                signIn(weChatPhones.get(user), answer);
            } else if (account == null || !account.has("mobile")) {
                String bindKey = thirdPartyKey("weixin", null);
                weChatBinding.put(bindKey, user);
                answer.addProperty("ret", 20004);
                answer.addProperty("bizKey", bindKey);
            } else if (account.has("risk") && account.get("risk").getAsBoolean()) {
                answer.addProperty("ret", 20005);
                answer.addProperty("bizKey", thirdPartyKey("weixin", account.get("mobile").getAsString()));
            } else {
                signIn(account.get("mobile").getAsString(), answer);
            }
        } else if (path.equals("/mobile/login/mobile/bind/v2") || path.equals("/mobile/login/mobile/validate/v1")) {
            // bind: the third-party account without a phone takes this one; validate: this is the account's phone
            String phone = verifiedPhone(call, mobile);
            String[] account = call.param("bizKey") == null ? null : bizKeys.get(call.param("bizKey"));
            boolean binds = path.endsWith("/bind/v2");
            if (phone == null || account == null || !account[1].equals(binds ? "" : phone)) {
                call.ret(200, 1003, phone == null ? "verify the code first" : "no such account to " + (binds ? "bind" : "verify"));
                return;
            }
            bizKeys.remove(call.param("bizKey"));
            String weChatUser = weChatBinding.remove(call.param("bizKey"));
            if (binds && weChatUser != null) {
                weChatPhones.put(weChatUser, phone);
            }
            signIn(phone, answer);
            bound.computeIfAbsent(answer.get("uid").getAsLong(), uid -> new CopyOnWriteArrayList<>()).add(account[0]);
        } else if (path.equals("/mobile/v1/thirdparty/getBindStatus")) {
            String[] cookie = call.cookieToken();
            JsonArray statuses = new JsonArray();
            if (cookie != null && isSignedIn(Long.parseLong(cookie[0]), cookie[1])) {
                for (String platform : bound.getOrDefault(Long.parseLong(cookie[0]), List.of())) {
                    JsonObject status = new JsonObject();
                    status.addProperty("thirdpartyName", platform);
                    statuses.add(status);
                }
            }
            answer.add("bindStatuses", statuses);
        } else if (path.startsWith("/mobile/login/check")) {
            String[] cookie = call.cookieToken();
            answer.addProperty("login", cookie != null && isSignedIn(Long.parseLong(cookie[0]), cookie[1]));
        } else if (path.equals("/mobile/logout")) {
            String[] cookie = call.cookieToken();
            if (cookie != null && isSignedIn(Long.parseLong(cookie[0]), cookie[1])) {
                tokens.remove(cookie[1]);
            }
        } else {
            call.ret(404, 404, "no such path");
            return;
        }
        call.json(200, answer);
    }

    /** The phone that the call's one-time SMS key was given for, when it is the call's mobile (if any). */
    private String verifiedPhone(StubServers.Call call, String mobile) {
        String key = call.param("smsKey");
        String phone = key == null ? null : smsKeys.remove(key);
        return phone == null || (mobile != null && !phone.equals(decrypt(mobile))) ? null : phone;
    }

    /** Signs the phone in (a new uid for a new phone) with a new token, into the answer. */
    private void signIn(String phone, JsonObject answer) {
        long uid = uids.computeIfAbsent(phone, p -> nextUid.getAndIncrement());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        answer.addProperty("uid", uid);
        answer.addProperty("token", token);
        answer.addProperty("mobileMask", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
    }

    /** Whether the signature matches the call's other parameters. */
    private static boolean signed(StubServers.Call call) {
        Map<String, String> params = new HashMap<>(call.params);
        String signature = params.remove("signature");
        return signature != null && signature.equals(StubServers.sign(params));
    }

    /** A phone number as the app's field encryption sent it. */
    private static String decrypt(String field) {
        return field == null ? null : new String(Base64.getUrlDecoder().decode(field), StandardCharsets.UTF_8);
    }
}

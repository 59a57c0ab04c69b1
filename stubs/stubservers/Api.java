// Stand-in for the app's API server (user info, user log, home info, course config and orders, accompany audio lists, H5 offline-package config).
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Users are the passport's signed-in accounts, named by the Cookie's "_token=<uid>&<token>". Answers
 * other than the current user come in the envelope {statusCode, data, error}.
 */
public final class Api extends StubServers.Handler {
    private static final String[] EDITABLE = {"nickname", "userSex", "birthday", "babyHeaderUrl"};
    private final Passport passport;
    private final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    /** The user logs posted by signed-in users, oldest first. */
    public final List<JsonObject> userLogs = new CopyOnWriteArrayList<>();
    /** The course orders of each user, by album ID. */
    private final Map<Long, Map<Long, JsonObject>> orders = new ConcurrentHashMap<>();

    Api(Passport passport) {
        this.passport = passport;
    }

    @Override
    void serve(StubServers.Call call) throws Exception {
        String path = call.path;
        if (path.equals("/xmkp-h5offline-platform/h5Offline/app/config")) {
            call.json(200, envelope(offlineConfig(call.param("appName"), call.origin())));
            return;
        }
        if (path.startsWith("/xmkp-h5offline-platform/package/")) {
            byte[] zip = StubServers.zipFolder("offline/" + path.substring(path.lastIndexOf('/') + 1).replace(".zip", ""));
            if (zip == null) {
                call.send(404, "text/plain", new byte[0]);
            } else {
                call.send(200, "application/zip", zip);
            }
            return;
        }
        if (path.startsWith("/ort/accompany/audio/") && path.endsWith(".wav")) {
            accompanyAudioFile(call, path.substring(path.lastIndexOf('/') + 1).replace(".wav", ""));
            return;
        }
        String[] cookie = call.cookieToken();
        if (cookie == null || !passport.isSignedIn(Long.parseLong(cookie[0]), cookie[1])) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 401);
            error.addProperty("message", "not signed in");
            JsonObject answer = new JsonObject();
            answer.addProperty("statusCode", 401);
            answer.add("error", error);
            call.json(401, answer);
            return;
        }
        long uid = Long.parseLong(cookie[0]);
        JsonObject user = users.computeIfAbsent(uid, id -> {
            JsonObject u = new JsonObject();
            u.addProperty("uid", id);
            u.addProperty("phone", passport.phoneOf(id));
            u.addProperty("isNew", true);
            u.addProperty("learnBooks", 0);
            u.addProperty("learnDays", 0);
            return u;
        });
        if (path.equals("/ort/front/user/current/app")) {
            call.json(200, user);
        } else if (path.equals("/ort/front/user/info") && "POST".equals(call.method)) {
            JsonObject body = call.json();
            synchronized (user) {
                for (String key : EDITABLE) {
                    if (body.has(key)) {
                        user.add(key, body.get(key));
                    }
                }
                user.addProperty("isNew", false);
            }
            call.json(200, envelope(user));
        } else if (path.equals("/ort/front/userlog/log") && "POST".equals(call.method)) {
            JsonObject log = call.json();
            userLogs.add(log);
            call.json(200, envelope(log));
        } else if (path.equals("/ort/home/query/homeInfo")) {
            call.json(200, envelope(homeInfo(call.param("pageNum"), call.param("pageSize"))));
        } else if (path.equals("/ort/accompany/audio/list")) {
            call.json(200, envelope(accompanyAudios(call.param("page"), call.origin())));
        } else if (path.equals("/ort/course/config")) {
            call.json(200, envelope(StubServers.readJson("course.json")));
        } else if (path.equals("/ort/course/trade/order") && "POST".equals(call.method)) {
            call.json(200, envelope(order(uid, call.json())));
        } else if (path.equals("/ort/course/trade/status")) {
            String album = call.param("albumID");
            JsonObject order = album == null ? null : orders.getOrDefault(uid, Map.of()).get(Long.parseLong(album));
            if (order == null) {
                call.ret(404, 404, "no order");
            } else {
                call.json(200, envelope(order));
            }
        } else {
            call.ret(404, 404, "no such path");
        }
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 0);
        answer.add("data", data);
        return answer;
    }

    /** data/home.json, with one page of its courses (pageNum from 1). */
    private static JsonObject homeInfo(String pageNum, String pageSize) throws Exception {
        JsonObject home = StubServers.readJson("home.json").getAsJsonObject();
        JsonObject pages = home.getAsJsonObject("pagableInfoDto");
        JsonArray all = pages.getAsJsonArray("data");
        int size = pageSize == null ? 10 : Math.max(1, Integer.parseInt(pageSize));
        int num = pageNum == null ? 1 : Math.max(1, Integer.parseInt(pageNum));
        JsonArray page = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            page.add(all.get(i));
        }
        pages.add("data", page);
        pages.addProperty("totalCount", all.size());
        pages.addProperty("totalPage", (all.size() + size - 1) / size);
        pages.addProperty("pageSize", size);
        pages.addProperty("pageNum", String.valueOf(num));
        return home;
    }

    /** The packages data/offline.json lists for the app, each with the link and hash of its zip. */
    private static JsonObject offlineConfig(String appName, String origin) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("appName", appName);
        JsonArray packages = new JsonArray();
        JsonElement listed = appName == null ? null : StubServers.readJson("offline.json").getAsJsonObject().get(appName);
        if (listed != null) {
            for (JsonElement element : listed.getAsJsonArray()) {
                JsonObject pkg = element.getAsJsonObject();
                String module = pkg.get("moduleName").getAsString();
                byte[] zip = StubServers.zipFolder("offline/" + module);
                if (zip != null) {
                    pkg.addProperty("url", origin + "/xmkp-h5offline-platform/package/" + module + ".zip");
                    pkg.addProperty("hash", StubServers.md5(zip).substring(0, 8));
                }
                for (JsonElement file : pkg.has("files") ? pkg.getAsJsonArray("files") : new JsonArray()) {
                    java.nio.file.Path local = StubServers.DIR.resolve("data/offline").resolve(module)
                            .resolve(file.getAsJsonObject().get("name").getAsString());
                    if (java.nio.file.Files.isRegularFile(local)) {
                        file.getAsJsonObject().addProperty("md5", StubServers.md5(java.nio.file.Files.readAllBytes(local)));
                    }
                }
                packages.add(pkg);
            }
        }
        answer.add("packages", packages);
        return answer;
    }

    /**
     * Orders the configured course for the user: a free course is granted once ordered, which the
     * status query tells; a paid one is answered with free false and stays unpaid.
     */
    private JsonObject order(long uid, JsonObject body) throws Exception {
        JsonObject course = StubServers.readJson("course.json").getAsJsonObject();
        if (!body.has("albumID") || body.get("albumID").isJsonNull()
                || body.get("albumID").getAsLong() != course.get("albumID").getAsLong()) {
            throw new IllegalArgumentException("no such course");
        }
        boolean free = course.get("free").getAsBoolean();
        Map<Long, JsonObject> mine = orders.computeIfAbsent(uid, id -> new ConcurrentHashMap<>());
        JsonObject order = new JsonObject();
        order.addProperty("albumID", course.get("albumID").getAsLong());
        order.addProperty("free", free);
        order.addProperty("newUserGuideUrl", course.get("newUserGuideUrl").getAsString());
        order.addProperty("orderStatus", free);
        order.addProperty("uid", uid);
        order.addProperty("times", System.currentTimeMillis());
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("orderNo", uid + "-" + course.get("albumID").getAsLong() + "-" + (mine.size() + 1));
        order.add("orderResponseDto", response);
        if (free) {
            mine.put(course.get("albumID").getAsLong(), order);
        }
        return order;
    }

    /**
     * The file of an accompany audio, as the player fetches it (no sign-in): an open audio's is
     * data/tone.wav (made by scripts/make-tone.py); a closed audio's is refused, an unknown one is not found.
     */
    private static void accompanyAudioFile(StubServers.Call call, String id) throws Exception {
        for (Map.Entry<String, JsonElement> level : StubServers.readJson("accompany.json").getAsJsonObject()
                .getAsJsonObject("pages").entrySet()) {
            for (JsonElement element : level.getValue().getAsJsonArray()) {
                JsonObject audio = element.getAsJsonObject();
                if (audio.get("id").getAsString().equals(id)) {
                    if (audio.get("isClose").getAsBoolean()) {
                        call.ret(403, 403, "audio closed");
                    } else {
                        call.send(200, "audio/wav", java.nio.file.Files.readAllBytes(StubServers.DIR.resolve("data/tone.wav")));
                    }
                    return;
                }
            }
        }
        call.ret(404, 404, "no such audio");
    }

    /**
     * The audios of one page of data/accompany.json: "all-L<n>" is a level's list, "latestLearned"
     * the listed audios taken from the levels. A closed audio has no link.
     */
    private static JsonObject accompanyAudios(String page, String origin) throws Exception {
        JsonObject catalogue = StubServers.readJson("accompany.json").getAsJsonObject();
        JsonObject pages = catalogue.getAsJsonObject("pages");
        JsonArray audios = new JsonArray();
        if ("latestLearned".equals(page)) {
            for (JsonElement id : catalogue.getAsJsonArray("latestLearned")) {
                for (Map.Entry<String, JsonElement> level : pages.entrySet()) {
                    for (JsonElement audio : level.getValue().getAsJsonArray()) {
                        if (audio.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                            audios.add(audio);
                        }
                    }
                }
            }
        } else if (page != null && pages.has(page)) {
            audios = pages.getAsJsonArray(page);
        }
        for (JsonElement element : audios) {
            JsonObject audio = element.getAsJsonObject();
            if (!audio.get("isClose").getAsBoolean()) {
                audio.addProperty("audioUrl", origin + "/ort/accompany/audio/" + audio.get("id").getAsLong() + ".wav");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.add("audios", audios);
        return answer;
    }
}

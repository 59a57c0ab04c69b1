// Stand-in for the log, trace and statistics collectors, and the server-time host.
package stubservers;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every report posted to it (host, path, body). Also answers the server-time request, the
 * log collector's per-device config (data/logdevices.json) and, as the fallback of both servers,
 * 404 for any other GET.
 */
public final class Collector extends StubServers.Handler {
    /** One posted report. */
    public static final class Report {
        public final String host;
        public final String path;
        public final String body;

        Report(String host, String path, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }
    }

    public final List<Report> reports = new CopyOnWriteArrayList<>();

    @Override
    void serve(StubServers.Call call) throws Exception {
        if (call.path.equals("/config/ts/v1/currTime")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("data", System.currentTimeMillis());
            call.json(200, answer);
        } else if (call.path.equals("/mermaid-data-manager/api-public/deviceConfig")) {
            // the log types (type, subType) this device sends one by one: data/logdevices.json by deviceId, else "*"
            JsonObject devices = StubServers.readJson("logdevices.json").getAsJsonObject();
            String device = call.param("deviceId");
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.add("data", devices.has(String.valueOf(device)) ? devices.get(device) : devices.get("*"));
            call.json(200, answer);
        } else if ("POST".equals(call.method)) {
            String body = call.text();
            reports.add(new Report(call.header("Host"), call.path, body));
            // a log batch is answered with the names of the files it kept, which the uploader then deletes
            List<String> files = new ArrayList<>();
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
            while (name.find()) {
                files.add(name.group(1));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("code", 0);
            answer.addProperty("msg", files.isEmpty() ? "kept" : String.join(",", files));
            answer.addProperty("count", reports.size());
            call.json(200, answer);
        } else {
            call.ret(404, 404, "no such path");
        }
    }
}

// Stand-in for the Cocos hot-update server: the bundle list from a data file, and the bundle zips.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * data/hotupdate.json lists the bundles ({bundleId, bundleName, version}); each bundle's files are
 * under data/bundles/<bundleName>/ and are served as a zip. A bundle the client already holds at
 * that version (its bundleList) is left out of the answer.
 */
public final class HotUpdate extends StubServers.Handler {

    @Override
    void serve(StubServers.Call call) throws Exception {
        if (call.path.startsWith("/dog-portal/check/")) {
            Map<String, String> held = new HashMap<>();
            JsonElement sent = call.json().get("bundleList");
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement b : sent.getAsJsonArray()) {
                    if (b.isJsonObject() && b.getAsJsonObject().has("bundleName") && b.getAsJsonObject().has("version")) {
                        held.put(b.getAsJsonObject().get("bundleName").getAsString(), b.getAsJsonObject().get("version").getAsString());
                    }
                }
            }
            JsonArray data = new JsonArray();
            for (JsonElement element : StubServers.readJson("hotupdate.json").getAsJsonArray()) {
                JsonObject bundle = element.getAsJsonObject();
                String name = bundle.get("bundleName").getAsString();
                String version = bundle.get("version").getAsString();
                if (version.equals(held.get(name))) {
                    continue;
                }
                bundle.addProperty("id", bundle.get("bundleId").getAsString());
                bundle.addProperty("url", call.origin() + "/dog-portal/bundle/" + name + "/" + version + ".zip");
                data.add(bundle);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
            call.json(200, answer);
        } else if (call.path.startsWith("/dog-portal/bundle/")) {
            String[] parts = call.path.split("/");
            byte[] zip = StubServers.zipFolder("bundles/" + parts[parts.length - 2]);
            if (zip == null) {
                call.send(404, "text/plain", new byte[0]);
            } else {
                call.send(200, "application/zip", zip);
            }
        } else {
            call.ret(404, 404, "no such path");
        }
    }
}

// Stand-in for the configuration centre: config groups and AB-test plans from data files, signed answers.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

/**
 * The groups come from data/config.json ({group: {version, items: [{name, value, metaType,
 * metaSubType}]}}) and the plans from data/abtest.json. The body lists the versions the client
 * holds ([{groupName, version}]): a group at the same version is left out, one held at version 0
 * comes whole, and one at another version is told to refresh (the client then asks again from 0).
 * Signatures are {@link StubServers#sign} over the signed part, as the client's parser
 * re-serialises it.
 */
public final class ConfigCentre extends StubServers.Handler {

    @Override
    void serve(StubServers.Call call) throws Exception {
        if (call.path.equals("/football-portal/diff3/batch")) {
            JsonObject groups = StubServers.readJson("config.json").getAsJsonObject();
            JsonObject diff = new JsonObject();
            java.util.Map<String, Integer> held = new java.util.HashMap<>();
            if (call.text().trim().startsWith("[")) {
                for (JsonElement e : com.google.gson.JsonParser.parseString(call.text()).getAsJsonArray()) {
                    held.put(e.getAsJsonObject().get("groupName").getAsString(), e.getAsJsonObject().get("version").getAsInt());
                }
            }
            String names = call.param("groupNames");
            for (String name : names == null ? new String[0] : names.split(",")) {
                JsonObject group = groups.getAsJsonObject(name.trim());
                if (group == null) {
                    continue;
                }
                int version = held.getOrDefault(name.trim(), 0);
                if (version == group.get("version").getAsInt()) {
                    continue;
                }
                JsonArray items = group.getAsJsonArray("items");
                JsonObject data = new JsonObject();
                data.add("version", group.get("version"));
                data.addProperty("itemNum", items.size());
                data.addProperty("refresh", version != 0);
                if (version == 0) {
                    data.add("addItems", items);
                }
                diff.add(name.trim(), data);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("signature", StubServers.sign(Collections.singletonMap("json", diff.toString())));
            answer.add("json", diff);
            call.json(200, answer);
        } else if (call.path.equals("/abtest-portal/diff") || call.path.startsWith("/abtest-portal/sync/")) {
            JsonArray plans = StubServers.readJson("abtest.json").getAsJsonArray();
            long maxId = 0;
            for (JsonElement plan : plans) {
                JsonElement id = plan.getAsJsonObject().get("id");
                maxId = Math.max(maxId, id == null ? 0 : id.getAsLong());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.add("plans", plans);
            answer.addProperty("maxId", maxId);
            answer.addProperty("signature", StubServers.sign(Collections.singletonMap("plans", plans.toString())));
            call.json(200, answer);
        } else {
            call.ret(404, 404, "no such path");
        }
    }
}

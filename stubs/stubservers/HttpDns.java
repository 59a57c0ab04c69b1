// Stand-in for the HTTP-DNS server's init call: every placeholder host of the hosts file, answered with this machine's address.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers /dns-cloud/httpdns/v3/init/{main,player} with the init config DnsCacheManager reads: the
 * hosts of the hosts file as its white list, each with one IDC group whose domain is the address
 * the request came in on. The config's timestamp is the hosts file's time, so it changes with it.
 */
public final class HttpDns extends StubServers.Handler {

    @Override
    void serve(StubServers.Call call) throws Exception {
        if (!call.path.startsWith("/dns-cloud/httpdns/v3/init/")) {
            call.ret(404, 404, "no such path");
            return;
        }
        String address = call.exchange.getLocalAddress().getAddress().getHostAddress();
        Path hosts = StubServers.DIR.resolve("hosts");
        JsonArray whitelist = new JsonArray();
        JsonObject details = new JsonObject();
        for (String line : Files.readAllLines(hosts)) {
            String[] fields = line.trim().split("\\s+");
            if (line.startsWith("#") || fields.length < 2 || "localhost".equals(fields[1])) {
                continue;
            }
            JsonObject idc = new JsonObject();
            idc.addProperty("idcName", "local");
            idc.addProperty("domain", address);
            idc.addProperty("backupDomain", "");
            idc.addProperty("weight", 100);
            JsonArray groups = new JsonArray();
            groups.add(idc);
            JsonObject detail = new JsonObject();
            detail.add("IDC_GROUP", groups);
            detail.addProperty("IPV6", 0);
            detail.addProperty("PROTOCOL", "1");
            whitelist.add(fields[1]);
            details.add(fields[1], detail);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", Files.getLastModifiedTime(hosts).toMillis());
        answer.add("whitelist", whitelist);
        answer.add("domainDetails", details);
        answer.addProperty("idcRules", "");
        call.json(200, answer);
    }
}

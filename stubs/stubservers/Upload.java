// Stand-in for the upload server: upload token, block upload (mkblk), make file (mkfile), and the made files.
package stubservers;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A token allows blocks; each block is kept under a context id; mkfile joins the listed blocks in
 * order into a file of the stated size, kept and served under /files/. The token answer carries the
 * upload strategy of data/upload.json.
 */
public final class Upload extends StubServers.Handler {
    private final AtomicLong nextFileId = new AtomicLong(1);
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    /** The made files by their name under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    void serve(StubServers.Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            call.send(file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        if (path.startsWith("/clamper-token/stat/")) {
            StubServers.COLLECTOR.serve(call);
            return;
        }
        if (path.startsWith("/clamper-token/token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, String.valueOf(call.param("fileName")));
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "ok");
            answer.addProperty("token", token);
            answer.addProperty("uploadDomain", call.header("Host"));
            answer.add("strategy", StubServers.readJson("upload.json").getAsJsonObject().get("strategy"));
            call.json(200, answer);
            return;
        }
        String token = call.header("XimaAuthorization") != null ? call.header("XimaAuthorization") : call.header("Authorization");
        if (token == null || !tokens.containsKey(token)) {
            call.ret(401, 401, "invalid upload token");
            return;
        }
        if (path.startsWith("/clamper-server/mkblk")) {
            String ctx = UUID.randomUUID().toString();
            blocks.put(ctx, call.body);
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("ctx", ctx);
            answer.addProperty("md5", StubServers.md5(call.body));
            answer.addProperty("serverIp", call.exchange.getLocalAddress().getAddress().getHostAddress());
            call.json(200, answer);
        } else if (path.startsWith("/clamper-server/mkfile/")) {
            // .../mkfile[/video]/<size>/ext/<ext>[/]; the body is "ctxList=a,b,c" ("ctxLis=" from the kid client)
            String[] parts = path.split("/");
            int ext = java.util.Arrays.asList(parts).indexOf("ext");
            long size = Long.parseLong(parts[ext - 1]);
            String extension = ext + 1 < parts.length ? parts[ext + 1] : "";
            String list = call.text().substring(call.text().indexOf('=') + 1);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : list.split(",")) {
                byte[] block = blocks.get(ctx.trim());
                if (block == null) {
                    call.ret(200, 4001, "unknown block " + ctx);
                    return;
                }
                file.write(block);
            }
            if (file.size() != size) {
                call.ret(200, 4002, "size " + file.size() + " is not " + size);
                return;
            }
            for (String ctx : list.split(",")) {
                blocks.remove(ctx.trim());
            }
            tokens.remove(token);
            long id = nextFileId.getAndIncrement();
            String name = extension.isEmpty() ? String.valueOf(id) : id + "." + extension;
            files.put(name, file.toByteArray());
            JsonObject processResult = new JsonObject();
            processResult.addProperty("duration", 0);
            JsonObject callbackData = new JsonObject();
            callbackData.addProperty("fileId", id);
            callbackData.add("processResult", processResult);
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "ok");
            answer.addProperty("fileUrl", call.origin() + "/files/" + name);
            answer.add("callbackData", callbackData);
            call.json(200, answer);
        } else {
            call.ret(404, 404, "no such path");
        }
    }
}

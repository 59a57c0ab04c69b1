// Stand-in for the app's servers (API, passport, upload, config centre, Cocos hot update, collectors) on loopback ports 443 and 80.
package stubservers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts one HTTPS server on 127.0.0.1:443 and one plain HTTP server on 127.0.0.1:80, both with the
 * same handlers chosen by path. The placeholder hosts reach them through the hosts file and trust
 * store given as JVM properties (see the README).
 */
public final class StubServers {
    /** Folder of the keystore and the data files; the project root is the working directory. */
    static final Path DIR = Paths.get(System.getProperty("stubservers.dir", "stubs/stubservers"));
    static final char[] PASSWORD = "stubservers".toCharArray();

    public static final Passport PASSPORT = new Passport();
    public static final Api API = new Api(PASSPORT);
    public static final Upload UPLOAD = new Upload();
    public static final ConfigCentre CONFIG = new ConfigCentre();
    public static final HotUpdate HOT_UPDATE = new HotUpdate();
    public static final Collector COLLECTOR = new Collector();
    public static final HttpDns HTTP_DNS = new HttpDns();

    private static HttpServer https;
    private static HttpServer http;

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        // Robolectric loads this class once per sandbox; the copy that holds the ports hands them over.
        // The host's part: Android's default HTTPS host check is OkHttp's; the JVM's own refuses every host.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        Object holder = System.getProperties().get("stubservers.stop");
        if (holder instanceof Runnable) {
            ((Runnable) holder).run();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("stubservers.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https = secure;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            route(server);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.getProperties().put("stubservers.stop", (Runnable) StubServers::stop);
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            https = null;
            http = null;
        }
    }

    private static void route(HttpServer server) {
        server.createContext("/", COLLECTOR);
        server.createContext("/ort/", API);
        server.createContext("/xmkp-h5offline-platform/", API);
        server.createContext("/mobile/", PASSPORT);
        server.createContext("/authentication-server/", PASSPORT);
        server.createContext("/thirdparty-mobile/", PASSPORT);
        server.createContext("/clamper-token/", UPLOAD);
        server.createContext("/clamper-server/", UPLOAD);
        server.createContext("/files/", UPLOAD);
        server.createContext("/football-portal/", CONFIG);
        server.createContext("/abtest-portal/", CONFIG);
        server.createContext("/dog-portal/", HOT_UPDATE);
        server.createContext("/dns-cloud/", HTTP_DNS);
    }

    /** The start command: java -cp <classpath> stubservers.StubServers (from the project root). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    /** The signature the stand-ins put on their answers: MD5 of the sorted key=value pairs joined by '&'. */
    public static String sign(Map<String, String> params) {
        return md5(new TreeMap<>(params).entrySet().stream()
                .filter(e -> e.getValue() != null && !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("data").resolve(name)), StandardCharsets.UTF_8));
    }

    /** A zip of the files under data/<folder>, with fixed entry times so that its hash stays the same. */
    static byte[] zipFolder(String folder) throws IOException {
        Path root = DIR.resolve("data").resolve(folder);
        if (!Files.isDirectory(root)) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** One request as a handler sees it, and its answer. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text());
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                JsonElement json = JsonParser.parseString(text());
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(text()).getAsJsonObject();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        /** scheme://host of this request, for the links an answer hands out. */
        String origin() {
            String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            return scheme + "://" + header("Host");
        }

        /** The first "_token=<uid>&<token>" pair of the Cookie headers, or null. */
        String[] cookieToken() {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("_token=(\\d+)&([^;]+)").matcher(cookie);
                    if (m.find()) {
                        return new String[]{m.group(1), m.group(2)};
                    }
                }
            }
            return null;
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        void json(int status, JsonElement json) throws IOException {
            send(status, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void ret(int status, int ret, String msg) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("ret", ret);
            o.addProperty("msg", msg);
            json(status, o);
        }
    }

    /** Base of the handlers: parses the call and turns a failure into a 500 answer. */
    abstract static class Handler implements HttpHandler {
        @Override
        public final void handle(HttpExchange exchange) throws IOException {
            try {
                Call call = new Call(exchange);
                serve(call);
            } catch (Exception e) {
                byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, msg.length);
                exchange.getResponseBody().write(msg);
            } finally {
                exchange.close();
            }
        }

        abstract void serve(Call call) throws Exception;
    }
}

/*
 * Stand-in for the maker's cloud API and web pages, which cannot be had here. Plain HTTP on
 * 127.0.0.1 (default port 18090):
 *  - POST /api/client (RNCloudConnectionAPITask): x-api-key and {"code":"..."} must be a pair the
 *    module stand-in issued; answers {"clientid","clientpw"} of a new client it remembers;
 *  - POST /api/information/init (RNCloudInfoInitAPITask): {"status":"successfully"} when every
 *    {"clientid","clientpw"} in "ids" is a known client, {"status":"failed"} when not;
 *  - a plain page for /watching (and below it) and
 *    /web/{description,initialize_description,manual,troubleshooting,owner_register}.html.
 * main() starts this and the module stand-in together and runs until killed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudStub {
    private static final Set<String> PAGES = Set.of("description", "initialize_description", "manual",
            "troubleshooting", "owner_register");
    private final ModuleStub module;
    private final int port;
    private final Map<String, String> clients = new ConcurrentHashMap<>(); // clientid -> clientpw
    private HttpServer server;

    public CloudStub(ModuleStub module) { this(module, 18090); }

    public CloudStub(ModuleStub module, int port) {
        this.module = module;
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(ModuleStub.LOOPBACK, port), 0);
        server.createContext("/api/client", x -> {
            if (!x.getRequestMethod().equals("POST")) { send(x, 405, "{}"); return; }
            String apiKey = x.getRequestHeaders().getFirst("x-api-key");
            if (!module.isIssued(field(body(x), "code"), apiKey)) { send(x, 401, "{\"message\":\"unknown code\"}"); return; }
            String id = "client-" + module.hex(6), pw = module.hex(12);
            clients.put(id, pw);
            send(x, 200, "{\"clientid\":\"" + id + "\",\"clientpw\":\"" + pw + "\"}");
        });
        server.createContext("/api/information/init", x -> {
            if (!x.getRequestMethod().equals("POST")) { send(x, 405, "{}"); return; }
            if (!module.isIssuedApiKey(x.getRequestHeaders().getFirst("x-api-key"))) { send(x, 401, "{}"); return; }
            String body = body(x);
            int ids = body.indexOf("\"ids\"");
            if (ids < 0) { send(x, 400, "{\"status\":\"no ids\"}"); return; }
            boolean known = true;
            Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(ids));
            while (m.find()) {
                String id = field(m.group(), "clientid"), pw = field(m.group(), "clientpw");
                known &= id != null && pw != null && pw.equals(clients.get(id));
            }
            send(x, 200, "{\"status\":\"" + (known ? "successfully" : "failed") + "\"}");
        });
        server.createContext("/watching", x -> page(x, "Watching", x.getRequestURI().getPath()));
        server.createContext("/web/", x -> {
            String p = x.getRequestURI().getPath();
            String name = p.substring(5, p.endsWith(".html") ? p.length() - 5 : p.length());
            if (PAGES.contains(name)) page(x, name.replace('_', ' '), p);
            else html(x, 404, ModuleStub.page("Not found", "<p>" + p + "</p>"));
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
    }

    public boolean isClient(String clientId, String clientPw) {
        return clientPw != null && clientPw.equals(clients.get(clientId));
    }

    private static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The string value of "key" in a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static void page(HttpExchange x, String title, String path) throws IOException {
        html(x, 200, ModuleStub.page(title, "<p>Stand-in page for " + path + "</p>"));
    }

    private static void html(HttpExchange x, int status, String html) throws IOException {
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        write(x, status, html);
    }

    private static void send(HttpExchange x, int status, String json) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/json");
        write(x, status, json);
    }

    private static void write(HttpExchange x, int status, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    /** Args: [A|N] [one-time password] for the module stand-in. Runs until killed. */
    public static void main(String[] args) throws Exception {
        ModuleStub module = ModuleStub.start(args);
        CloudStub cloud = new CloudStub(module);
        cloud.start();
        System.out.println("cloud stand-in: http://127.0.0.1:" + cloud.port);
        ModuleStub.runUntilKilled(module);
    }
}

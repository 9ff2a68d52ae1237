/*
 * Stand-in for the unit's Wi-Fi module, which cannot be had here. It speaks the module's side of
 * the app's protocol on loopback only:
 *  - UDP multicast announcement to 224.0.200.1:13333 (byte 1 is 'A' when the unit is registered
 *    for cloud use, 'N' when not), as RNUDPReceiveTask reads it;
 *  - HTTPS (default port 18443, key in module.p12 beside this folder, signed by the CA shipped as
 *    src/main/assets/cacert.crt): POST /cloud/module (RNModuleConnectionTask) and the Wi-Fi
 *    settings page GET /wlan/setting.html (RNInitializeWLANSettingActivity);
 *  - plain HTTP (default port 18080): GET / with "Server: Version x.y" and POST /farm.html
 *    (RNFarmware), and POST /wlan/setting, where the settings form posts (RNWLANSettingTask).
 * Responses are written by hand so that header names go out lowercase as the app looks them up.
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ModuleStub {
    public static final String GROUP = "224.0.200.1";
    public static final int UDP_PORT = 13333;
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private final boolean cloudRegistered;
    private final String oneTimePassword;
    private final int httpsPort, httpPort;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issued = new ConcurrentHashMap<>(); // code -> api-key
    private volatile String version = "1.0";
    private volatile String wlanSsid;
    private Map<String, String> farmStart; // the last update start request
    private boolean farmUploaded;
    private ServerSocket https, http;
    private final List<Thread> acceptors = new ArrayList<>();

    public ModuleStub(boolean cloudRegistered, String oneTimePassword) {
        this(cloudRegistered, oneTimePassword, 18443, 18080);
    }

    public ModuleStub(boolean cloudRegistered, String oneTimePassword, int httpsPort, int httpPort) {
        this.cloudRegistered = cloudRegistered;
        this.oneTimePassword = oneTimePassword;
        this.httpsPort = httpsPort;
        this.httpPort = httpPort;
    }

    public synchronized void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = keyStoreStream()) { ks.load(in, STORE_PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, LOOPBACK);
        http = new ServerSocket(httpPort, 50, LOOPBACK);
        serve(https, true);
        serve(http, false);
    }

    /** Returns once the ports are free: a closed socket stays listening until its accept() returns. */
    public synchronized void stop() {
        for (ServerSocket s : new ServerSocket[] {https, http}) {
            try { if (s != null) s.close(); } catch (IOException ignored) { }
        }
        for (Thread t : acceptors) {
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        acceptors.clear();
    }

    /** Sends one announcement from 127.0.0.1 to the multicast group. */
    public void announce() throws IOException {
        byte[] data = {'M', (byte) (cloudRegistered ? 'A' : 'N')};
        try (MulticastSocket s = new MulticastSocket()) {
            s.setNetworkInterface(NetworkInterface.getByInetAddress(LOOPBACK));
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), UDP_PORT));
        }
    }

    /** True when this module issued that code together with that api-key (the cloud asks). */
    public boolean isIssued(String code, String apiKey) {
        return code != null && apiKey != null && apiKey.equals(issued.get(code));
    }

    public boolean isIssuedApiKey(String apiKey) {
        return apiKey != null && issued.containsValue(apiKey);
    }

    public String wlanSsid() { return wlanSsid; }

    private static InputStream keyStoreStream() throws IOException {
        File f = new File("stubs/server/module.p12");
        if (!f.exists()) f = new File("module.p12");
        return new FileInputStream(f);
    }

    // ---- a minimal HTTP/1.1 server: one request per connection ----

    record Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
        String text() { return new String(body, StandardCharsets.ISO_8859_1); }
    }

    record Response(int status, String contentType, String body, Map<String, String> headers) {
        Response(int status, String contentType, String body) { this(status, contentType, body, Map.of()); }
    }

    private void serve(ServerSocket server, boolean secure) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> handle(s, secure));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) { /* closed */ }
            }
        }, "module-stub-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
        acceptors.add(t);
    }

    private void handle(Socket s, boolean secure) {
        try (s) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = URI.create(line[1]);
            Response r = route(new Request(line[0], uri.getPath(), uri.getRawQuery(), headers, body), secure,
                    s.getLocalAddress().getHostAddress());
            StringBuilder out = new StringBuilder("HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Error") + "\r\n");
            r.headers().forEach((k, v) -> out.append(k).append(": ").append(v).append("\r\n"));
            byte[] b = r.body().getBytes(StandardCharsets.UTF_8);
            out.append("content-type: ").append(r.contentType()).append("\r\ncontent-length: ").append(b.length)
                    .append("\r\nconnection: close\r\n\r\n");
            OutputStream os = s.getOutputStream();
            os.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            os.write(b);
            os.flush();
        } catch (Exception e) { /* broken request or connection: just close */ }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private Response route(Request q, boolean secure, String host) {
        String where = (secure ? "S " : "P ") + q.method() + " " + q.path();
        switch (where) {
            case "S POST /cloud/module": return cloudModule(q);
            case "S GET /wlan/setting.html": return html(200, "Wi-Fi settings",
                    "<form method=\"post\" action=\"http://" + host + ":" + httpPort + "/wlan/setting\">"
                    + "<p>SSID <input type=\"text\" name=\"ssid\"></p>"
                    + "<p>Key <input type=\"password\" name=\"key\"></p>"
                    + "<p><input type=\"submit\" value=\"Set\"></p></form>");
            case "P POST /wlan/setting": return wlanSetting(q);
            case "P GET /": return new Response(200, "text/html; charset=utf-8", page("Module", "<p>Wi-Fi module</p>"),
                    Map.of("Server", "Version " + version));
            case "P POST /farm.html": return farm(q);
            default: return html(404, "Not found", "<p>" + q.path() + "</p>");
        }
    }

    private Response cloudModule(Request q) {
        if (!oneTimePassword.equals(q.headers().get("app-key"))) return html(401, "Refused", "<p>wrong code</p>");
        String code = hex(8), apiKey = hex(16);
        issued.put(code, apiKey);
        String clientId = String.join(":", "module", "stub", hex(3), version, String.valueOf(issued.size()), code);
        Map<String, String> h = new LinkedHashMap<>();
        h.put("clientid", clientId);
        h.put("api-key", apiKey);
        return new Response(200, "text/html; charset=utf-8", page("Connected", "<p>OK</p>"), h);
    }

    private Response wlanSetting(Request q) {
        Map<String, String> f = form(q.query() != null && q.body().length == 0 ? q.query() : q.text());
        if (f.getOrDefault("ssid", "").isEmpty() || f.getOrDefault("key", "").isEmpty())
            return html(400, "Wi-Fi settings", "<p>SSID and key are needed</p>");
        wlanSsid = f.get("ssid");
        return html(200, "Wi-Fi settings", "<p>Saved</p>");
    }

    private synchronized Response farm(Request q) {
        String type = q.headers().getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) { // the firmware file with its crc
            Map<String, byte[]> parts = multipart(q.text(), type.substring(type.indexOf("boundary=") + 9));
            byte[] file = parts.get("\0file");
            String crc = parts.containsKey("crc") ? new String(parts.get("crc"), StandardCharsets.ISO_8859_1) : null;
            farmUploaded = farmStart != null && file != null && crcMatches(crc, file)
                    && crc.equalsIgnoreCase(farmStart.get("crc"))
                    && String.valueOf(file.length).equals(farmStart.get("farm-size"));
            return farmUploaded ? text(200, "OK") : text(400, "NG");
        }
        Map<String, String> f = form(q.text());
        if ("end".equals(f.get("farm-name"))) {
            if (!farmUploaded || !farmStart.get("farm-ver").equals(f.get("farm-ver"))) return text(409, "NG");
            version = f.get("farm-ver");
            farmStart = null;
            farmUploaded = false;
            return text(200, "OK");
        }
        for (String k : new String[] {"farm-name", "farm-ver", "farm-size", "crc"})
            if (f.getOrDefault(k, "").isEmpty()) return text(400, "NG");
        farmStart = f;
        farmUploaded = false;
        return text(200, "OK");
    }

    /** The crc is the CRC-32 of the file, in hex. */
    private static boolean crcMatches(String crc, byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        try { return crc != null && Long.parseLong(crc.trim(), 16) == c.getValue(); }
        catch (NumberFormatException e) { return false; }
    }

    /** Parts by name; a file part is stored under "\0file". Text is ISO-8859-1, so bytes stay as sent. */
    private static Map<String, byte[]> multipart(String body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, i);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] value = part.substring(i + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(head.contains("filename=") ? "\0file" : m.group(1), value);
        }
        return parts;
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static Response html(int status, String title, String body) {
        return new Response(status, "text/html; charset=utf-8", page(title, body));
    }

    private static Response text(int status, String body) {
        return new Response(status, "text/plain; charset=utf-8", body);
    }

    /** Args: [A|N] [one-time password]. */
    static ModuleStub start(String[] args) throws Exception {
        ModuleStub m = new ModuleStub(args.length > 0 && args[0].equals("A"), args.length > 1 ? args[1] : "1234");
        m.start();
        System.out.println("module stand-in: https://127.0.0.1:" + m.httpsPort + ", http://127.0.0.1:" + m.httpPort
                + ", registered=" + m.cloudRegistered + ", one-time password " + m.oneTimePassword);
        return m;
    }

    /** Announces 10 times, 3 s apart, and once more per line on stdin. */
    static void runUntilKilled(ModuleStub m) throws Exception {
        Thread t = new Thread(() -> {
            try { for (int i = 0; i < 10; i++) { m.announce(); Thread.sleep(3000); } }
            catch (Exception e) { System.err.println("announce: " + e); }
        });
        t.setDaemon(true);
        t.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) { m.announce(); System.out.println("announced"); }
        Thread.currentThread().join(); // stdin closed: keep serving until killed
    }
}

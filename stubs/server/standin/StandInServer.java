/*
 * Stand-in server for runs and tests: it is neither the maker's server nor a real hotspot, but plays
 * both over plain HTTP on this machine's loopback address. The app reaches it through the JVM's http
 * proxy setting (http.proxyHost, http.proxyPort); the request's Host picks the part it plays:
 *  - download.vendor.example: the files of its folder under /wifimc/ (the page script auto.js,
 *    help.html, .apk files);
 *  - apps.vendor.example: /wifimc/upgrade answers {"VC","DOWN_URL"} for the .apk in its folder with the
 *    highest version code (read from the .apk's manifest); /wifimc/connected and /wifimc/report store
 *    what they receive in its folder's "received" folder (a report as a .txt of its fields and its file);
 *  - captive.example: the hotspot's portal. /wifimc/captivePortalCheck is redirected to the login page
 *    until a client has logged in (POST /wifimc/login), then answered 204 as open internet, for the
 *    half-hour session or until /wifimc/logout; /wifimc/landing.aspx shows the session's expiry.
 * Run: java stubs/server/standin/StandInServer.java [port] [folder]   (defaults: 8089, stubs/server/files)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

public class StandInServer {
    static final long SESSION_MILLIS = 30 * 60 * 1000L;
    private static final String PORTAL = "http://captive.example/wifimc/";
    /** The android:versionCode attribute's resource id. */
    private static final int VERSION_CODE_ATTR = 0x0101021b;

    private final HttpServer mServer;
    private final File mFolder;
    private final File mReceived;
    private final AtomicInteger mCount = new AtomicInteger();
    private volatile long mSessionExpiry = 0;

    public StandInServer(int port, File folder) throws IOException {
        mFolder = folder;
        mReceived = new File(folder, "received");
        mReceived.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public int start() {
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public File getReceivedFolder() {
        return mReceived;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/files");
        StandInServer server = new StandInServer(port, folder);
        System.out.println("stand-in server on port " + server.start() + ", folder " + folder);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String name = path.startsWith("/wifimc/") ? path.substring("/wifimc/".length()) : "";

        if ("captive.example".equals(host)) {
            portal(ex, name, body);
        } else if ("download.vendor.example".equals(host) && new File(mFolder, name).isFile() && !name.contains("/")) {
            send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".js") ? "application/javascript" : "text/html", Files.readAllBytes(new File(mFolder, name).toPath()));
        } else if ("apps.vendor.example".equals(host) && "upgrade".equals(name)) {
            upgrade(ex);
        } else if ("apps.vendor.example".equals(host) && "connected".equals(name)) {
            File file = new File(mReceived, "connected-" + mCount.incrementAndGet() + ".txt");
            Files.write(file.toPath(), URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8").replace('&', '\n').getBytes(StandardCharsets.UTF_8));
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if ("apps.vendor.example".equals(host) && "report".equals(name)) {
            storeReport(ex.getRequestHeaders().getFirst("Content-Type"), body);
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void portal(HttpExchange ex, String name, byte[] body) throws IOException {
        boolean open = System.currentTimeMillis() < mSessionExpiry;
        if ("login".equals(name) && "POST".equals(ex.getRequestMethod())) {
            String form = URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8");
            if (form.matches("(?s).*mobile=\\d{11}.*")) {
                mSessionExpiry = System.currentTimeMillis() + SESSION_MILLIS;
                redirect(ex, PORTAL + "landing.aspx");
            } else {
                redirect(ex, PORTAL + "login.aspx");
            }
        } else if ("logout".equals(name)) {
            mSessionExpiry = 0;
            redirect(ex, PORTAL + "login.aspx");
        } else if ("login.aspx".equals(name)) {
            send(ex, 200, "text/html", page("<form id=\"login\" method=\"post\" action=\"login\">"
                    + "<input name=\"mobile\"><input name=\"name\"><input type=\"submit\" value=\"Log in\"></form>"
                    + "<p id=\"sms\" data-cmcc=\"10658000\" data-other=\"10658001\" data-content=\"WIFI\">"
                    + "To log in, send WIFI by SMS to 10658000 (other operators: 10658001).</p>"));
        } else if (open && "landing.aspx".equals(name)) {
            String expiry = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(mSessionExpiry));
            send(ex, 200, "text/html", page("<p>You are online until <span id=\"expire\">" + expiry + "</span>.</p>"));
        } else if (open && "captivePortalCheck".equals(name)) {
            send(ex, 204, null, null);
        } else {
            redirect(ex, PORTAL + "login.aspx");
        }
    }

    private void upgrade(HttpExchange ex) throws IOException {
        File newest = null;
        int newestVersion = -1;
        File[] files = mFolder.listFiles((dir, n) -> n.endsWith(".apk"));
        for (int i = 0; files != null && i < files.length; i++) {
            int version = readVersionCode(files[i]);
            if (version > newestVersion) {
                newestVersion = version;
                newest = files[i];
            }
        }
        if (newest == null) {
            send(ex, 404, "text/plain", "no .apk".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json", ("{\"VC\":\"" + newestVersion + "\",\"DOWN_URL\":\"http://download.vendor.example/wifimc/"
                    + newest.getName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The version code in the binary AndroidManifest.xml of an .apk: the manifest element's attribute
     * whose name maps to android:versionCode in the resource map; -1 when there is none.
     */
    static int readVersionCode(File apk) throws IOException {
        byte[] xml;
        try (ZipFile zip = new ZipFile(apk)) {
            xml = readAll(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
        }
        ByteBuffer buf = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        int[] resourceMap = new int[0];
        int pos = buf.getShort(2);
        while (pos + 8 <= xml.length) {
            int type = buf.getShort(pos) & 0xffff;
            int headerSize = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0180) {
                resourceMap = new int[(size - headerSize) / 4];
                for (int i = 0; i < resourceMap.length; i++) {
                    resourceMap[i] = buf.getInt(pos + headerSize + 4 * i);
                }
            } else if (type == 0x0102) {
                int attrStart = pos + headerSize + (buf.getShort(pos + headerSize + 8) & 0xffff);
                int attrSize = buf.getShort(pos + headerSize + 10) & 0xffff;
                int attrCount = buf.getShort(pos + headerSize + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    int attr = attrStart + i * attrSize;
                    int nameIndex = buf.getInt(attr + 4);
                    if (nameIndex >= 0 && nameIndex < resourceMap.length && resourceMap[nameIndex] == VERSION_CODE_ATTR) {
                        return buf.getInt(attr + 16);
                    }
                }
                return -1;
            }
            pos += size;
        }
        return -1;
    }

    /**
     * Stores the fields of a multipart form as report-N.txt and its file as report-N.zip.
     */
    private void storeReport(String contentType, byte[] body) throws IOException {
        int n = mCount.incrementAndGet();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        StringBuilder fields = new StringBuilder();
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String field = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                Files.write(new File(mReceived, "report-" + n + ".zip").toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                fields.append(field).append("=report-").append(n).append(".zip\n");
            } else {
                fields.append(field).append('=').append(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
            }
        }
        Files.write(new File(mReceived, "report-" + n + ".txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String body) {
        return "<html><head><title>Hotspot</title></head><body>" + body + "</body></html>";
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, null, null);
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] data = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

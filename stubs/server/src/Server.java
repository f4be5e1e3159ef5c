// Stand-in server for minicooker (not the real one): HTTPS :443, HTTP :80 and UDP :8888 on 127.0.0.1.
// Usage: java Server <data dir> <PKCS12 key store> <password>
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class Server {
    static File data;
    static final List<String> UDP_LOG = new CopyOnWriteArrayList<>();
    /** a slow network for a test's own call: path, milliseconds before the answer */
    static final Map<String, Long> DELAY = new ConcurrentHashMap<>();
    /** a server in trouble for a test's own call: path, the status and text it answers instead (none given: answers again) */
    static final Map<String, Api.Res> ANSWER = new ConcurrentHashMap<>();

    public static void main(String[] a) throws Exception {
        data = new File(a[0]);
        Users.register(); Recipes.register(); AppInfo.register();
        for (String c : new String[]{"Shop", "Spread", "Messages"}) {
            try { Class.forName(c).getDeclaredMethod("register").invoke(null); } catch (ClassNotFoundException e) { log("no " + c); }
        }
        Api.route("/__test/reset", r -> { reset(); return "1"; });
        Api.route("/__test/udp", r -> JSON.toJSON(UDP_LOG));
        Api.route("/__test/delay", r -> { DELAY.put(r.param("path"), Long.valueOf(r.param("ms"))); return "1"; });
        Api.route("/__test/answer", r -> { if (r.param("status") == null) ANSWER.remove(r.param("path"));
            else ANSWER.put(r.param("path"), status(Integer.valueOf(r.param("status")), r.param("body"))); return "1"; });

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) { ks.load(in, a[2].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", Server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        Thread udp = new Thread(Server::udp, "udp");
        udp.setDaemon(true);
        udp.start();
        log("listening on 127.0.0.1: https 443, http 80, udp 8888");
    }

    /** clears the users (and, through the hooks, what other parts keep about them) */
    static void reset() {
        Api.USERS.clear();
        Api.OWNED.clear();
        Api.nextUserId = 1;
        UDP_LOG.clear();
        DELAY.clear();
        ANSWER.clear();
        for (Runnable h : Api.RESET_HOOKS) h.run();
    }

    static synchronized void log(String s) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
    }

    static void udp() {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8888))) {
            byte[] buf = new byte[65536];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                log("udp " + text);
                UDP_LOG.add(text);
                for (java.util.function.Consumer<String> h : Api.UDP_HANDLERS) {
                    try { h.accept(text); } catch (Exception e) { log("udp handler: " + e); }
                }
            }
        } catch (IOException e) { log("udp stopped: " + e); }
    }

    static void handle(HttpExchange x) throws IOException {
        Api.Req r = new Api.Req();
        Api.Res res;
        try {
            r.method = x.getRequestMethod();
            r.path = x.getRequestURI().getPath().replaceAll("/{2,}", "/");
            r.query = x.getRequestURI().getRawQuery();
            r.host = x.getRequestHeaders().getFirst("Host");
            r.contentType = x.getRequestHeaders().getFirst("Content-Type");
            for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet())
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            r.body = x.getRequestBody().readAllBytes();
            form(r.query, r.params);
            String ct = r.contentType == null ? "" : r.contentType.toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(r.body, StandardCharsets.UTF_8), r.params);
            else if (ct.startsWith("multipart/form-data")) multipart(r, r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            Thread.sleep(DELAY.getOrDefault(r.path, 0L));
            res = ANSWER.containsKey(r.path) ? ANSWER.get(r.path) : reply(route(r).handle(r));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            res = new Api.Res(500, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        log(r.method + " " + r.host + " " + r.path + (r.query == null ? "" : "?" + r.query) + " " + r.params.keySet() + " -> " + res.status + " " + res.body.length + "b");
        x.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
        x.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = x.getResponseBody()) { out.write(res.body); }
    }

    /** exact path, else the longest prefix route ending in "/" (rest in tail) */
    static Api.Handler route(Api.Req r) {
        Api.Handler h = Api.ROUTES.get(r.path);
        r.tail = "";
        if (h != null) return h;
        String best = null;
        for (String p : Api.ROUTES.keySet())
            if (p.endsWith("/") && r.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        if (best == null) return q -> Api.Res.notFound();
        r.tail = r.path.substring(best.length());
        return Api.ROUTES.get(best);
    }

    static Api.Res reply(Object o) {
        if (o instanceof Api.Res) {
            Api.Res r = (Api.Res) o;
            if (r.body == null) r.body = new byte[0];
            if (r.type == null) r.type = "application/octet-stream";
            return r;
        }
        if (o instanceof byte[]) return Api.Res.bytes((byte[]) o, "application/octet-stream");
        if (o instanceof JSON) return new Api.Res(200, "application/json; charset=UTF-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        return new Api.Res(200, "text/plain; charset=UTF-8", (o == null ? "" : o.toString()).getBytes(StandardCharsets.UTF_8));
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static void multipart(Api.Req r, String boundary) {
        byte[] b = r.body, sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(b, sep, start);
            if (next < 0) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head > 0 && head < next) {
                String h = new String(b, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
                String name = h.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (h.toLowerCase().contains("filename=")) {
                    r.files.put(name, content);
                    r.params.putIfAbsent(name, h.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
                } else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers shared by the route classes ----

    static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static File file(String name) { return new File(data, name); }

    static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : java.nio.file.Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.trim());
        return out;
    }

    static Properties props(String name) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file(name)), StandardCharsets.UTF_8)) { p.load(in); }
        return p;
    }

    static Api.Res status(int code, String text) {
        return new Api.Res(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in server for minicooker (not the real one): shared request/response types, routes and user store.
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Api {
    public static class Req {
        public String method, path, query, contentType, host;
        public final Map<String, String> params = new LinkedHashMap<>(); // query + form + multipart text fields
        public final Map<String, byte[]> files = new LinkedHashMap<>();  // multipart file parts by field name
        public byte[] body = new byte[0];                                // raw body (JSON posts)
        public String tail;                                              // path rest after a prefix route ("/x/" + tail)
        public final Map<String, String> headers = new HashMap<>();      // request headers, lower-case names
        public String param(String k) { return params.get(k); }
        public String bodyText() { return new String(body, java.nio.charset.StandardCharsets.UTF_8); }
    }

    public static class Res {
        public int status = 200;
        public String type;
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>(); // extra response headers
        public Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Res bytes(byte[] b, String type) { return new Res(200, type, b); }
        public static Res notFound() { return new Res(404, "text/plain", "not found".getBytes()); }
    }

    /** Returns a String (sent as UTF-8 text), a fastjson JSON value (sent as its JSON text), byte[] or Res. */
    public interface Handler { Object handle(Req r) throws Exception; }

    public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    /** exact path match, or, when path ends with "/", a prefix match with the rest in Req.tail */
    public static void route(String path, Handler h) { ROUTES.put(path, h); }

    public static class User {
        public int id;
        public String username, password, nickname, phone, token;
        public boolean vip;
        public long vipUntil;      // epoch ms
        public int balance;        // fen; starts at 0, changed only by the app's own rules or a test's call
        public String inviteCode, parentName;
        public Integer parentId;
    }

    public static final Map<String, User> USERS = new ConcurrentHashMap<>(); // by username
    public static int nextUserId = 1;

    public static synchronized User newUser(String username, String password, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username; u.password = password; u.phone = phone; u.nickname = username;
        u.token = UUID.randomUUID().toString().replace("-", "");
        USERS.put(username, u);
        return u;
    }

    /** the user whose username and token match, else null */
    public static User auth(Req r) {
        User u = r.param("username") == null ? null : USERS.get(r.param("username"));
        return u != null && u.token != null && u.token.equals(r.param("token")) ? u : null;
    }

    public static User byId(Object id) {
        for (User u : USERS.values()) if (String.valueOf(u.id).equals(String.valueOf(id))) return u;
        return null;
    }

    /** recipe codes each user has bought (filled by Shop when an order is paid; read by the recipe routes) */
    public static final Map<String, Set<String>> OWNED = new ConcurrentHashMap<>();
    public static Set<String> owned(String username) { return OWNED.computeIfAbsent(username, k -> ConcurrentHashMap.newKeySet()); }
    /** whether a recipe code is in the catalog (the recipe routes may set it; Shop refuses orders for unknown codes) */
    public static volatile java.util.function.Predicate<String> recipeExists = code -> true;

    /** handlers for UDP datagrams (the text of each); the UDP listener hands every datagram to each */
    public static final List<java.util.function.Consumer<String>> UDP_HANDLERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** "pay" = permanent VIP (vip), "temp" = VIP until vipUntil, else "normal" */
    public static String vipGroup(User u) {
        return u == null ? "normal" : u.vip ? "pay" : u.vipUntil > System.currentTimeMillis() ? "temp" : "normal";
    }

    /** run by /__test/reset after the user store is cleared */
    public static final List<Runnable> RESET_HOOKS = new java.util.concurrent.CopyOnWriteArrayList<>();
}

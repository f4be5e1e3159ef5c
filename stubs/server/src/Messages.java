// Stand-in server for minicooker (not the real one): site notices, site and shoot messages (read
// reports over UDP), questionnaire papers and their answers. Seeds from data/server2-*.json.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class Messages {
    static final Object LOCK = new Object();
    static final List<JSONObject> NOTICES = new ArrayList<>();   // {id, title, content, createDate, lostDate, buttonText, target}
    static final List<JSONObject> MESSAGES = new ArrayList<>();  // {id, username, title, content, createDate, isRead, shoot}
    static final List<JSONObject> PAPERS = new ArrayList<>();    // {id, title, createDate, subjects:[{id, title, items}]}
    static final List<JSONObject> RESULTS = new ArrayList<>();
    static int seq = 1;

    static void seed() {
        synchronized (LOCK) { NOTICES.clear(); MESSAGES.clear(); PAPERS.clear(); RESULTS.clear(); seq = 1; }
        JSONArray seed = load("server2-notices.json");
        for (int i = 0; seed != null && i < seed.size(); i++) notice(seed.getJSONObject(i));
        seed = load("server2-papers.json");
        for (int i = 0; seed != null && i < seed.size(); i++) paper(seed.getJSONObject(i));
    }

    public static void register() {
        seed();
        Api.RESET_HOOKS.add(Messages::seed);

        Api.route("/app/site/notify", r -> {
            Set<String> known = ids(r.param("notIds"));
            long now = System.currentTimeMillis();
            JSONArray a = new JSONArray();
            synchronized (LOCK) { for (JSONObject n : NOTICES) if (!known.contains(n.getString("id")) && n.getDate("lostDate").getTime() > now) a.add(n); }
            return a;
        });
        // messages of the user not yet on the device; shoot messages not yet read come through shootMessage only
        Api.route("/app/site/message", r -> {
            Set<String> known = ids(r.param("notIds"));
            JSONArray a = new JSONArray();
            synchronized (LOCK) {
                for (JSONObject m : MESSAGES) if (m.getString("username").equals(r.param("username")) && !known.contains(m.getString("id"))
                    && !(m.getBooleanValue("shoot") && m.getIntValue("isRead") == 0)) a.add(view(m));
            }
            return a;
        });
        Api.route("/app/site/shootMessage", r -> {
            JSONArray a = new JSONArray();
            synchronized (LOCK) {
                for (JSONObject m : MESSAGES) if (m.getString("username").equals(r.param("username")) && m.getBooleanValue("shoot") && m.getIntValue("isRead") == 0) a.add(view(m));
            }
            return a;
        });
        Api.UDP_HANDLERS.add(text -> {
            try {
                JSONObject j = JSON.parseObject(text);
                if (j != null && "message_read".equals(j.getString("type")))
                    synchronized (LOCK) { for (JSONObject m : MESSAGES) if (m.getString("id").equals(j.getString("id"))) m.put("isRead", 1); }
            } catch (Exception e) { /* not JSON: e.g. the heartbeat */ }
        });
        // paperId 0 (ShowVipDialog sends none) or unknown: the newest paper
        Api.route("/cooker/testSubject/json", r -> {
            JSONObject p = null;
            synchronized (LOCK) {
                for (JSONObject x : PAPERS) if (x.getString("id").equals(r.param("paperId"))) p = x;
                if (p == null && !PAPERS.isEmpty()) p = PAPERS.get(PAPERS.size() - 1);
            }
            JSONObject j = new JSONObject(true);
            if (p == null) return j.fluentPut("paper", null).fluentPut("subjectList", new JSONArray());
            JSONArray subjects = new JSONArray();
            for (Object o : p.getJSONArray("subjects")) {
                JSONObject s = (JSONObject) o;
                subjects.add(new JSONObject(true).fluentPut("id", s.get("id")).fluentPut("paperId", p.get("id")).fluentPut("title", s.get("title"))
                    .fluentPut("items", String.join(",", s.getJSONArray("items").toJavaList(String.class))));
            }
            return j.fluentPut("paper", new JSONObject(true).fluentPut("id", p.get("id")).fluentPut("title", p.get("title")).fluentPut("createDate", p.get("createDate")))
                .fluentPut("subjectList", subjects);
        });
        Api.route("/cooker/testPaperResult/clientSubmit", Messages::submit);

        // test-only: add a notice, a message (to a username), a paper; read state
        Api.route("/__test/notice", r -> notice(new JSONObject(new LinkedHashMap<>(r.params))));
        Api.route("/__test/message", r -> r.param("username") == null ? "0"
            : add(r.param("username"), r.param("title"), r.param("content"), "1".equals(r.param("shoot"))));
        Api.route("/__test/paper", r -> paper(JSON.parseObject(r.body.length > 0 ? r.bodyText() : r.param("paper"))));
        Api.route("/__test/messages", r -> { synchronized (LOCK) { return JSON.parse(new JSONObject(true).fluentPut("notices", NOTICES)
            .fluentPut("messages", MESSAGES).fluentPut("papers", PAPERS).fluentPut("results", RESULTS).toJSONString()); } });
    }

    static JSONArray load(String name) {
        List<File> dirs = new ArrayList<>(Arrays.asList(new File("data"), new File("stubs/server/data")));
        try { dirs.add(0, (File) Class.forName("Server").getDeclaredField("data").get(null)); } catch (Exception e) { /* no Server: the defaults */ }
        for (File dir : dirs) {
            File f = new File(dir, name);
            try { if (f.isFile()) return JSON.parseArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")); } catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    static Set<String> ids(String csv) {
        Set<String> s = new HashSet<>();
        if (csv != null) for (String x : csv.split(",")) s.add(x.trim());
        return s;
    }

    /** a notice from title, content, buttonText, target and days or seconds (how long it lasts, 365 days if not given) */
    static JSONObject notice(JSONObject in) {
        long now = System.currentTimeMillis();
        int days = in.getInteger("days") == null ? 365 : in.getIntValue("days");
        JSONObject n = new JSONObject(true);
        synchronized (LOCK) {
            n.fluentPut("id", seq++).fluentPut("title", in.getString("title")).fluentPut("content", in.getString("content"))
                .fluentPut("createDate", new Date(now)).fluentPut("lostDate", new Date(now + (in.containsKey("seconds") ? in.getLongValue("seconds") * 1000 : days * Spread.DAY)))
                .fluentPut("buttonText", in.getString("buttonText")).fluentPut("target", in.getString("target"));
            NOTICES.add(n);
        }
        return n;
    }

    /** a message to one user; a shoot message pops up on the home screen until it is read */
    static JSONObject add(String username, String title, String content, boolean shoot) {
        JSONObject m = new JSONObject(true);
        synchronized (LOCK) {
            m.fluentPut("id", seq++).fluentPut("username", username).fluentPut("title", title).fluentPut("content", content)
                .fluentPut("createDate", new Date()).fluentPut("isRead", 0).fluentPut("shoot", shoot);
            MESSAGES.add(m);
        }
        return m;
    }

    static JSONObject view(JSONObject m) {
        JSONObject v = new JSONObject(true).fluentPutAll(m);
        v.remove("shoot");
        return v;
    }

    /** a paper from {title, subjects:[{title, items:[text…]}]} (1 to 7 items each, no commas: the app gets them comma-joined) */
    static Object paper(JSONObject in) {
        JSONArray subjects = in == null ? null : in.getJSONArray("subjects");
        if (subjects == null || subjects.isEmpty()) return "0";
        JSONObject p = new JSONObject(true);
        synchronized (LOCK) {
            JSONArray s = new JSONArray();
            for (int i = 0; i < subjects.size(); i++) {
                JSONArray items = subjects.getJSONObject(i).getJSONArray("items");
                if (items == null || items.isEmpty() || items.size() > 7 || items.toJavaList(String.class).stream().anyMatch(x -> x == null || x.contains(","))) return "0";
                s.add(new JSONObject(true).fluentPut("id", seq++).fluentPut("title", subjects.getJSONObject(i).getString("title")).fluentPut("items", items));
            }
            p.fluentPut("id", seq++).fluentPut("title", in.getString("title")).fluentPut("createDate", new Date()).fluentPut("subjects", s);
            PAPERS.add(p);
        }
        return p;
    }

    /** JSON {paperResult:{username, paperId, qq, answerer, phone}, subjectResultList:[{subjectId, selectItems}]}: "1" when every subject has a valid answer */
    static Object submit(Api.Req r) {
        JSONObject j = JSON.parseObject(r.bodyText());
        JSONObject pr = j == null ? null : j.getJSONObject("paperResult");
        JSONArray answers = j == null ? null : j.getJSONArray("subjectResultList");
        if (pr == null || answers == null || pr.getString("answerer") == null || pr.getString("answerer").trim().isEmpty()) return "0";
        synchronized (LOCK) {
            for (JSONObject p : PAPERS) if (p.getString("id").equals(pr.getString("paperId"))) {
                JSONArray subjects = p.getJSONArray("subjects");
                Map<String, String> chosen = new HashMap<>();
                for (int i = 0; i < answers.size(); i++) {
                    JSONObject a = answers.getJSONObject(i);
                    if (a != null) chosen.put(a.getString("subjectId"), a.getString("selectItems"));
                }
                for (int i = 0; i < subjects.size(); i++) {
                    JSONObject s = subjects.getJSONObject(i);
                    if (!s.getJSONArray("items").contains(chosen.get(s.getString("id")))) return "0";
                }
                RESULTS.add(new JSONObject(true).fluentPut("id", seq++).fluentPut("paperResult", pr).fluentPut("subjectResultList", answers).fluentPut("createDate", new Date()));
                return "1";
            }
        }
        return "0";
    }
}

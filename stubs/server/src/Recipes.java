// Stand-in server for minicooker (not the real one): recipe catalog, downloads, versions, comments, device files.
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

public class Recipes {
    static final JSONArray TYPES = new JSONArray();
    /** full recipe (updateFormula's "bean") by code, plus "defaul" (1 = free), "types" and "peppery" */
    static final Map<String, JSONObject> ALL = new LinkedHashMap<>();
    static final Map<String, Map<String, JSONObject>> COMMENTS = new ConcurrentHashMap<>(); // user -> code -> comment
    static final List<JSONObject> STAY = new CopyOnWriteArrayList<>();

    static void register() throws Exception {
        load();
        Api.route("/api/defaultDownload3", r -> {
            List<JSONObject> free = select(f -> f.getIntValue("defaul") == 1);
            return Server.obj("formulaList", heads(free), "spiceGroups", groups(free), "formulaTypeList", TYPES,
                    "formulaTypeAndFormuleArray", links(ALL.values()), "simpleList", simple(ALL.values()));
        });
        Api.route("/api/syncFormulaCount", r -> String.valueOf(ALL.size()).equals(r.param("formulaCount")) ? "0" : String.valueOf(ALL.size()));
        Api.route("/api/downloadSimpleFormula2", r -> {
            Set<String> not = codes(r.param("notCodes"));
            List<JSONObject> fs = select(f -> !not.contains(f.getString("code")));
            return Server.obj("simpleFormulaList", simple(fs), "formulaTypeList", TYPES, "formulaTypeAndFormuleArray", links(fs));
        });
        Api.route("/app/client/getHaveFormula", r -> {
            Api.User u = Api.auth(r);
            StringJoiner sj = new StringJoiner(",");
            for (JSONObject f : select(f -> f.getIntValue("defaul") == 0 && usable(u, f))) sj.add(f.getString("code"));
            return u == null ? "0" : sj.toString();
        });
        Api.route("/api/client/download3", r -> {
            Api.User u = Api.auth(r);
            Set<String> want = codes(r.param("f_codes"));
            List<JSONObject> fs = select(f -> want.contains(f.getString("code")) && usable(u, f));
            return u == null ? "0" : Server.obj("formulaList", heads(fs), "spiceGroups", groups(fs), "formulaTypeList", TYPES, "formulaTypeAndFormuleArray", links(fs));
        });
        Api.route("/api/syncFormulaType", r -> Server.obj("status", String.valueOf(TYPES.size()).equals(r.param("count")) ? 0 : 1,
                "formulaTypeList", TYPES, "formulaTypeAndFormuleArray", links(ALL.values())));
        Api.route("/api/getFormulaTypeIdsJson", r -> {
            Set<String> want = codes(r.param("codes"));
            return links(select(f -> want.contains(f.getString("code"))));
        });
        Api.route("/cooker/client/updateFormula", r -> {
            JSONObject f = ALL.get(String.valueOf(r.param("f_code"))); // the catalog is keyed by code
            if (f == null) return Server.status(404, "no such recipe");
            if (!usable(Api.auth(r), f)) return "0";
            JSONObject bean = new JSONObject(new LinkedHashMap<>(f));
            bean.remove("types");
            bean.remove("peppery");
            return Server.obj("bean", bean);
        });
        Api.route("/app/client/formulaVersion", r -> {
            JSONObject f = find(r.param("f_id"), null);
            return Api.auth(r) == null || f == null ? "0" : f.getString("version");
        });
        Api.route("/api/stayTimeRecord", r -> {
            if (!ALL.containsKey(String.valueOf(r.param("code")))) return Server.status(404, "no such recipe");
            STAY.add(Server.obj("source", r.param("source"), "code", r.param("code"), "stayTime", r.param("stayTime"), "userId", r.param("userId"),
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return "1";
        });
        Api.route("/api/getPeppery", r -> {
            JSONObject j = new JSONObject(true);
            for (String c : codes(r.param("codes"))) if (ALL.containsKey(c)) j.put(c, ALL.get(c).getIntValue("peppery"));
            return j;
        });
        Api.route("/app/client/comment_submit", r -> {
            Api.User u = Api.auth(r);
            String code = String.valueOf(r.param("formulaCode"));
            if (u == null) return "0";
            if (!ALL.containsKey(code)) return Server.status(404, "no such recipe");
            COMMENTS.computeIfAbsent(u.username, k -> new ConcurrentHashMap<>()).put(code, Server.obj("formulaCode", code, "content", r.param("content"),
                    "level", Integer.valueOf(r.param("level")), "createDate", r.param("createDate"), "lastEditDate", r.param("lastEditDate")));
            return "1";
        });
        Api.route("/app/client/comment_sync", r -> {
            Api.User u = Api.auth(r);
            JSONObject c = u == null ? null : COMMENTS.getOrDefault(u.username, Map.of()).get(String.valueOf(r.param("formulaCode")));
            return c == null ? "0" : Server.obj("bean", c);
        });
        Api.route("/app/client/twbUpdateData", r -> {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (JSONObject f : ALL.values()) files.put(f.getString("code") + ".hex", deviceFile(f));
            return Api.Res.bytes(AppInfo.zip(files, false), "application/zip");
        });
        Api.route("/__test/formulaVersion", r -> {
            JSONObject f = ALL.get(String.valueOf(r.param("code")));
            if (f == null) return Server.status(404, "no such recipe");
            f.put("version", Integer.valueOf(r.param("version")));
            return f.getString("version");
        });
        Api.route("/__test/stayTime", r -> new JSONArray(new ArrayList<>(STAY)));
        Api.RESET_HOOKS.add(() -> { COMMENTS.clear(); STAY.clear(); });
    }

    /** data/types.txt, spiceTypes.txt and recipes.txt (formats in their heads) */
    static void load() throws Exception {
        for (String l : Server.lines("types.txt")) {
            String[] p = l.split("\\|");
            TYPES.add(Server.obj("id", Integer.valueOf(p[0]), "name", p[1], "type", p[2]));
        }
        Map<String, JSONObject> spices = new HashMap<>();
        for (String l : Server.lines("spiceTypes.txt")) {
            String[] p = l.split("\\|");
            spices.put(p[1], Server.obj("id", Integer.valueOf(p[0]), "name", p[1], "unit", p[2], "out", p[3].equals("1")));
        }
        JSONObject f = null;
        int id = 0;
        for (String l : Server.lines("recipes.txt")) {
            String k = l.substring(0, l.indexOf(':')).trim(), v = l.substring(l.indexOf(':') + 1).trim();
            String[] p = v.split("\\s*\\|\\s*");
            if (k.equals("code")) {
                ALL.put(v, f = Server.obj("id", ++id, "code", v, "imageName", v + ".jpg", "version", 1, "spiceGroupList", new JSONArray(),
                        "readyList", new JSONArray(), "placingList", new JSONArray(), "cookingList", new JSONArray()));
            } else if (k.equals("types")) {
                JSONArray ts = new JSONArray();
                for (String t : v.split(",")) ts.add(TYPES.stream().filter(o -> ((JSONObject) o).getString("id").equals(t.trim())).findFirst().orElseThrow());
                f.put("types", ts);
                f.put("formulaTypeList", ts);
            } else if (k.equals("spices")) {
                JSONArray gs = f.getJSONArray("spiceGroupList"), list = new JSONArray();
                int gid = id * 10 + gs.size() + 1;
                String[] nd = v.split("=")[0].split("/");
                for (String s : v.split("=")[1].split(",")) {
                    String[] nv = s.trim().split("\\s+");
                    JSONObject t = Objects.requireNonNull(spices.get(nv[0]), "unknown seasoning " + nv[0]);
                    list.add(Server.obj("id", gid * 100 + list.size() + 1, "groupId", gid, "name", nv[0], "spiceTypeId", t.get("id"),
                            "defaultValue", Integer.valueOf(nv[1]), "spiceType", t));
                }
                gs.add(Server.obj("id", gid, "formulaId", id, "name", nd[0].trim(), "desc", nd.length > 1 ? nd[1].trim() : "", "spiceList", list));
            } else if (k.equals("ready") || k.equals("placing")) {
                JSONArray a = f.getJSONArray(k + "List");
                a.add(Server.obj("formulaId", id, "content", v, "sort", a.size() + 1));
            } else if (k.equals("cooking")) {
                JSONArray a = f.getJSONArray("cookingList");
                a.add(Server.obj("formulaId", id, "content", p[0], "cookingTime", Integer.valueOf(p[1]), "sort", a.size() + 1, "fire", Integer.valueOf(p[2])));
            } else if (k.matches("default|weight|peppery|version")) {
                f.put(k.equals("default") ? "defaul" : k.equals("weight") ? "defaultWeight" : k, Integer.valueOf(v));
            } else f.put(k, v); // name, material, readyTime
        }
        // the first preparation step lists the seasonings added by hand (not dispensed by the cooker)
        for (JSONObject r : ALL.values()) {
            Set<String> out = new LinkedHashSet<>();
            for (Object s : spiceList(r, false)) if (((JSONObject) s).getJSONObject("spiceType").getBooleanValue("out")) out.add(((JSONObject) s).getString("id"));
            JSONArray ready = r.getJSONArray("readyList");
            for (int i = 0; i < ready.size(); i++) ready.getJSONObject(i).put("outSpiceIds", i == 0 ? String.join(",", out) : "");
        }
        Server.log("recipes: " + ALL.size() + " recipes, " + TYPES.size() + " categories, " + spices.size() + " seasonings");
    }

    /** free, or the user is a VIP or bought it */
    static boolean usable(Api.User u, JSONObject f) {
        return f.getIntValue("defaul") == 1 || u != null && (!"normal".equals(Api.vipGroup(u)) || Api.owned(u.username).contains(f.getString("code")));
    }

    static List<Object> spiceList(JSONObject f, boolean firstGroupOnly) {
        List<Object> out = new ArrayList<>();
        for (Object g : f.getJSONArray("spiceGroupList")) if (!firstGroupOnly || out.isEmpty()) out.addAll(((JSONObject) g).getJSONArray("spiceList"));
        return out;
    }

    static List<JSONObject> select(Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : ALL.values()) if (p.test(f)) out.add(f);
        out.sort(Comparator.comparingInt(f -> f.getIntValue("code")));
        return out;
    }

    static JSONObject find(String id, String code) {
        for (JSONObject f : ALL.values()) if (f.getString("id").equals(id)) return f;
        return code == null ? null : ALL.get(code);
    }

    static Set<String> codes(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String c : String.valueOf(s).replace("'", "").split(",")) if (!c.trim().isEmpty()) out.add(c.trim());
        return out;
    }

    static JSONArray heads(List<JSONObject> fs) {
        JSONArray a = new JSONArray();
        for (JSONObject f : fs) {
            JSONObject h = new JSONObject(true);
            for (String k : "id code name material defaultWeight readyTime imageName version defaul".split(" ")) h.put(k, f.get(k));
            a.add(h);
        }
        return a;
    }

    static JSONArray groups(List<JSONObject> fs) {
        JSONArray a = new JSONArray();
        for (JSONObject f : fs) for (Object o : f.getJSONArray("spiceGroupList")) {
            JSONObject g = (JSONObject) o;
            a.add(Server.obj("id", g.get("id"), "formulaId", g.get("formulaId"), "name", g.get("name"), "desc", g.get("desc")));
        }
        return a;
    }

    static JSONArray links(Collection<JSONObject> fs) {
        JSONArray a = new JSONArray();
        for (JSONObject f : fs) for (Object t : f.getJSONArray("types"))
            a.add(Server.obj("formulaCode", f.getString("code"), "formulaTypeId", ((JSONObject) t).get("id")));
        return a;
    }

    static JSONArray simple(Collection<JSONObject> fs) {
        JSONArray a = new JSONArray();
        for (JSONObject f : fs) a.add(Server.obj("id", f.get("id"), "name", f.get("name"), "code", f.get("code")));
        return a;
    }

    /**
     * A recipe as the cooker takes it: FE FE 01 FE, code (2 bytes), version, step count, per cooking step
     * seconds (2 bytes) and fire, per dispensed seasoning of the first group type id and amount (2 bytes),
     * then the reply frame EE 01 EE EE.
     */
    static byte[] deviceFile(JSONObject f) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int code = f.getIntValue("code");
        JSONArray steps = f.getJSONArray("cookingList");
        b.writeBytes(new byte[]{(byte) 0xFE, (byte) 0xFE, 1, (byte) 0xFE, (byte) (code >> 8), (byte) code, f.getByteValue("version"), (byte) steps.size()});
        for (Object o : steps) {
            int t = ((JSONObject) o).getIntValue("cookingTime");
            b.writeBytes(new byte[]{(byte) (t >> 8), (byte) t, ((JSONObject) o).getByteValue("fire")});
        }
        for (Object o : spiceList(f, true)) {
            JSONObject s = (JSONObject) o;
            int v = s.getIntValue("defaultValue");
            if (!s.getJSONObject("spiceType").getBooleanValue("out")) b.writeBytes(new byte[]{s.getByteValue("spiceTypeId"), (byte) (v >> 8), (byte) v});
        }
        b.writeBytes(new byte[]{(byte) 0xEE, 1, (byte) 0xEE, (byte) 0xEE});
        return b.toByteArray();
    }
}

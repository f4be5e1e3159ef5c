// Stand-in server for minicooker (not the real one): app version and update package, images, firmware, pages.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.*;

public class AppInfo {
    static Properties app, imagePath;
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    static final Map<String, Integer> DOWNLOADS = new ConcurrentHashMap<>(); // downloadInfo counts by location

    static void register() throws Exception {
        app = Server.props("app.properties");
        imagePath = Server.props("imagePath.properties");
        Api.route("/api/getAppVersion2", r -> {
            JSONArray errors = new JSONArray();
            for (String v : app.getProperty("errorVersion", "").split(",")) if (!v.trim().isEmpty()) errors.add(Integer.valueOf(v.trim()));
            return Server.obj("version", Integer.valueOf(app.getProperty("version")), "errorVersion", errors);
        });
        Api.route("/service/getAppUpdateInfo", r -> "版本 " + app.getProperty("version") + "\n" + app.getProperty("updateInfo", ""));
        Api.route("/api/downloadNewVersionAppUpdate", AppInfo::apk);
        Api.route("/app/downloadInfo", r -> {
            DOWNLOADS.merge(String.valueOf(r.param("location")), 1, Integer::sum);
            return "1";
        });
        Api.route("/app/imagePathContext/", r -> {
            String name = imagePath.getProperty(r.tail);
            return name == null ? Api.Res.notFound() : name;
        });
        Api.route("/app/webCall", r -> app.getProperty("webCall"));
        for (String p : new String[]{"/imagesDir/", "/app/imagesDir/", "/service/imagesDir/", "/api/imagesDir/"})
            Api.route(p, r -> r.tail.toLowerCase().matches(".+\\.(jpg|jpeg|png|gif)") ? Api.Res.bytes(image(r.tail), "image/png") : Api.Res.notFound());
        Api.route("/files/contact.zip", r -> {
            String info = new String(Files.readAllBytes(Server.file("contact/info.txt").toPath()), StandardCharsets.UTF_8);
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("info.txt", info.getBytes(StandardCharsets.UTF_8));
            for (Object o : JSON.parseArray(info)) files.put(((JSONObject) o).getString("imageName"), image(((JSONObject) o).getString("imageName")));
            return Api.Res.bytes(zip(files, false), "application/zip");
        });
        Api.route("/app/MCUTWB.bin", r -> firmware(Integer.parseInt(app.getProperty("firmwareVersion"))));
        Api.route("/", r -> {
            File f = Server.file("pages/" + r.tail.replaceAll(".*/", ""));
            return r.tail.endsWith(".html") && f.isFile() ? Api.Res.bytes(Files.readAllBytes(f.toPath()), "text/html; charset=UTF-8") : Api.Res.notFound();
        });
        Api.route("/__test/app", r -> {
            for (String k : new String[]{"version", "errorVersion", "updateInfo"}) if (r.param(k) != null) app.setProperty(k, r.param(k));
            return Server.obj("app", app, "downloads", DOWNLOADS);
        });
        Api.RESET_HOOKS.add(() -> {
            DOWNLOADS.clear();
            try { app = Server.props("app.properties"); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** the release package (whole, or from the RANGE "bytes=N-" offset when resuming) */
    static Api.Res apk(Api.Req r) throws Exception {
        String v = app.getProperty("version");
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("release.txt", ("minicooker stand-in release " + v + "\n" + app.getProperty("updateInfo", "")).getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[256 * 1024];
        new Random(Long.parseLong(v)).nextBytes(payload);
        files.put("classes.bin", payload);
        byte[] all = zip(files, true);
        String range = r.headers.get("range");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= all.length) return Server.status(416, "range not satisfiable");
        Api.Res res = new Api.Res(from > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(all, (int) from, all.length));
        if (from > 0) res.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        return res;
    }

    /** cooker MCU firmware image: "MCUTWB", version, payload, CRC32 of what precedes it */
    static byte[] firmware(int version) {
        byte[] b = new byte[7 + 4096 + 4];
        System.arraycopy("MCUTWB".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
        b[6] = (byte) version;
        byte[] payload = new byte[4096];
        new Random(version).nextBytes(payload);
        System.arraycopy(payload, 0, b, 7, payload.length);
        CRC32 crc = new CRC32();
        crc.update(b, 0, b.length - 4);
        long c = crc.getValue();
        for (int i = 0; i < 4; i++) b[b.length - 1 - i] = (byte) (c >> (8 * i));
        return b;
    }

    /** a placeholder picture: one solid colour picked from the name, 150x150 for "_150x150" names */
    static byte[] image(String name) {
        return IMAGES.computeIfAbsent(name, n -> {
            int w = n.contains("_150x150") ? 150 : 480, h = n.contains("_150x150") ? 150 : 320;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new RuntimeException(e); }
            return out.toByteArray();
        });
    }

    static byte[] zip(Map<String, byte[]> files, boolean stored) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                ZipEntry ze = new ZipEntry(e.getKey());
                ze.setTime(0); // the same bytes on every request, so a resumed download joins up
                if (stored) {
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    ze.setMethod(ZipEntry.STORED);
                    ze.setSize(e.getValue().length);
                    ze.setCrc(crc.getValue());
                }
                z.putNextEntry(ze);
                z.write(e.getValue());
            }
        }
        return out.toByteArray();
    }
}

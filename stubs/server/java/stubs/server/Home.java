// Part of the stand-in for the real CRM server, which can't be had here: the main board's home page
// (banners and their images, grid badges, report forms) and the announcements, over the seed's
// "banners", "reportforms" and "announcements" and the records of the store.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubs.server.Records.arr;
import static stubs.server.Records.find;
import static stubs.server.Records.page;
import static stubs.server.Records.str;
import static stubs.server.Records.wrap;

final class Home {

    /** The image widths of the app's banner size codes; without a code the widest is served. */
    private static final Map<String, Integer> BANNER_WIDTHS = Map.of("1", 540, "2", 720, "3", 1080);
    private static final int DEFAULT_WIDTH = 1080;

    /** The record type each object function of the grid lists (as the app's board opens them); other "CA" codes 6. */
    private static final Map<String, String> FUNCTION_TYPES = Map.of("CA330002", "1", "CA210002", "2",
            "CA330200", "3", "CA211010", "4", "CA010008", "5", "CA402000", "7", "CA213000", "8", "CA340020", "9");

    static final String IMAGE_PATH = "/images/banner/";

    private final Records records;
    private final JsonObject seed;
    /** The server's own root (http://127.0.0.1:port), for the banners' image urls. */
    private final Supplier<String> root;

    Home(Records records, Supplier<String> root) {
        this.records = records;
        this.seed = records.seed;
        this.root = root;
    }

    /**
     * getBannerList {bannersize, os, version}: the banners of the org, each {url (its image at the
     * width of the size code), hyperlink}.
     */
    JsonElement bannerList(Store.Call c) {
        Integer width = BANNER_WIDTHS.get(c.param("bannersize"));
        if (width == null) width = DEFAULT_WIDTH;
        String org = Records.org(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!inOrg(b, org)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("url", root.get() + IMAGE_PATH + str(b, "id") + ".png?w=" + width);
            item.addProperty("hyperlink", str(b, "hyperlink"));
            list.add(item);
        }
        return wrap("bannerlist", list);
    }

    /** getBadge {orgid}: per object function of the org's list, the records of its type the user owns there (none: left out). */
    JsonElement badge(Store.Call c) {
        String org = Records.org(c);
        JsonArray badges = new JsonArray();
        JsonObject o = find(arr(seed, "orgs"), org);
        for (JsonElement e : o == null ? new JsonArray() : arr(o, "funlist")) {
            String code = str(e.getAsJsonObject(), "code");
            String type = FUNCTION_TYPES.getOrDefault(code, code.startsWith("CA") ? "6" : null);
            if (type == null) continue;
            int count = 0;
            for (JsonObject r : records.ofType(type)) {
                if (org.equals(str(r, "orgid")) && c.user.usrid.equals(str(r, "owner")) && !r.has("mainid")) count++;
            }
            if (count > 0) {
                JsonObject b = new JsonObject();
                b.addProperty("code", code);
                b.addProperty("count", String.valueOf(count));
                badges.add(b);
            }
        }
        JsonObject list = new JsonObject();
        list.add("badge", badges);
        return wrap("badgelist", list);
    }

    /** getReportForms {version, funinfo}: the report forms of the org, each {id, name}. */
    JsonElement reportForms(Store.Call c) {
        String org = Records.org(c);
        JsonArray forms = new JsonArray();
        for (JsonElement e : arr(seed, "reportforms")) {
            JsonObject f = e.getAsJsonObject();
            if (!inOrg(f, org)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", str(f, "id"));
            item.addProperty("name", str(f, "name"));
            forms.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("reportform", forms);
        return wrap("reportforms", list);
    }

    /**
     * getAnnounceList {condition, startline, count, funinfo}: one page of the org's announcements whose
     * title or introduction holds the condition, newest first, each {id, title, time, hypelink, introduction}.
     * (The app's tree hides these action names; getAnnounceList and getAnnounceDetail are chosen here.)
     */
    JsonElement announceList(Store.Call c) {
        String condition = c.param("condition").trim().toLowerCase(Locale.ROOT);
        String org = Records.org(c);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(seed, "announcements")) {
            JsonObject a = e.getAsJsonObject();
            String text = (str(a, "title") + " " + str(a, "introduction")).toLowerCase(Locale.ROOT);
            if (inOrg(a, org) && text.contains(condition)) hits.add(a);
        }
        hits.sort(Comparator.comparing((JsonObject a) -> str(a, "time")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject a : page(hits, c)) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "title", "time", "hypelink", "introduction"}) item.addProperty(key, str(a, key));
            items.add(item);
        }
        return wrap("announcementVO", items);
    }

    /** getAnnounceDetail {id, funinfo}: the announcement {id, title, time, content}. */
    JsonElement announceDetail(Store.Call c) throws Store.Failure {
        JsonObject a = find(arr(seed, "announcements"), c.param("id"));
        if (a == null || !inOrg(a, Records.org(c))) throw new Store.Failure("公告不存在或已被删除");
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "title", "time", "content"}) item.addProperty(key, str(a, key));
        JsonArray list = new JsonArray();
        list.add(item);
        return wrap("announcementVO", list);
    }

    /** An item without "orgid" belongs to every org. */
    private static boolean inOrg(JsonObject item, String org) {
        return !item.has("orgid") || org.equals(str(item, "orgid"));
    }

    /** GET /images/banner/{id}.png?w={540|720|1080}: the banner's image, a PNG of its colour, w wide and w/3 high. */
    void image(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(IMAGE_PATH.length());
            String query = ex.getRequestURI().getQuery();
            int width = query != null && query.startsWith("w=") ? Integer.parseInt(query.substring(2)) : DEFAULT_WIDTH;
            JsonObject banner = null;
            synchronized (records.store) {
                if (name.endsWith(".png")) banner = find(arr(seed, "banners"), name.substring(0, name.length() - 4));
            }
            if (!"GET".equals(ex.getRequestMethod()) || banner == null || !BANNER_WIDTHS.containsValue(width)) {
                byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            byte[] png = png(width, width / 3, Integer.parseInt(str(banner, "color").substring(1), 16));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}

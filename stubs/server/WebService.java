/*
 * Stand-in for the app's web services (plain JDK, no libraries): the replacement web service for
 * every host in stubs/hosts. Run from the project root: java stubs/server/WebService.java [port]
 * (default 80, bound to 127.0.0.1). Every answer is computed from the request and the data set in
 * stubs/server/data.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {
    static final String IMG = "http://www.resortdata.example/images/";
    static final String DB_URL = "http://www.resortdata.example/app/beltavik/resorts.db";
    static final String REPORT_URL = "http://www.resortconditions.example/view/beltavik/area/report.html";
    static final double DEF_LAT = 47.548489, DEF_LON = -122.154526;
    /** A post's surface is its index in the app's surface_types. */
    static final String[] SURFACES = {"", "Powder", "Packed powder", "Machine groomed", "Hard packed", "Spring snow", "Icy"};
    static final String[] PHOTO_KEYS = {"thumb", "small", "mid", "large", "xlarge", "iphonethumb", "iphonefull"};
    static final Set<String> INTERNAL = Set.of("since_db", "tickets", "trailmap", "recent", "weather", "webcams",
            "photos", "stats", "deals", "posts");
    static final Map<String, String> CONTINENTS = new HashMap<>();
    static {
        for (String s : "US,CA,MX:North America;FR,CH,DE,AT,IT,ES,AD,GB,IE,NL,BE,NO,SE,FI,SI,PL,CZ,SK:Europe;JP,KR,CN:Asia;AU,NZ:Oceania;CL,AR:South America".split(";"))
            for (String cc : s.split(":")[0].split(",")) CONTINENTS.put(cc, s.split(":")[1]);
    }

    static Path data;
    static List<Map<String, Object>> resorts;
    static Map<String, Object> content;
    static final List<Map<String, Object>> storedPosts = new CopyOnWriteArrayList<>();
    static final Set<String> flagged = ConcurrentHashMap.newKeySet();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> pushRegs = new ConcurrentHashMap<>();
    static final AtomicInteger nextPostId = new AtomicInteger(100001);

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        data = findData();
        resorts = (List<Map<String, Object>>) parse(Files.readString(data.resolve("resorts.json")));
        content = (Map<String, Object>) parse(Files.readString(data.resolve("content.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", WebService::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("WebService listening on 127.0.0.1:" + port + ", data " + data);
    }

    static Path findData() {
        List<Path> tries = new ArrayList<>();
        if (System.getProperty("beltavik.data") != null) tries.add(Path.of(System.getProperty("beltavik.data")));
        try {
            tries.add(Path.of(WebService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().resolve("data"));
        } catch (Exception ignored) { }
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) tries.add(d.resolve("stubs/server/data"));
        for (Path p : tries) if (Files.isRegularFile(p.resolve("resorts.json"))) return p;
        throw new IllegalStateException("data set not found; tried " + tries);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** Request parameters: query, form or multipart text parts (repeated names kept), plus multipart files. */
    static class Req {
        final Map<String, List<String>> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        void add(String k, String v) { p.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
        String get(String k) { List<String> l = p.get(k); return l == null ? null : l.get(0); }
        boolean has(String k) { return p.containsKey(k); }
        int num(String k, int def) {
            try { return Integer.parseInt(get(k).trim()); } catch (Exception e) { return def; }
        }
        double dbl(String k, double def) {
            try { return Double.parseDouble(get(k).trim()); } catch (Exception e) { return def; }
        }
    }

    static class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String msg) { super(msg); this.code = code; }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString();        // "//app/..." parses as authority "app": use the raw text
            if (raw.matches("(?i)https?://.*")) {
                int i = raw.indexOf('/', raw.indexOf("//") + 2);
                raw = i < 0 ? "/" : raw.substring(i);
            }
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("^/+", "/");
            Req r = new Req();
            if (q >= 0) parseQuery(raw.substring(q + 1), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "").toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/form-data")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
            else if (ct.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), r);
            route(ex, path, r);
        } catch (HttpError e) {
            send(ex, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void parseQuery(String q, Req r) {
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int e = part.indexOf('=');
            r.add(dec(e < 0 ? part : part.substring(0, e)), e < 0 ? "" : dec(part.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length(), headEnd = s.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) break;
            String head = s.substring(start, headEnd);
            String name = grab(head, "\\bname=\"([^\"]*)\""), file = grab(head, "\\bfilename=\"([^\"]*)\"");
            byte[] part = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null && file != null) r.files.put(name, part);
            else if (name != null) r.add(name, new String(part, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    static String grab(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    // ------------------------------------------------------------------ routing

    static void route(HttpExchange ex, String path, Req r) throws IOException {
        if (path.startsWith("/images/")) {
            String name = path.substring(8);
            byte[] b = uploads.get(name);
            if (b == null && name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(data.resolve("images").resolve(name)))
                b = Files.readAllBytes(data.resolve("images").resolve(name));
            if (b == null) throw new HttpError(404, "no such image");
            send(ex, 200, "image/jpeg", b);
            return;
        }
        if (path.equals("/app/beltavik/resorts.db")) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(data.resolve("resorts.db")));
            return;
        }
        if (path.equals("/api/inbox/messages.json")) { json(ex, m("messages", content.get("inbox"))); return; }
        if (path.equals("/view/beltavik/area/report.html")) {
            send(ex, 200, "text/html; charset=utf-8", report(resort(r.get("areaid")), r.get("metric")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher mm = Pattern.compile("/app/beltavik/(\\w+)\\.html").matcher(path);
        if (!mm.matches()) throw new HttpError(404, "unknown path " + path);
        String name = mm.group(1);
        if (name.equals("trailmap") || name.equals("powderpoints")) {
            send(ex, 200, "text/xml; charset=utf-8", xmlAreas(name, r).getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(ex, api(name, r));
    }

    static void json(HttpExchange ex, Object o) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static Object api(String name, Req r) throws IOException {
        int offset = Math.max(0, r.num("offset", 0)), n = r.num("numRequired", 1000);
        switch (name) {
            case "areasjson": {
                List<Object> out = new ArrayList<>();
                for (String id : Objects.toString(r.get("areas"), "").split(","))
                    if (find(id) != null) out.add(resortJson(find(id)));
                return m("results", out);
            }
            case "areajson": case "area": return resortJson(resort(r.get("area")));
            case "nearbyareasjson": return m("results", nearby(r.dbl("lat", DEF_LAT), r.dbl("lon", DEF_LON)));
            case "powderpointsjson": return m("results", powder(r.get("scope"), r.get("locale")));
            case "trailmapjson": {
                List<Object> out = new ArrayList<>();
                for (String id : Objects.toString(r.get("areas"), "").split(",")) {
                    Map<String, Object> res = find(id);
                    if (res == null) continue;
                    Map<String, Object> t = m("id", res.get("id"), "areaname", res.get("areaname"), "state", res.get("state"));
                    t.putAll(trailmap(res));
                    out.add(t);
                }
                return m("results", out);
            }
            case "camsjson": {
                Map<String, Object> res = find(r.get("area"));
                List<Object> out = new ArrayList<>();
                if (res != null) for (Object c : list(res.get("webcams"))) {
                    Map<String, Object> cam = (Map<String, Object>) c;
                    long ts = camTime();
                    out.add(m("webcamName", cam.get("name"), "webcamId", cam.get("id"), "webcam", cam.get("id"), "timestamp", ts,
                            "lastUpdate", ts, "resort", res.get("id"), "image", camImages(cam.get("id"), null)));
                }
                return m("results", slice(out, offset, n));
            }
            case "camshistoryjson": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> res : resorts) for (Object c : list(res.get("webcams"))) {
                    Map<String, Object> cam = (Map<String, Object>) c;
                    if (!cam.get("id").toString().equals(Objects.toString(r.get("webcamId"), "").trim())) continue;
                    for (int i = 0; i < num(cam.get("history")); i++) {
                        long ts = camTime() - i * 3600L;
                        out.add(m("webcam", cam.get("id"), "timestamp", ts, "image", camImages(cam.get("id"), ts)));
                    }
                }
                return m("results", slice(out, offset, n));
            }
            case "weatherjson": {
                Map<String, Object> res = find(r.get("area"));
                List<Object> out = new ArrayList<>();
                long day0 = LocalDate.now(ZoneOffset.UTC).toEpochDay() * 86400L;
                if (res != null) for (Object d : list(res.get("weather")))
                    out.add(m("date", day0 + out.size() * 86400L, "top", weatherDay((List<Object>) d, -6, 15, 1.3),
                            "bottom", weatherDay((List<Object>) d, 0, 0, 1.0)));
                return m("dailyForecast", slice(out, offset, n));
            }
            case "statsjson": { Map<String, Object> res = find(r.get("area")); return res == null ? m() : stats(res); }
            case "galleryjson": {
                Map<String, Object> res = find(r.get("area"));
                return m("results", res == null ? List.of() : slice((List<Object>) expand(res.get("photos")), offset, n));
            }
            case "dealsjson": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> res : resorts) {
                    if (r.has("area") && !res.get("id").toString().equals(r.get("area").trim())) continue;
                    for (Object d : list(res.get("deals"))) {
                        Map<String, Object> deal = new LinkedHashMap<>((Map<String, Object>) d);
                        deal.put("area", res.get("id"));
                        deal.put("areaname", res.get("areaname"));
                        out.add(deal);
                    }
                }
                return m("total", out.size(), "results", slice(out, offset, n));
            }
            case "postsjson": return m("posts", slice(posts(r.get("area"), "1".equals(r.get("image_posts_only"))), offset, n));
            case "flagpost": {
                String id = Objects.toString(r.get("postId"), "").trim();
                for (Map<String, Object> res : resorts) for (Object p : posts(res.get("id").toString(), false))
                    if (((Map<String, Object>) p).get("id").equals(id)) { flagged.add(id); return m("code", 0); }
                return m("code", 1);
            }
            case "postreportjson": return postReport(r);
            case "pushjson": {
                String dev = Objects.toString(r.get("androidid"), "");
                if (r.has("state")) {
                    Map<String, Object> reg = new LinkedHashMap<>();
                    for (String k : new String[]{"token", "metric", "state", "depth"}) reg.put(k, Objects.toString(r.get(k), ""));
                    pushRegs.put(dev, reg);
                }
                Map<String, Object> reg = pushRegs.get(dev);
                if (reg == null) return m("code", "1", "description", "No powder-alert registration for this device");
                Map<String, Object> out = m("code", "0", "description", "1".equals(reg.get("state"))
                        ? "Powder alerts on at " + reg.get("depth") + " " + ("metric".equals(reg.get("metric")) ? "cm" : "in")
                        : "Powder alerts off");
                out.putAll(reg);
                return out;
            }
            case "newsjson": return m("stories", slice((List<Object>) expand(content.get("news")), offset, n));
            case "faqjson": return m("stories", slice((List<Object>) expand(content.get("faq")), offset, n));
            case "storyjson": {
                for (String k : new String[]{"news", "faq"}) for (Object s : list(content.get(k)))
                    if (((Map<String, Object>) s).get("id").equals(Objects.toString(r.get("articleId"), "").trim())) return expand(s);
                throw new HttpError(404, "no such story");
            }
            case "gearjson": return gear(r, offset, n);
            case "updatejson": {
                Path db = data.resolve("resorts.db");
                int ver = 0;
                for (Map<String, Object> res : resorts) ver = Math.max(ver, num(res.get("since_db")));
                return m("modified", Files.getLastModifiedTime(db).toInstant().toString().substring(0, 10), "dbver", String.valueOf(ver),
                        "size", String.valueOf(Files.size(db)), "url", DB_URL);
            }
            default: throw new HttpError(404, "unknown endpoint " + name);
        }
    }

    // ------------------------------------------------------------------ resorts

    static Map<String, Object> find(Object id) {
        if (id == null) return null;
        for (Map<String, Object> r : resorts) if (r.get("id").toString().equals(id.toString().trim())) return r;
        return null;
    }

    static Map<String, Object> resort(String id) {
        Map<String, Object> r = find(id);
        if (r == null) throw new HttpError(404, "unknown resort " + id);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> resortJson(Map<String, Object> r) {
        Map<String, Object> o = new LinkedHashMap<>();
        r.forEach((k, v) -> { if (!INTERNAL.contains(k)) o.put(k, v); });
        o.put("posts", slice(posts(r.get("id").toString(), false), 0, 5));
        List<Object> recent = new ArrayList<>();
        for (Object cm : list(r.get("recent")))
            recent.add(m("date", day(recent.size()), "us", String.valueOf(inches(num(cm))), "metric", String.valueOf(num(cm))));
        o.put("recentsnowfall", recent);
        Map<String, Object> pages = new LinkedHashMap<>((Map<String, Object>) r.get("pages"));
        pages.put("report", m("title", "Snow Report", "url", REPORT_URL + "?areaid=" + r.get("id") + "&metric=US"));
        o.put("pages", pages);
        if (r.containsKey("trailmap")) o.putAll(trailmap(r));
        Map<String, Object> t = (Map<String, Object>) r.get("tickets"), lt = new LinkedHashMap<>();
        for (String k : new String[]{"unit", "notes", "url", "lastModified"}) lt.put(k, t.get(k));
        String[] who = {"adult", "senior", "child", "junior"}, kinds = {"Weekend", "Weekday", "AfternoonPass", "2DayPass", "6DayPass"};
        for (int i = 0; i < who.length; i++) {
            lt.put(who[i] + "Age", list(t.get("ages")).get(i));
            for (int j = 0; j < kinds.length; j++) lt.put(who[i] + kinds[j], list(t.get(who[i])).get(j));
        }
        o.put("liftTicketPrices", lt);
        o.put("has_cams", list(r.get("webcams")).isEmpty() ? "N" : "Y");
        o.put("has_deals", list(r.get("deals")).isEmpty() ? "N" : "Y");
        o.put("has_social", r.containsKey("social") ? "Y" : "N");
        return o;
    }

    /** trailmap keys; a resort without a map gives empty url and date (the app shows "Not Available"). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> trailmap(Map<String, Object> r) {
        Map<String, Object> t = (Map<String, Object>) r.get("trailmap");
        if (t == null) return m("trailmap", "", "trailmapdate", "", "trailmapsize", "0");
        try {
            return m("trailmap", IMG + t.get("img"), "trailmapdate", t.get("date"),
                    "trailmapsize", String.valueOf(Files.size(data.resolve("images").resolve(t.get("img").toString()))));
        } catch (IOException e) { throw new RuntimeException(e); }
    }

    static List<Object> nearby(double lat, double lon) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : resorts) {
            double la = Double.parseDouble(r.get("latitude").toString()), lo = Double.parseDouble(r.get("longitude").toString());
            double a = Math.pow(Math.sin(Math.toRadians(la - lat) / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(lo - lon) / 2), 2);
            double miles = 2 * 3958.8 * Math.asin(Math.sqrt(a));
            if (miles > 200) continue;
            Map<String, Object> o = resortJson(r);
            o.put("distance", m("us", String.valueOf(Math.round(miles)), "metric", String.valueOf(Math.round(miles * 1.609344))));
            o.put("_d", miles);
            out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> (Double) o.get("_d")));
        out.forEach(o -> o.remove("_d"));
        return new ArrayList<>(out);
    }

    /** Resorts in the scope (COUNTRY, CONTINENT or WORLD) of the locale's country (default US), most new snow first. */
    static List<Object> powder(String scope, String locale) {
        String cc = locale == null || !locale.contains("_") ? "" : locale.substring(locale.indexOf('_') + 1).toUpperCase(Locale.ROOT);
        if (cc.length() > 2) cc = cc.substring(0, 2);
        if (!CONTINENTS.containsKey(cc)) cc = "US";
        String sc = scope == null ? "CONTINENT" : scope.toUpperCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : resorts)
            if (sc.equals("WORLD") || (sc.equals("COUNTRY") ? cc.equals(r.get("country_code")) : CONTINENTS.get(cc).equals(r.get("continent"))))
                hits.add(r);
        hits.sort(Comparator.comparingInt((Map<String, Object> r) -> -snowCm(r)).thenComparing(r -> r.get("areaname").toString()));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : hits) out.add(resortJson(r));
        return out;
    }

    @SuppressWarnings("unchecked")
    static int snowCm(Map<String, Object> r) { return Integer.parseInt(((Map<String, Object>) r.get("newsnow")).get("metric").toString()); }

    /** trailmap.html (areas=ids or -1) and powderpoints.html (all resorts, most new snow first) as XML. */
    static String xmlAreas(String name, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (name.equals("powderpoints")) {
            list.addAll(resorts);
            list.sort(Comparator.comparingInt(x -> -snowCm(x)));
        } else for (String id : Objects.toString(r.get("areas"), "").split(",")) if (find(id) != null) list.add(find(id));
        if (list.isEmpty()) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<areas/>\n";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<areas>\n");
        for (Map<String, Object> a : list) {
            Map<String, Object> t = trailmap(a);
            sb.append("<area><id>").append(a.get("id")).append("</id><name>").append(esc(a.get("areaname"))).append("</name><symbols>")
              .append(esc(a.get("state"))).append("</symbols><url>").append(esc(t.get("trailmap"))).append("</url><date>")
              .append(t.get("trailmapdate")).append("</date><size>").append(t.get("trailmapsize")).append("</size></area>\n");
        }
        return sb.append("</areas>\n").toString();
    }

    static String esc(Object o) {
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    @SuppressWarnings("unchecked")
    static String report(Map<String, Object> r, String metric) {
        boolean cm = "METRIC".equalsIgnoreCase(metric);
        String unit = cm ? "cm" : "in", key = cm ? "metric" : "us";
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
            .append(esc(r.get("areaname"))).append(" snow report</title></head><body>\n<h1>").append(esc(r.get("areaname")))
            .append(", ").append(esc(r.get("state"))).append("</h1>\n<p class=\"status\">").append(esc(r.get("line1"))).append(" &ndash; ")
            .append(esc(r.get("line2"))).append("</p>\n<p>Surface: ").append(esc(r.get("surface"))).append(" (reported ")
            .append(esc(r.get("reporttimestring"))).append(")</p>\n<p>New snow: <b>")
            .append(((Map<String, Object>) r.get("newsnow")).get(key)).append(" ").append(unit).append("</b></p>\n<p>Base: <b>")
            .append(((Map<String, Object>) r.get("base")).get(key)).append(" ").append(unit).append("</b></p>\n<h2>Recent snowfall</h2>\n<ul>\n");
        List<Object> recent = list(r.get("recent"));
        for (int i = 0; i < recent.size(); i++)
            sb.append("<li>").append(day(i)).append(": ").append(cm ? num(recent.get(i)) : inches(num(recent.get(i)))).append(" ").append(unit).append("</li>\n");
        sb.append("</ul>\n<p><a href=\"javascript:android.post()\">Post a report</a> | <a href=\"javascript:android.map('")
          .append(r.get("latitude")).append("','").append(r.get("longitude")).append("')\">Show on map</a></p>\n");
        for (Object p : list(r.get("photos"))) {
            String url = IMG + ((Map<String, Object>) p).get("img");
            sb.append("<a href=\"javascript:android.showphoto('").append(url).append("')\"><img src=\"").append(url)
              .append("\" alt=\"").append(esc(((Map<String, Object>) p).get("title"))).append("\" width=\"80\"></a>\n");
        }
        sb.append("<h2>Recent reports</h2>\n");
        for (Object o : slice(posts(r.get("id").toString(), false), 0, 5)) {
            Map<String, Object> p = (Map<String, Object>) o;
            sb.append("<div class=\"post\"><p><b>").append(esc(p.get("author"))).append("</b> ").append(esc(p.get("postDate"))).append("</p>\n<p>");
            if (p.containsKey("snow")) sb.append("New snow: ").append(p.get("snow")).append(". ");
            int surface = p.containsKey("surface") ? Integer.parseInt(p.get("surface").toString()) : 0;
            if (surface > 0 && surface < SURFACES.length) sb.append("Surface: ").append(SURFACES[surface]).append(". ");
            if (p.containsKey("rating")) sb.append("Rating: ").append(p.get("rating")).append("/5");
            sb.append("</p>\n<p>").append(esc(p.get("message"))).append("</p>\n");
            if (p.containsKey("image")) sb.append("<img src=\"").append(((Map<String, Object>) p.get("image")).get("mid")).append("\" width=\"160\">\n");
            sb.append("</div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    // ------------------------------------------------------------------ cams, weather, stats

    static long camTime() { return Instant.now().getEpochSecond() / 900 * 900; }

    static Map<String, Object> camImages(Object camId, Long ts) {
        String url = IMG + "cam_" + camId + ".jpg" + (ts == null ? "" : "?t=" + ts);
        return m("thumb", url, "mid", url, "large", url, "xlarge", url);
    }

    static final int[] BEAUFORT_KMH = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};

    /**
     * day = [conditionIcon, maxC, minC, snowCm, windKmh, windDir]; dT/dWind/snowF shift it for the summit.
     * windStrength is sent in mph, the unit the app labels it with; windIcon's strength is Beaufort.
     */
    static Map<String, Object> weatherDay(List<Object> d, int dT, int dWind, double snowF) {
        int max = num(d.get(1)) + dT, min = num(d.get(2)) + dT, mid = (max + min) / 2;
        int snow = (int) Math.round(num(d.get(3)) * snowF), wind = num(d.get(4)) + dWind;
        String cond = d.get(0).toString(), dir = d.get(5).toString();
        return m("summary", forecast(cond, max, min, snow, wind, dir),
                "morning", forecast(cond, mid, min, snow * 4 / 10, wind, dir),
                "afternoon", forecast(cond, max, mid, snow * 3 / 10, wind + 5, dir),
                "evening", forecast(cond, mid, min, snow - snow * 4 / 10 - snow * 3 / 10, wind, dir));
    }

    static Map<String, Object> forecast(String cond, int max, int min, int snowCm, int wind, String dir) {
        int b = 0;
        while (b < BEAUFORT_KMH.length && wind >= BEAUFORT_KMH[b]) b++;
        return m("conditionIcon", cond, "windIcon", b + "_" + dir, "windDirection", dir, "windStrength", Math.round(wind * 0.621371),
                "maxTempBlock", temp(max), "minTempBlock", temp(min), "tempBlock", temp((max + min) / 2),
                "snowfallBlock", m("us", String.valueOf(inches(snowCm)), "metric", String.valueOf(snowCm)));
    }

    static Map<String, Object> temp(int c) { return m("us", String.valueOf(Math.round(c * 9 / 5.0 + 32)), "metric", String.valueOf(c)); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> stats(Map<String, Object> r) {
        Map<String, Object> s = (Map<String, Object>) r.get("stats");
        List<Object> elev = list(s.get("elev")), pct = list(s.get("pct")), cnt = list(s.get("num")), len = list(s.get("len")), lifts = list(s.get("lifts"));
        int top = num(elev.get(0)), base = num(elev.get(1));
        Object photo = list(r.get("photos")).isEmpty() ? m() : expand(list(r.get("photos")).get(0));
        Map<String, Object> runs = m("pisteMetric", r.get("pisteMetric"));
        String[] lv = {"Beginner", "Intermediate", "Advanced", "Expert"};
        for (int i = 0; i < 4; i++) {
            runs.put("per" + lv[i] + "Runs", pct.get(i));
            runs.put("num" + lv[i] + "Runs", cnt.get(i));
            runs.put("len" + lv[i] + "Runs", km(num(len.get(i))));
        }
        Map<String, Object> lm = new LinkedHashMap<>();
        String[] ln = {"numGondolasTrans", "numSurfaceLifts", "numHighSpeedQuads", "numTripleChairs", "numEightLifts", "numHighSpeedSix", "numDoubleChairs", "numQuadChairs"};
        for (int i = 0; i < ln.length; i++) lm.put(ln[i], lifts.get(i));
        return m("overview", m("body", s.get("body"), "photo", photo),
                "snowfall_history", m("last_season", s.get("last"), "this_season", s.get("this")),
                "elevation", m("verticalHeight", metres(top - base), "elevationTop", metres(top), "elevationBase", metres(base)),
                "terrain", m("longestRun", km(num(s.get("longest"))),
                        "area", m("us", String.valueOf(Math.round(num(s.get("area")) * 2.471)), "metric", String.valueOf(s.get("area"))),
                        "numParks", s.get("parks")),
                "runs", runs, "lifts", lm, "resort_country", r.get("resort_country"));
    }

    static Map<String, Object> metres(int m) { return m("us", String.valueOf(Math.round(m * 3.28084)), "metric", String.valueOf(m)); }
    static Map<String, Object> km(int km) { return m("us", String.valueOf(Math.round(km * 0.621371)), "metric", String.valueOf(km)); }
    static long inches(int cm) { return Math.round(cm / 2.54); }
    static String day(int daysAgo) {
        return LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo).format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US));
    }

    // ------------------------------------------------------------------ posts, gear

    /** The area's posts: data-set posts plus stored ones, newest first, with the flag state applied. */
    @SuppressWarnings("unchecked")
    static List<Object> posts(String area, boolean imagesOnly) {
        Map<String, Object> r = find(area);
        if (r == null) return new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object p : list(r.get("posts"))) all.add((Map<String, Object>) expand(p));
        for (Map<String, Object> p : storedPosts) if (p.get("area").equals(r.get("id").toString())) all.add(new LinkedHashMap<>(p));
        all.sort(Comparator.comparing((Map<String, Object> p) -> p.get("postDate").toString())
                .thenComparingLong(p -> Long.parseLong(p.get("id").toString())).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : all) {
            if (imagesOnly && !p.containsKey("image")) continue;
            p.remove("area");
            if (flagged.contains(p.get("id"))) p.put("flagged", 1);
            out.add(p);
        }
        return out;
    }

    static Object postReport(Req r) {
        Map<String, Object> res = find(r.get("area"));
        String msg = Objects.toString(r.get("message"), "").trim();
        byte[] photo = r.files.get("photo");
        boolean hasPhoto = photo != null && photo.length > 0;
        if (res == null || msg.isEmpty() && !hasPhoto) return m("result", "error", "code", 1, "description", res == null ? "unknown area" : "no message or photo");
        String id = String.valueOf(nextPostId.getAndIncrement());
        String title = msg.split("\n")[0];
        Map<String, Object> p = m("id", id, "title", title.length() > 40 ? title.substring(0, 40) + "..." : title, "link", "reports/" + id,
                "message", msg, "author", Objects.toString(r.get("author"), ""),
                "postDate", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.now().atZone(ZoneOffset.UTC)),
                "source", "app", "flagged", 0, "approved", 1, "area", res.get("id").toString());
        for (String[] k : new String[][]{{"snow", "snow"}, {"surface", "surface"}, {"stars", "rating"}})
            if (r.get(k[0]) != null && r.get(k[0]).trim().matches("-?\\d+")) p.put(k[1], r.get(k[0]).trim());
        if (r.get("parentId") != null) p.put("parentId", r.get("parentId"));
        if (hasPhoto) {
            uploads.put("upload_" + id + ".jpg", photo);
            p.put("image", expand(m("id", id, "img", "upload_" + id + ".jpg", "title", p.get("title"))));
        }
        storedPosts.add(p);
        return m("result", "ok", "code", 0, "id", Integer.parseInt(id));
    }

    @SuppressWarnings("unchecked")
    static Object gear(Req r, int offset, int n) {
        List<Object> gear = (List<Object>) expand(content.get("gear"));
        if (r.has("guideId") || r.has("make") || r.has("gearId")) {
            List<Object> out = new ArrayList<>();
            for (Object o : gear) {
                Map<String, Object> g = (Map<String, Object>) o;
                if ((!r.has("guideId") || g.get("belongsToGearGuide").equals(r.get("guideId").trim()))
                        && (!r.has("make") || g.get("manufacturer").toString().equalsIgnoreCase(r.get("make").trim()))
                        && (!r.has("gearId") || g.get("id").toString().equals(r.get("gearId").trim()))) out.add(g);
            }
            return m("gear", slice(out, offset, n));
        }
        List<Object> guides = new ArrayList<>();
        for (Object o : list(content.get("guides"))) {
            Map<String, Object> g = new LinkedHashMap<>((Map<String, Object>) o);
            List<Object> mine = new ArrayList<>();
            for (Object x : gear) if (((Map<String, Object>) x).get("belongsToGearGuide").equals(g.get("id").toString())) mine.add(x);
            g.put("totalRows", mine.size());
            g.put("gear", mine);
            guides.add(g);
        }
        TreeSet<String> makes = new TreeSet<>();
        for (Object x : gear) makes.add(((Map<String, Object>) x).get("manufacturer").toString());
        List<Object> brands = new ArrayList<>();
        for (String mk : makes) brands.add(m("value", mk));
        return m("guides", slice(guides, offset, n), "brands", brands);
    }

    // ------------------------------------------------------------------ small helpers and JSON

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i].toString(), kv[i + 1]);
        return o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }
    static int num(Object o) { return o == null ? 0 : ((Number) o).intValue(); }
    static List<Object> slice(List<Object> l, int offset, int n) {
        int from = Math.min(offset, l.size());
        return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), (long) from + Math.max(0, n))));
    }

    /** Turns every data-set object with "img" (a file under images/) into a Photo with absolute URLs for all sizes. */
    @SuppressWarnings("unchecked")
    static Object expand(Object o) {
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) l.add(expand(x));
            return l;
        }
        if (!(o instanceof Map)) return o;
        Map<String, Object> in = (Map<String, Object>) o, out = new LinkedHashMap<>();
        if (in.containsKey("img")) for (String k : PHOTO_KEYS) out.put(k, IMG + in.get("img"));
        in.forEach((k, v) -> { if (!k.equals("img")) out.put(k, expand(v)); });
        return out;
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                sep = ",";
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object x : (List<?>) o) { sb.append(sep); sep = ","; write(sb, x); }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o);
        } else {                                   // strings (and, defensively, null as "")
            sb.append('"');
            for (char c : Objects.toString(o, "").toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Object parse(String s) { return new JsonReader(s).value(); }

    static class JsonReader {
        final String s;
        int i;
        JsonReader(String s) { this.s = s; }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); i++; m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }
        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }
    }
}

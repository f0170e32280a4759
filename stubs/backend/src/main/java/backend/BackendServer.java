/*
 * Stand-in for the app's backend (README: "Replacement backend"): a small HTTP server on
 * 127.0.0.1 that answers every key the app looks up in its key table (notes/BACKEND.md), in the
 * format its parsers read, behind the q= encryption of Wire. Every answer is computed from the
 * catalogue and from the state kept per user (Catalogue). It also serves what the answers point
 * at: the key table of checkversion, audio (tiny generated WAV files), podcast RSS feeds, lyrics,
 * placeholder pictures, the web pages the app opens, and the carrier gateway's header answer.
 *
 * Start: mvn -B test-compile exec:exec@backend (README), or new BackendServer(0).start() in a test.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.Catalogue.Collected;
import backend.Catalogue.OwnList;
import backend.Catalogue.User;
import backend.Wire.Xml;

import static backend.Catalogue.n;
import static backend.Catalogue.s;
import static backend.Catalogue.strings;

public final class BackendServer {
    private static final String SNS_PATH = "/sdk/v2/servlet/com.melnolin.servlet.social.";
    /** Keys whose q= is encrypted with AES/ECB (ReportApi). */
    private static final List<String> ECB_KEYS = Arrays.asList("report_q_json", "report_q_json_podcast");
    /** Keys that read or change a user's own data: they need the current ticket. */
    private static final List<String> OWN_KEYS = Arrays.asList("setcollect", "getcollect", "add_podcast", "remove_podcast",
            "collect_podcast", "myplaylist_info", "set_attention", "set_nickname", "set_description", "set_pic", "set_password",
            "google_purchase", "google_check_buy", "fb_bind_melnolin", "fb_change_token");
    private static final int PAGE_SIZE = 20;

    private final Catalogue data = new Catalogue();
    private final Map<String, Handler> api = new LinkedHashMap<>();
    private final Map<String, Handler> sns = new LinkedHashMap<>();
    private final HttpServer server;
    private String base;

    interface Handler {
        void answer(Call c) throws Exception;
    }

    /** One request: its parameters, its user, and the answer being written. */
    static final class Call {
        final String key;
        final Map<String, String> p;
        final User user;
        final Xml x = new Xml();
        String status = "0", reason = "";
        String json;

        Call(String key, Map<String, String> p, User user) {
            this.key = key;
            this.p = p;
            this.user = user;
        }

        String q(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int page() {
            String v = !q("page").isEmpty() ? q("page") : !q("current_page").isEmpty() ? q("current_page") : q("p");
            return v.isEmpty() ? 1 : Math.max(1, Integer.parseInt(v));
        }

        void fail(String status, String reason) {
            this.status = status;
            this.reason = reason;
        }
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        handlers();
    }

    public BackendServer start() {
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL of checkversion, which the app's setting backend_bootstrap_url must name. */
    public String bootstrapUrl() {
        return base + "/api/checkversion";
    }

    /** The URL of the carrier gateway, for the app's setting carrier_gateway_url. */
    public String gatewayUrl() {
        return base + "/aic/x/melnolin/app/authorization/aic";
    }

    /** What the user's fire-and-forget reports carried (key:query), as an operator would read them. */
    public List<String> eventsOf(String uid) {
        User user = data.accounts.get(uid);
        return user == null ? Collections.<String>emptyList() : new ArrayList<>(user.events);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("backend listening; checkversion at " + backend.bootstrapUrl());
    }

    // --- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = form(ex);
            if (path.startsWith("/api/")) {
                String key = path.substring(5);
                answerKey(ex, key, form);
            } else if (path.startsWith(SNS_PATH)) {
                answerSns(ex, path.substring(SNS_PATH.length()), form);
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7), form);
            } else if (path.startsWith("/episode/")) {
                String[] parts = path.substring(9).split("/");
                Map<String, Object> episode = episode(parts[0], Integer.parseInt(parts[1]));
                send(ex, 200, "audio/wav", wav(n(episode, "seconds"), n(episode, "hz")));
            } else if (path.startsWith("/rss/")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", rss(path.substring(5)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/lyrics/")) {
                Map<String, Object> song = data.song(path.substring(8));
                send(ex, song == null ? 404 : 200, "text/plain; charset=utf-8", lrc(song).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=utf-8", web(path.substring(5), form).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/aic/")) {
                gateway(ex);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * The web pages the app opens. over (the device limit) lists the devices of the user of q, each
     * with a link to over_action.php that removes it; bonus_about shows the bonus of the user of q,
     * for the current ticket only, with the banners as the links the app handles. The other pages
     * (sign-in, payment, privacy, terms) are plain stand-ins.
     */
    private String web(String page, Map<String, String> form) {
        Map<String, String> p = form.containsKey("q") ? params(Wire.open(form.get("q"), false).text) : new HashMap<>();
        User user = data.accounts.get(p.getOrDefault("userid", ""));
        StringBuilder html = new StringBuilder("<html><body><h1>" + Xml.escape(page) + "</h1>");
        if (page.equals("over") && user != null) {
            html.append("<p>已達手機數上限，請點選要移除的手機：</p>");
            for (String device : user.devices) {
                String hwid = java.net.URLEncoder.encode(device, StandardCharsets.UTF_8);
                link(html, base + "/web/over_action.php?q=" + form.get("q") + "&hwid=" + hwid + "#", device);
            }
        } else if (page.equals("over_action.php") && user != null) {
            html.append(user.devices.remove(form.getOrDefault("hwid", "")) ? "<p>已移除</p>" : "<p>沒有移除任何裝置</p>");
        } else if (page.startsWith("over")) {
            html.append("<p>查無此使用者</p>");
        } else if (page.equals("bonus_about") && (user == null || !user.ticket.equals(p.get("ticket")))) {
            html.append("<p>請先登入</p>");
        } else if (page.equals("bonus_about")) {
            // the figure confirm gives as bonusSum
            html.append("<p>會員紅利：<b>").append(user.plays.size()).append("</b></p>");
            for (Map<String, Object> a : newestAlbums()) link(html, "melnolin://goto?event=5&albumid=" + s(a, "id"), s(a, "title"));
            link(html, base + "/web/banner_auth?userid=", "會員活動");
        } else {
            html.append("<p>This page of the app's backend is a stand-in on this machine.</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static void link(StringBuilder html, String href, String text) {
        html.append("<p><a href=\"").append(Xml.escape(href)).append("\">").append(Xml.escape(text)).append("</a></p>");
    }

    /** The form body and the query string, their values URL-decoded as a form's are. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String text : new String[]{raw, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    /** The parameters inside q: name=value pairs joined by "&", sent without URL encoding. */
    private static Map<String, String> params(String text) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return p;
    }

    private void answerKey(HttpExchange ex, String key, Map<String, String> form) throws Exception {
        Handler handler = api.get(key);
        if (handler == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String q = form.get("q");
        Wire.Sealed sealed = q == null ? null : Wire.open(q, ECB_KEYS.contains(key));
        Map<String, String> p = sealed == null ? new HashMap<>() : params(sealed.text);
        if (form.containsKey("img")) p.put("img", form.get("img"));
        Call c = call(key, p);
        if (c.status.equals("0")) handler.answer(c);
        String answer = c.json != null ? c.json : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>" + c.status
                + "</status><reason>" + Xml.escape(c.reason) + "</reason>" + c.x + "</result>";
        String out = sealed == null ? answer : sealed.seal(answer);
        send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Resolves the user and the ticket. A ticket that is no longer the user's current one means
     * another device has logged in since: status -2, except for the keys that report it otherwise.
     */
    private Call call(String key, Map<String, String> p) {
        User user = data.accounts.get(p.getOrDefault("userid", ""));
        Call c = new Call(key, p, user);
        String ticket = c.q("ticket");
        boolean exempt = key.equals("confirm") || key.equals("checkUserStatus") || key.equals("checkversion");
        if (!exempt && user != null && !ticket.isEmpty() && !ticket.equals(user.ticket)) {
            c.fail("-2", "重覆登入");
        } else if (OWN_KEYS.contains(key) && (user == null || ticket.isEmpty() || !ticket.equals(user.ticket))) {
            c.fail("-1", "請先登入");
        }
        return c;
    }

    private void answerSns(HttpExchange ex, String tag, Map<String, String> form) throws Exception {
        Handler handler = sns.get(tag);
        String xml = form.containsKey("q") ? Wire.open(form.get("q"), false).text : "";
        Map<String, String> p = new LinkedHashMap<>();
        p.put("userid", tagText(xml, "userid"));
        p.put("ticket", tagText(xml, "ticket"));
        p.put("xml", xml);
        User user = data.accounts.get(p.get("userid"));
        Call c = new Call(tag, p, user);
        String code = "00000000";
        if (handler == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        } else if (user == null) {
            code = "04000001";
        } else if (!c.q("ticket").equals(user.ticket)) {
            code = "04000002";
        } else {
            handler.answer(c);
            if (!c.status.equals("0")) code = "06000001";
        }
        String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OMSDKOutput><returnCode>" + code + "</returnCode><description>"
                + Xml.escape(code.equals("00000000") ? "OK" : c.reason) + "</description><timestamp>" + data.tick()
                + "</timestamp>" + (code.equals("00000000") ? c.x.toString() : "") + "</OMSDKOutput>";
        send(ex, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String tagText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static List<String> tagTexts(String xml, String tag) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // --- media ---------------------------------------------------------------------------------

    /**
     * play_android streams the whole song, play_demo its first two seconds; download_new needs the
     * current ticket and records the download for the user.
     */
    private void media(HttpExchange ex, String key, Map<String, String> form) throws IOException {
        Map<String, String> p = new HashMap<>(form);
        if (form.containsKey("q")) p.putAll(params(Wire.open(form.get("q"), false).text));
        Map<String, Object> song = data.song(p.getOrDefault("songid", ""));
        if (song == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int seconds = n(song, "seconds");
        if (key.equals("play_demo")) {
            seconds = Math.min(2, seconds);
        } else if (key.equals("download_new") || p.containsKey("ticket")) {
            User user = data.accounts.get(p.getOrDefault("userid", ""));
            if (user == null || !user.ticket.equals(p.get("ticket"))) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            if (key.equals("download_new")) user.downloads.add(s(song, "id"));
        }
        byte[] audio = wav(seconds, n(song, "hz"));
        send(ex, 200, "audio/wav", key.equals("download_new") ? threePm(audio) : audio);
    }

    /** A download travels in the form the app stores and decodes (3pm): the halves of every whole 1024-byte block swapped. */
    static byte[] threePm(byte[] audio) {
        byte[] out = audio.clone();
        for (int i = 0; i + 1024 <= audio.length; i += 1024) {
            System.arraycopy(audio, i + 512, out, i, 512);
            System.arraycopy(audio, i, out, i + 512, 512);
        }
        return out;
    }

    /** A mono 16-bit PCM WAV of a sine tone, 8 kHz, fading out. */
    static byte[] wav(int seconds, int hz) {
        int rate = 8000, samples = Math.max(1, seconds) * rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = 1.0 - (double) i / samples;
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * fade));
        }
        return b.array();
    }

    /** A 64x64 picture of one colour, picked from the name, for every picture URL. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (name.hashCode() & 0x3f3f3f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void gateway(HttpExchange ex) throws IOException {
        // The gateway knows the subscriber by the line the request comes over: here, the line of
        // the server setting gateway_line.
        User user = data.subscriber(data.server.get("gateway_line"));
        if (user == null) {
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("X-ACR", user.uid);
        ex.getResponseHeaders().set("nickname", user.nickname);
        ex.getResponseHeaders().set("msisdn", user.msisdn);
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
    }

    private String rss(String podcastId) {
        Map<String, Object> podcast = data.byId(data.podcasts, podcastId);
        if (podcast == null) return "";
        Xml x = new Xml();
        x.open("rss", "version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"").open("channel")
                .leaf("title", s(podcast, "title")).leaf("link", base + "/web/podcast/" + podcastId)
                .leaf("description", s(podcast, "description")).leaf("itunes:author", s(podcast, "author")).leaf("language", "zh-tw");
        x.open("image").leaf("url", img("podcast", podcastId)).leaf("title", s(podcast, "title")).close();
        x.empty("itunes:image", "href=\"" + img("podcast", podcastId) + "\"");
        List<Map<String, Object>> episodes = Catalogue.list(podcast, "episodes");
        for (int i = 0; i < episodes.size(); i++) {
            Map<String, Object> e = episodes.get(i);
            x.open("item").leaf("title", s(e, "title")).leaf("guid", podcastId + "-" + i)
                    .leaf("pubDate", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.LocalDate.parse(s(e, "date")).atStartOfDay(java.time.ZoneOffset.UTC)))
                    .leaf("description", s(e, "title") + " (" + s(podcast, "title") + ")").leaf("itunes:duration", s(e, "seconds"))
                    .empty("enclosure", "url=\"" + base + "/episode/" + podcastId + "/" + i + "\" length=\"" + (44 + n(e, "seconds") * 16000)
                            + "\" type=\"audio/wav\"").close();
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x;
    }

    private Map<String, Object> episode(String podcastId, int index) {
        return Catalogue.list(data.byId(data.podcasts, podcastId), "episodes").get(index);
    }

    private static String lrc(Map<String, Object> song) {
        StringBuilder out = new StringBuilder();
        List<String> lines = strings(song, "lyrics");
        int step = Math.max(1, n(song, "seconds") * 100 / Math.max(1, lines.size()));
        for (int i = 0; i < lines.size(); i++) {
            int t = i * step;
            out.append(String.format("[%02d:%02d.%02d]%s\n", t / 6000, t / 100 % 60, t % 100, lines.get(i)));
        }
        return out.toString();
    }

    // --- the fields of the catalogue's things, under every name the app's parsers read -------

    private String img(String kind, String id) {
        return base + "/img/" + kind + "/" + id + ".png";
    }

    private Map<String, String> songFields(Map<String, Object> song, int order) {
        Map<String, Object> album = data.albumOf(song), singer = data.singerOf(song), mv = data.mvOf(s(song, "id"));
        Map<String, String> f = new LinkedHashMap<>();
        String id = s(song, "id");
        f.put("songid", id);
        f.put("song_id", id);
        f.put("title", s(song, "title"));
        f.put("song_name", s(song, "title"));
        f.put("singer", s(singer, "name"));
        f.put("singer_name", s(singer, "name"));
        f.put("singer_id", s(singer, "id"));
        f.put("singer_pic", img("singer", s(singer, "id")));
        f.put("singer_pic_url", img("singer", s(singer, "id")));
        f.put("album_id", s(album, "id"));
        f.put("album_title", s(album, "title"));
        f.put("album_name", s(album, "title"));
        f.put("album_pic_url", img("album", s(album, "id")));
        f.put("pic_url", img("album", s(album, "id")));
        f.put("release_date", s(album, "date"));
        f.put("album_release_date", s(album, "date"));
        f.put("play_url", base + "/media/play_android?songid=" + id);
        f.put("mv_play_url", mv == null ? "" : base + "/media/play_android?songid=" + id);
        f.put("lrc", lrc(song));
        f.put("lrc_url", base + "/lyrics/" + id);
        f.put("lyrics_type", "2");
        f.put("md5_3pm", "");
        f.put("rights", "1");
        f.put("song_order", String.valueOf(order));
        f.put("song_size", s(song, "seconds"));
        f.put("ismobile_free", "0");
        return f;
    }

    private Map<String, String> albumFields(Map<String, Object> album) {
        Map<String, Object> singer = data.singerOf(album);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("album_id", s(album, "id"));
        f.put("album_title", s(album, "title"));
        f.put("album_name", s(album, "title"));
        f.put("singer", s(singer, "name"));
        f.put("singer_name", s(singer, "name"));
        f.put("singer_id", s(singer, "id"));
        f.put("singer_pic_url", img("singer", s(singer, "id")));
        f.put("pic_url", img("album", s(album, "id")));
        f.put("album_pic_url", img("album", s(album, "id")));
        f.put("r_date", s(album, "date"));
        f.put("release_date", s(album, "date"));
        f.put("desc", s(album, "desc"));
        f.put("type", s(album, "type"));
        f.put("rights", "1");
        return f;
    }

    private Map<String, String> singerFields(Map<String, Object> singer, User viewer) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("singer_id", s(singer, "id"));
        f.put("singer_name", s(singer, "name"));
        f.put("singer_pic_url", img("singer", s(singer, "id")));
        f.put("singer_pic", img("singer", s(singer, "id")));
        boolean follows = viewer != null && viewer.singers.containsKey(s(singer, "id")) && !viewer.singers.get(s(singer, "id")).deleted;
        f.put("is_follow", follows ? "1" : "0");
        f.put("rights", "1");
        return f;
    }

    private Map<String, String> playlistFields(String id, String title, String desc, User owner, List<String> songIds, long ts) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("playlist_id", id);
        f.put("playlist_name", title);
        f.put("playlist_title", title);
        f.put("playlist_desc", desc);
        f.put("playlist_pic_url", img("playlist", id));
        f.put("playlist_cover", img("playlist", id));
        f.put("playlist_img_url", img("playlist", id));
        List<Map<String, Object>> songs = data.songs(songIds);
        for (int i = 0; i < 4; i++) {
            String pic = i < songs.size() ? img("album", s(data.albumOf(songs.get(i)), "id")) : "";
            f.put(i == 0 ? "album_pic_url" : "album_pic_url" + (i + 1), pic);
        }
        f.put("playlist_uid", owner == null ? "" : owner.uid);
        f.put("userid", owner == null ? "" : owner.uid);
        f.put("user_name", owner == null ? "" : owner.nickname);
        f.put("user_nickname", owner == null ? "" : owner.nickname);
        f.put("nick_name", owner == null ? "" : owner.nickname);
        f.put("is_singer", owner != null && owner.artist ? "1" : "0");
        f.put("totals", String.valueOf(songs.size()));
        f.put("timestamp", String.valueOf(ts));
        return f;
    }

    /** Every public playlist: the own playlists of every user. */
    private List<Map<String, String>> publicPlaylists() {
        List<Map<String, String>> out = new ArrayList<>();
        for (User u : data.accounts.values()) {
            for (OwnList l : u.playlists.values()) {
                if (l.type.equals("0")) out.add(playlistFields(l.id, l.title, l.description, u, l.songs, l.ts));
            }
        }
        return out;
    }

    private OwnList findPlaylist(String id) {
        for (User u : data.accounts.values()) {
            if (u.playlists.containsKey(id) && u.playlists.get(id).type.equals("0")) return u.playlists.get(id);
        }
        return null;
    }

    private User ownerOf(String playlistId) {
        for (User u : data.accounts.values()) {
            OwnList l = u.playlists.get(playlistId);
            if (l != null && l.type.equals("0")) return u;
        }
        return null;
    }

    private Map<String, String> mvFields(Map<String, Object> mv) {
        Map<String, Object> song = data.song(s(mv, "song"));
        Map<String, String> f = new LinkedHashMap<>();
        f.put("mv_id", s(mv, "id"));
        f.put("mv_name", s(mv, "name"));
        f.put("mv_title", s(mv, "name"));
        f.put("mv_pic_url", img("mv", s(mv, "id")));
        f.put("mv_cover", img("mv", s(mv, "id")));
        f.put("mv_play_url", base + "/media/play_android?songid=" + s(song, "id"));
        Map<String, String> sf = songFields(song, 0);
        for (String k : new String[]{"singer", "singer_name", "singer_id", "singer_pic_url", "album_id", "album_title", "album_name"}) {
            f.put(k, sf.get(k));
        }
        f.put("kind", s(mv, "kind"));
        f.put("kind_title", s(mv, "kind_name"));
        return f;
    }

    private Map<String, String> podcastFields(Map<String, Object> podcast) {
        Map<String, String> f = new LinkedHashMap<>();
        String id = s(podcast, "id");
        f.put("podcast_id", id);
        f.put("channel_title", s(podcast, "title"));
        f.put("author_name", s(podcast, "author"));
        f.put("pic_url", img("podcast", id));
        f.put("rss_feed_url", base + "/rss/" + id);
        f.put("description", s(podcast, "description"));
        f.put("episode_count", String.valueOf(Catalogue.list(podcast, "episodes").size()));
        return f;
    }

    private Map<String, String> episodeFields(Map<String, Object> podcast, int i) {
        Map<String, Object> e = Catalogue.list(podcast, "episodes").get(i);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("item_id", s(podcast, "id") + "-" + i);
        f.put("item_title", s(e, "title"));
        f.put("description", s(e, "title") + " (" + s(podcast, "title") + ")");
        f.put("link", base + "/rss/" + s(podcast, "id"));
        f.put("author_name", s(podcast, "author"));
        f.put("audio_url", base + "/episode/" + s(podcast, "id") + "/" + i);
        f.put("podcast_id", s(podcast, "id"));
        f.put("duration", s(e, "seconds"));
        f.put("pic_url", img("podcast", s(podcast, "id")));
        return f;
    }

    private void songs(Call c, String tag, List<Map<String, Object>> songs) {
        for (int i = 0; i < songs.size(); i++) c.x.item(tag, songFields(songs.get(i), i + 1));
    }

    /** One page of a list, with the paging fields the loaders read. */
    private <T> List<T> paged(Call c, List<T> all) {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        c.x.leaf("totals", all.size()).leaf("total_items", all.size()).leaf("total_page", pages).leaf("total_pages", pages)
                .leaf("current_page", c.page()).leaf("every_page_rec", PAGE_SIZE).leaf("everyPageRec", PAGE_SIZE);
        return Catalogue.page(all, c.page(), PAGE_SIZE);
    }

    /** The listening sessions from the server's today on, the soonest first, or those before it, the latest first. */
    private List<Map<String, Object>> sessions(boolean upcoming) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : data.events) if (n(e, "day") >= 0 == upcoming) out.add(e);
        out.sort((a, b) -> upcoming ? n(a, "day") - n(b, "day") : n(b, "day") - n(a, "day"));
        return out;
    }

    /** A session's day, counted from the server's today, in the pattern. */
    private static String day(Map<String, Object> session, String pattern) {
        return java.time.LocalDate.now().plusDays(n(session, "day")).format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    private List<Map<String, Object>> albumsOfSinger(String singerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : data.albums) if (s(a, "singer").equals(singerId)) out.add(a);
        return out;
    }

    private static int num(String text, int fallback) {
        return text.matches("\\d{1,9}") ? Integer.parseInt(text) : fallback;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    // --- the keys ------------------------------------------------------------------------------

    private void on(String key, Handler h) {
        api.put(key, h);
    }

    private void handlers() {
        on("checkversion", c -> {
            for (Map.Entry<String, String> e : data.config.entrySet()) c.x.leaf(e.getKey(), e.getValue());
            for (String key : api.keySet()) c.x.leaf(key, base + "/api/" + key);
            for (String key : new String[]{"play_android", "play_demo", "download_new"}) c.x.leaf(key, base + "/media/" + key);
            for (String page : new String[]{"fet_signin", "fb_email", "fb_signup", "fb_bind", "over", "bonus_about", "opass", "pay", "chat", "privacy", "terms"}) {
                c.x.leaf(page, base + "/web/" + page);
            }
            c.x.leaf("sns_api", base);
        });

        // --- account ---
        on("confirm", c -> {
            User user = c.user;
            if (user == null && c.q("freeuser").equals("1") && !c.q("userid").isEmpty()) user = data.freeUser(c.q("userid"));
            String device = c.q("hwid");
            if (user == null || device.isEmpty()) {
                c.fail("-1", "資料不正確");
                return;
            }
            int maxDevices = Integer.parseInt(data.server.get("max_devices"));
            if (!user.devices.contains(device) && user.devices.size() >= maxDevices) {
                c.fail("-3", "超過三支手機");
                return;
            }
            String ticket = data.login(user, device);
            long now = data.tick();
            c.x.leaf("ticket", ticket).leaf("server_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now * 1000)))
                    .leaf("server_timestamp", now).leaf("nickname", user.nickname).leaf("nickname1", user.nickname)
                    .leaf("pay_type_id", user.payTypeId).leaf("pay_type_name", user.payTypeName).leaf("pay_due", user.payDue)
                    .leaf("facebook_user_id", user.facebookId).leaf("user_pic_url", user.picture.isEmpty() ? img("user", user.uid) : user.picture)
                    .leaf("myplaylist_menu", data.config.get("myplaylist_menu")).leaf("member_id", user.uid)
                    .leaf("bonusSum", user.plays.size()).leaf("open_album", "").leaf("msg_display", "0");
        });
        on("checkUserStatus", c -> {
            boolean elsewhere = c.user != null && !c.q("ticket").equals(c.user.ticket);
            c.x.leaf("login", elsewhere ? "1" : "0");
        });
        on("fb_check", c -> {
            for (User u : data.accounts.values()) {
                if (!u.facebookId.isEmpty() && u.facebookId.equals(c.q("FbID"))) return;
            }
            c.fail("-1", "未綁定");
        });
        on("fb_bind_melnolin", c -> c.user.facebookId = c.q("fbid"));
        on("fb_change_token", c -> c.user.events.add("fb_change_token"));
        on("set_nickname", c -> {
            if (c.q("nickname").isEmpty()) {
                c.fail("-1", "暱稱不可空白");
                return;
            }
            c.user.nickname = decode(c.q("nickname"));
        });
        on("set_description", c -> c.user.description = decode(c.q("description")));
        on("set_password", c -> {
            if (!decode(c.q("oldpassword")).equals(c.user.password)) {
                c.fail("-1", "舊密碼不正確");
                return;
            }
            c.user.password = decode(c.q("newpassword"));
        });
        on("set_pic", c -> {
            if (c.q("img").isEmpty()) {
                c.fail("-1", "沒有圖片");
                return;
            }
            c.user.picture = img("user", c.user.uid + "-" + c.q("img").hashCode());
            c.x.leaf("user_pic_url", c.user.picture);
        });
        on("set_attention", c -> {
            // attention=1 follows the user viewuserid, attention=0 stops following.
            if (!data.accounts.containsKey(c.q("viewuserid"))) {
                c.fail("-1", "查無此使用者");
            } else if (c.q("attention").equals("1")) {
                c.user.follows.add(c.q("viewuserid"));
            } else {
                c.user.follows.remove(c.q("viewuserid"));
            }
        });
        on("user_info", c -> {
            User u = data.accounts.get(c.q("viewuserid"));
            if (u == null) {
                c.fail("-1", "查無此使用者");
                return;
            }
            int fans = 0;
            for (User other : data.accounts.values()) if (other.follows.contains(u.uid)) fans++;
            c.x.leaf("user_uid", u.uid).leaf("user_name", u.nickname).leaf("user_description", u.description)
                    .leaf("user_pic_url", u.picture.isEmpty() ? img("user", u.uid) : u.picture).leaf("is_artist", u.artist ? "1" : "0").leaf("follow_count", u.follows.size()).leaf("fans_count", fans)
                    .leaf("is_follow", c.user != null && c.user.follows.contains(u.uid) ? "1" : "0");
        });
        Handler followList = c -> {
            User u = data.accounts.get(c.q("viewuserid"));
            List<User> list = new ArrayList<>();
            for (User other : data.accounts.values()) {
                boolean hit = c.key.equals("user_followlist") ? u != null && u.follows.contains(other.uid) : other.follows.contains(c.q("viewuserid"));
                if (hit) list.add(other);
            }
            for (User other : paged(c, list)) {
                Map<String, String> f = userFields(other);
                // whether the asking user follows this one, as the rows' follow buttons show it
                f.put("is_follow", c.user != null && c.user.follows.contains(other.uid) ? "1" : "0");
                c.x.item("user_item", f);
            }
        };
        on("user_followlist", followList);
        on("user_fanslist", followList);
        on("user_info_playlist", c -> {
            User u = data.accounts.get(c.q("viewuserid"));
            if (u == null) return;
            for (OwnList l : u.playlists.values()) {
                if (l.type.equals("0")) c.x.item("playlist_item", playlistFields(l.id, l.title, l.description, u, l.songs, l.ts));
            }
        });

        // --- membership (the purchase itself is verified by the store, which is not here) ---
        on("google_purchase", c -> c.fail("-1", "無法驗證此購買"));
        on("google_check_buy", c -> c.x.leaf("uid", c.user.uid).leaf("pay_type_id", c.user.payTypeId).leaf("pay_type_name", c.user.payTypeName)
                .leaf("pay_due", c.user.payDue).leaf("due_date", c.user.payDue).leaf("paid_status", c.user.payTypeId.isEmpty() ? "0" : "1"));

        // --- reports and logs: kept with the user ---
        Handler report = c -> {
            List<Map<String, Object>> batches = new Gson().fromJson(decode(c.q("content")), new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (batches == null || c.user == null) {
                c.fail("-1", "資料不正確");
                return;
            }
            for (Map<String, Object> batch : batches) {
                for (Map<String, Object> entry : Catalogue.list(batch, "log")) {
                    String id = s(entry, "songid").isEmpty() ? s(entry, "podcast_id") : s(entry, "songid");
                    c.user.plays.merge(id, Math.max(1, n(entry, "count")), Integer::sum);
                }
            }
        };
        on("report_q_json", report);
        on("report_q_json_podcast", report);
        for (String key : new String[]{"event_log", "pns_sms_log", "fb_ticker", "pns_register", "pns_register_fcm", "report_bug",
                "crash_log_report", "music_recognition_insert"}) {
            on(key, c -> {
                if (c.user != null) c.user.events.add(c.key + ":" + c.p);
            });
        }

        // --- search ---
        on("search_all", c -> {
            String k = decode(c.q("keyword"));
            List<Map<String, Object>> singers = data.search(data.singers, k, "name");
            List<Map<String, Object>> albums = data.search(data.albums, k, "title");
            List<Map<String, Object>> songs = data.searchSongs(k);
            c.x.open("singer_result");
            for (Map<String, Object> s : singers) c.x.item("singer", singerFields(s, c.user));
            c.x.close().open("album_result");
            for (Map<String, Object> a : albums) c.x.item("album", albumFields(a));
            c.x.close().open("song_result");
            songs(c, "song", songs);
            c.x.close();
            c.x.leaf("playlist_result", searchPlaylists(k).size()).leaf("lyrics_result", data.search(data.songs, k, "lyrics").size())
                    .leaf("mv_result", data.search(data.mvs, k, "name").size()).leaf("user_result", data.search(data.users, k, "nickname").size())
                    .leaf("best_search", !singers.isEmpty() ? "singer" : !albums.isEmpty() ? "album" : !songs.isEmpty() ? "song" : "");
        });
        on("search_song", c -> songs(c, "song", paged(c, data.searchSongs(decode(c.q("keyword"))))));
        on("search_lyrics", c -> songs(c, "song", paged(c, data.search(data.songs, decode(c.q("keyword")), "lyrics"))));
        on("search_singer_array", c -> {
            for (Map<String, Object> s : paged(c, data.search(data.singers, decode(c.q("keyword")), "name"))) {
                // the older search reads the name as "singer"
                Map<String, String> f = singerFields(s, c.user);
                f.put("singer", s(s, "name"));
                c.x.item("singer_item", f);
            }
        });
        on("search_album_array", c -> {
            for (Map<String, Object> a : paged(c, data.search(data.albums, decode(c.q("keyword")), "title"))) c.x.item("album_item", albumFields(a));
        });
        on("search_playlist_array", c -> {
            for (Map<String, String> l : paged(c, searchPlaylists(decode(c.q("keyword"))))) c.x.item("playlist_item", l);
        });
        on("search_mv_array", c -> {
            for (Map<String, Object> mv : paged(c, data.search(data.mvs, decode(c.q("keyword")), "name"))) c.x.item("mv_item", mvFields(mv));
        });
        on("search_user_array", c -> {
            for (Map<String, Object> u : paged(c, data.search(data.users, decode(c.q("keyword")), "nickname"))) {
                c.x.item("user_item", userFields(data.accounts.get(s(u, "uid"))));
            }
        });
        on("search_podcast", c -> {
            List<Map<String, Object>> found = data.search(data.podcasts, decode(c.q("keyword")), "title", "author", "description");
            category(c, "search", decode(c.q("keyword")), found);
        });
        on("autoComplete", c -> {
            String k = decode(c.q("keyword"));
            for (Map<String, Object> s : data.search(data.singers, k, "name")) c.x.leaf("title", s(s, "name"));
            for (Map<String, Object> a : data.search(data.albums, k, "title")) c.x.leaf("title", s(a, "title"));
            for (Map<String, Object> s : data.searchSongs(k)) c.x.leaf("title", s(s, "title"));
        });
        on("hot_keyword", c -> {
            // The most played songs of all users, then the catalogue's order.
            Map<String, Integer> plays = new HashMap<>();
            for (User u : data.accounts.values()) u.plays.forEach((id, count) -> plays.merge(id, count, Integer::sum));
            List<Map<String, Object>> songs = new ArrayList<>(data.songs);
            songs.sort((a, b) -> plays.getOrDefault(s(b, "id"), 0) - plays.getOrDefault(s(a, "id"), 0));
            c.x.open("hotkeyword");
            for (Map<String, Object> s : songs.subList(0, Math.min(5, songs.size()))) c.x.leaf("keyword", s(s, "title"));
            c.x.close();
        });

        // --- info ---
        on("album_info", c -> {
            Map<String, Object> album = data.album(c.q("albumid"));
            if (album == null) {
                c.fail("-1", "找不到該專輯");
                return;
            }
            for (Map.Entry<String, String> e : albumFields(album).entrySet()) c.x.leaf(e.getKey(), e.getValue());
            List<Map<String, Object>> songs = data.songsOf("album", s(album, "id"));
            c.x.leaf("totals", songs.size());
            songs(c, "song", songs);
        });
        on("singer_info", c -> {
            Map<String, Object> singer = data.singer(c.q("singerid"));
            if (singer == null) {
                c.fail("-1", "找不到該歌手");
                return;
            }
            c.x.leaf("singer_id", s(singer, "id")).leaf("singer_name", s(singer, "name")).leaf("singer_pic_url", img("singer", s(singer, "id")))
                    .leaf("singer_intro", s(singer, "intro"));
            List<Map<String, Object>> albums = albumsOfSinger(s(singer, "id"));
            for (Map<String, Object> a : albums) c.x.item("album", albumFields(a));
            // The newest album by release date heads the singer page.
            Map<String, Object> newest = null;
            for (Map<String, Object> a : albums) if (newest == null || s(a, "date").compareTo(s(newest, "date")) > 0) newest = a;
            if (newest != null) c.x.item("newalbum", albumFields(newest));
            for (Map<String, Object> mv : data.mvs) {
                if (s(data.singerOf(data.song(s(mv, "song"))), "id").equals(s(singer, "id"))) c.x.item("mv", mvFields(mv));
            }
            songs(c, "song", data.songsOf("singer", s(singer, "id")));
        });
        on("singer_playlistrand", c -> {
            List<Map<String, Object>> songs = new ArrayList<>(data.songsOf("singer", c.q("singerid")));
            Collections.shuffle(songs);
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> s : songs) ids.add(s(s, "id"));
            c.x.leaf("song_ids", String.join(",", ids));
        });
        on("singer_info_album", c -> {
            for (Map<String, Object> a : paged(c, albumsOfSinger(c.q("singerid")))) c.x.item("album", albumFields(a));
        });
        on("get_related", c -> {
            // Singers (kind 0, a page at a time) and albums (kind 1) of the same kind as the given
            // singer or album's singer; without a kind, both.
            String albumId = !c.q("albumid").isEmpty() ? c.q("albumid") : c.q("album_id");
            Map<String, Object> singer = !c.q("singerid").isEmpty() ? data.singer(c.q("singerid"))
                    : !c.q("singer_id").isEmpty() ? data.singer(c.q("singer_id")) : data.singerOf(data.album(albumId));
            if (singer == null) {
                c.fail("-1", "查無資料");
                return;
            }
            if (!c.q("kind").equals("1")) {
                List<Map<String, Object>> singers = new ArrayList<>();
                for (Map<String, Object> other : data.singers) {
                    if (other != singer && s(other, "kind").equals(s(singer, "kind"))) singers.add(other);
                }
                for (Map<String, Object> other : paged(c, singers)) c.x.item("singer", singerFields(other, c.user));
            }
            if (!c.q("kind").equals("0")) {
                for (Map<String, Object> a : data.albums) {
                    if (!s(a, "singer").equals(s(singer, "id")) && s(data.singerOf(a), "kind").equals(s(singer, "kind"))) c.x.item("album", albumFields(a));
                }
            }
        });
        Handler songInfo = c -> {
            for (String id : decode(c.q("songid")).split(",")) {
                Map<String, Object> song = data.song(id.trim());
                if (song == null) {
                    for (Map<String, Object> s : data.songs) if (s(s, "isrc").equals(id.trim())) song = s;
                }
                if (song != null) {
                    Map<String, String> f = songFields(song, 0);
                    if (c.key.equals("song_info_isrc")) f.put("song_id_request", id.trim());
                    c.x.item("song", f);
                }
            }
        };
        on("song_info", songInfo);
        on("song_info_isrc", songInfo);
        on("lrc_info", c -> {
            Map<String, Object> song = data.song(c.q("songid"));
            if (song == null) {
                c.fail("-1", "查無歌詞");
                return;
            }
            c.x.leaf("lrc", lrc(song)).leaf("lyrics_type", "2").leaf("lrc_url", base + "/lyrics/" + s(song, "id"));
        });
        Handler play = c -> {
            Map<String, Object> song = data.song(c.q("songid"));
            if (song == null) {
                c.fail("-1", "查無此歌曲");
                return;
            }
            c.x.leaf("play_url", base + "/media/play_android?songid=" + s(song, "id"));
        };
        on("play_iphone", play);
        on("play", play);
        on("artist_mv_info", c -> {
            Map<String, Object> mv = data.byId(data.mvs, c.q("mv_id"));
            if (mv == null) {
                c.fail("-1", "查無此MV");
                return;
            }
            c.x.item("mv_item", mvFields(mv));
        });
        on("artist_mv_array", c -> {
            for (Map<String, Object> mv : paged(c, mvsOfKind(c.q("kind")))) c.x.item("mv_item", mvFields(mv));
        });
        on("mv_playlist", c -> {
            // the older MV list reads each MV under "mv"; type is the kind of the spinner's choice
            for (Map<String, Object> mv : paged(c, mvsOfKind(c.q("type")))) c.x.item("mv", mvFields(mv));
        });
        on("mv_typelist", c -> {
            for (Map<String, String> kind : kinds(data.mvs)) c.x.open("mv_type").leaf("typeid", kind.get("id")).leaf("title", kind.get("name")).close();
        });
        on("fv_live_stream", c -> {
            // The catalogue's live stream while it is on (times as the app's yyyyMMddHHmmssSSS), one
            // scene per MV that it lists; otherwise the answer says there is none now.
            Map<String, Object> json = new LinkedHashMap<>();
            Map<String, Object> live = data.live;
            String now = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date());
            if (live == null || now.compareTo(s(live, "start")) < 0 || now.compareTo(s(live, "end")) > 0) {
                json.put("status", "1");
                json.put("code", "404");
                json.put("message", "目前沒有直播");
                c.json = new Gson().toJson(json);
                return;
            }
            List<Map<String, String>> scenes = new ArrayList<>();
            for (String mvId : strings(live, "scenes")) {
                Map<String, String> scene = new LinkedHashMap<>();
                scene.put("streamingId", mvId);
                scene.put("streamingUrl", mvFields(data.byId(data.mvs, mvId)).get("mv_play_url"));
                scenes.add(scene);
            }
            Map<String, Object> stream = new LinkedHashMap<>();
            stream.put("isMultiView", scenes.size() > 1);
            stream.put("liveStreamPhoto", img("live", s(live, "id")));
            stream.put("liveStreamStartTime", s(live, "start"));
            stream.put("liveStreamEndTime", s(live, "end"));
            stream.put("streaming", scenes.get(0).get("streamingUrl"));
            stream.put("streamingListScene", scenes);
            json.put("status", "0");
            json.put("code", "200");
            json.put("message", s(live, "title"));
            json.put("data", stream);
            c.json = new Gson().toJson(json);
        });
        on("share_info", c -> {
            String id = c.q("id").isEmpty() ? c.q("event_id") : c.q("id");
            // The LINE text names what is shared: event type 2 a song, 3 an album, 4 a singer, 5 a playlist.
            String name;
            switch (c.q("event_type")) {
                case "2":
                    name = data.song(id) == null ? "" : s(data.song(id), "title") + " - " + s(data.singerOf(data.song(id)), "name");
                    break;
                case "3":
                    name = data.album(id) == null ? "" : s(data.album(id), "title") + " - " + s(data.singerOf(data.album(id)), "name");
                    break;
                case "4":
                    name = s(data.singer(id), "name");
                    break;
                case "5":
                    name = findPlaylist(id) == null ? "" : findPlaylist(id).title;
                    break;
                default:
                    name = "";
            }
            c.x.leaf("url", base + "/web/share/" + id).leaf("text", (name.isEmpty() ? "Listen" : name) + ": " + base + "/web/share/" + id);
        });
        on("fb_share_info", c -> {
            // a song (songid) or an album (albumid): its title and singer, and a song's album; a singer
            // (singerid): its name and picture; an O-Life item (contextitemid, a station): its title and picture
            Map<String, Object> song = data.song(c.q("songid")), album = song != null ? data.albumOf(song) : data.album(c.q("albumid"));
            Map<String, Object> singer = data.singer(c.q("singerid")), item = data.byId(data.stations, c.q("contextitemid"));
            String title = song != null ? s(song, "title") : album != null ? s(album, "title") : singer != null ? s(singer, "name") : item != null ? s(item, "title") : "Melnolin";
            String picture = album != null ? img("album", s(album, "id")) : singer != null ? img("singer", s(singer, "id")) : item != null ? img("station", s(item, "id")) : "";
            String key = song != null ? "songid" : album != null ? "albumid" : singer != null ? "singerid" : "contextitemid";
            c.x.leaf("name", title).leaf("caption", album == null ? "" : s(data.singerOf(album), "name"))
                    .leaf("description", song == null ? "" : s(album, "title")).leaf("link", base + "/web/share/" + c.q(key))
                    .leaf("picture", picture).leaf("message", title);
        });

        // --- home, lists and charts ---
        on("melnolin_info", c -> {
            // recommended albums; the month's hot list is of playlists
            c.x.open("hotrecommendation").leaf("title", "熱門推薦");
            for (Map<String, Object> a : data.albums) c.x.item("album", albumFields(a));
            c.x.close().open("newalbum").leaf("title", "新專輯");
            for (Map<String, Object> a : newestAlbums()) {
                c.x.open("menu").leaf("title", s(a, "title")).leaf("kind", s(a, "type")).leaf("album_pic_url", img("album", s(a, "id")))
                        .leaf("album_id", s(a, "id")).close();
            }
            c.x.close().open("newsong").leaf("title", "新歌");
            songs(c, "song", data.songs(strings(rank("R2"), "songs")));
            c.x.close().open("rank").leaf("title", s(rank("R1"), "title")).leaf("album_pic_url", img("rank", "R1"));
            songs(c, "song", data.songs(strings(rank("R1"), "songs")));
            c.x.close().open("hot_in_month").leaf("title", "本月熱門");
            for (Map<String, String> l : publicPlaylists()) c.x.item("playlist", l);
            // the hot playlists: the public playlists with the most songs first
            c.x.close().open("hotplaylist").leaf("title", "熱門歌單");
            List<Map<String, String>> hot = publicPlaylists();
            hot.sort((a, b) -> Integer.parseInt(b.get("totals")) - Integer.parseInt(a.get("totals")));
            for (Map<String, String> l : hot) c.x.item("playlist", l);
            c.x.close().open("just_for_you").leaf("title", "為你推薦");
            for (Map<String, Object> st : data.stations) {
                c.x.open("jfy_rec").leaf("id", s(st, "id")).leaf("section", s(st, "id")).leaf("title", s(st, "title"))
                        .leaf("description", s(st, "kind")).leaf("album_pic_url", img("station", s(st, "id")))
                        .leaf("jfy_rec_pic_url", img("station", s(st, "id"))).close();
            }
            c.x.close().open("lossless_album").leaf("title", "無損音質");
            for (Map<String, Object> a : data.albums) if ("1".equals(s(a, "lossless"))) c.x.item("album", albumFields(a));
            c.x.close().open("hot_artist_mv").leaf("title", "熱門MV");
            for (Map<String, Object> mv : data.mvs) c.x.item("mv_item", mvFields(mv));
            c.x.close().open("podcast_recommendation").leaf("title", "Podcast");
            for (Map<String, Object> p : podcastsByCollectors()) podcastBanner(c, "podcast_banner", p);
            c.x.close();
        });
        Handler banners = c -> {
            // One banner for each of the newest albums.
            int i = 0;
            for (Map<String, Object> a : newestAlbums()) {
                c.x.open("banner").leaf("banner_id", "B" + (++i)).leaf("banner_title", s(a, "title")).leaf("click_type", "1")
                        .leaf("pic_url", img("banner", s(a, "id"))).leaf("url", "").leaf("album_id", s(a, "id")).leaf("singer_id", s(a, "singer"))
                        .leaf("playlist_id", "").leaf("song_id", "").leaf("play_url", "").close();
            }
        };
        on("home_banner", banners);
        on("article_banner", banners);
        on("online_playlist", c -> {
            String type = c.q("type");
            if (type.equals("playlist_rank")) {
                Map<String, Object> rank = rank(c.q("kind"));
                if (rank == null) rank = data.ranks.get(0);
                c.x.leaf("kind_title", s(rank, "title")).leaf("playlistTitle", s(rank, "title")).leaf("playlistPic", img("rank", s(rank, "kind")));
                songs(c, "song", paged(c, data.songs(strings(rank, "songs"))));
            } else if (type.equals("playlist_recom")) {
                for (Map<String, String> l : paged(c, publicPlaylists())) c.x.item("playlist", l);
            } else if (type.equals("playlist_pre")) {
                songs(c, "song", paged(c, data.songs(strings(rank("R2"), "songs"))));
            } else {
                List<Map<String, Object>> albums = new ArrayList<>();
                for (Map<String, Object> a : newestAlbums()) if (c.q("kind").isEmpty() || s(a, "type").equals(c.q("kind"))) albums.add(a);
                for (Map<String, Object> a : paged(c, albums)) c.x.item("album", albumFields(a));
            }
        });
        on("online_playlist_menu", c -> {
            if (c.q("type").equals("1")) {
                for (Map<String, Object> rank : data.ranks) {
                    List<Map<String, Object>> songs = data.songs(strings(rank, "songs"));
                    c.x.open("menu").leaf("kind", s(rank, "kind")).leaf("title", s(rank, "title")).leaf("totals", songs.size())
                            .leaf("playlist_title", s(rank, "title")).leaf("playlist_pic", img("rank", s(rank, "kind")));
                    songs(c, "song", songs.subList(0, Math.min(5, songs.size())));
                    c.x.close();
                }
            } else {
                Map<String, Integer> kinds = new LinkedHashMap<>();
                for (Map<String, Object> a : data.albums) kinds.merge(s(a, "type"), 1, Integer::sum);
                kinds.forEach((kind, count) -> c.x.open("menu").leaf("kind", kind).leaf("title", kind.equals("1") ? "華語" : "其他").leaf("totals", count).close());
            }
        });
        on("user_playlist_attribute", c -> {
            for (Map<String, Object> group : data.attributeGroups) {
                c.x.open("attribute_group").leaf("attribute_group_name", s(group, "name")).leaf("attribute_group_icon", img("group", s(group, "name")));
                for (Map<String, Object> a : Catalogue.list(group, "attributes")) {
                    c.x.open("attribute").leaf("attribute_id", s(a, "id")).leaf("attribute_name", s(a, "name"))
                            .leaf("attribute_photo_url", img("attribute", s(a, "id"))).close();
                }
                c.x.close();
            }
            if (c.q("hotplaylist").equals("y")) {
                c.x.open("hotplaylist").leaf("title", "熱門歌單");
                for (Map<String, String> l : publicPlaylists()) c.x.item("playlist", l);
                c.x.close();
            }
        });
        on("melnolin_info_playlist", c -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (User u : data.accounts.values()) {
                for (OwnList l : u.playlists.values()) {
                    if (l.type.equals("0") && (c.q("kind").isEmpty() || l.attributes.contains(c.q("kind")))) {
                        list.add(playlistFields(l.id, l.title, l.description, u, l.songs, l.ts));
                    }
                }
            }
            c.x.leaf("kind_title", attributeName(c.q("kind")));
            for (Map<String, String> l : paged(c, list)) c.x.item("playlist", l);
        });
        on("song_playlist", c -> {
            String id = c.q("playlistid").isEmpty() ? c.q("playlist_id") : c.q("playlistid");
            OwnList l = findPlaylist(id);
            if (l == null) {
                c.fail("-1", "查無此歌單");
                return;
            }
            User owner = ownerOf(id);
            for (Map.Entry<String, String> e : playlistFields(l.id, l.title, l.description, owner, l.songs, l.ts).entrySet()) {
                if (!e.getKey().equals("totals")) c.x.leaf(e.getKey(), e.getValue());
            }
            songs(c, "song_item", data.songs(l.songs));
        });
        on("playlist_info", c -> {
            OwnList l = findPlaylist(c.q("playlistid"));
            if (l != null) songs(c, "song", data.songs(l.songs));
        });
        on("playlist_desc", c -> {
            OwnList l = findPlaylist(c.q("playlistid").isEmpty() ? c.q("playlist_id") : c.q("playlistid"));
            if (l == null) {
                c.fail("-1", "查無此歌單");
                return;
            }
            c.x.leaf("title", l.title).leaf("description", l.description).leaf("playlist_desc", l.description);
            Map<String, String> f = playlistFields(l.id, l.title, l.description, ownerOf(l.id), l.songs, l.ts);
            c.x.open("playlist");
            for (String k : new String[]{"playlist_id", "playlist_name", "playlist_desc", "playlist_pic_url"}) c.x.leaf(k, f.get(k));
            c.x.close();
        });
        Handler station = c -> {
            Map<String, Object> st = data.byId(data.stations, c.q("section").isEmpty() ? c.q("channelid") : c.q("section"));
            if (st == null) {
                c.fail("-1", "查無資料");
                return;
            }
            c.x.leaf("channel_title", s(st, "title")).leaf("channel_cover", img("station", s(st, "id")))
                    .leaf("title", s(st, "title")).leaf("description", s(st, "kind")).leaf("totals", strings(st, "songs").size());
            songs(c, c.key.equals("just_for_you_rec") ? "song_item" : "song", data.songs(strings(st, "songs")));
        };
        on("channel_playlist", station);
        on("just_for_you_rec", station);
        on("jfy_rec_desc", c -> {
            Map<String, Object> st = data.byId(data.stations, c.q("section"));
            if (st == null) {
                c.fail("-1", "查無資料");
                return;
            }
            // one jfy_rec: its cover and the covers of its songs' albums
            c.x.open("jfy_rec").leaf("id", s(st, "id")).leaf("name", s(st, "title"))
                    .leaf("desc", s(st, "kind") + ": " + strings(st, "songs").size() + " songs").leaf("jfy_rec_pic_url", img("station", s(st, "id")));
            for (Map<String, Object> song : data.songs(strings(st, "songs"))) c.x.leaf("album_pic_url", img("album", s(data.albumOf(song), "id")));
            c.x.close();
        });
        on("channel_list", c -> {
            Map<String, List<Map<String, Object>>> kinds = new LinkedHashMap<>();
            for (Map<String, Object> st : data.stations) kinds.computeIfAbsent(s(st, "kind"), k -> new ArrayList<>()).add(st);
            int order = 0;
            for (Map.Entry<String, List<Map<String, Object>>> kind : kinds.entrySet()) {
                c.x.open("channel_kind").leaf("channel_kind_title", kind.getKey()).leaf("channel_kind_order", ++order)
                        .leaf("channel_kind_totals", kind.getValue().size());
                for (Map<String, Object> st : kind.getValue()) {
                    c.x.open("channel").leaf("channel_id", s(st, "id")).leaf("channel_title", s(st, "title"))
                            .leaf("channel_cover", img("station", s(st, "id"))).close();
                }
                c.x.close();
            }
        });
        on("context_time", c -> {
            // One period of the day for each station, numbered from 1 as the app reads the period id.
            for (int i = 0; i < data.stations.size(); i++) {
                Map<String, Object> st = data.stations.get(i);
                c.x.open("DATA").leaf("context_time_id", i + 1).leaf("time_name", s(st, "title")).leaf("stime", "00:00").leaf("etime", "23:59").close();
            }
        });
        on("context_item", c -> {
            int period = num(c.q("context_time_id"), 0);
            if (period < 1 || period > data.stations.size()) return;
            Map<String, Object> st = data.stations.get(period - 1);
            c.x.open("DATA").leaf("context_item_id", s(st, "id")).leaf("item_name", s(st, "title")).leaf("image_url", img("station", s(st, "id"))).close();
        });
        on("context_item_songlist", c -> {
            Map<String, Object> st = data.byId(data.stations, c.q("context_item_id"));
            if (st != null) songs(c, "song", data.songs(strings(st, "songs")));
        });
        on("hq_type_album", c -> {
            // kind 100 is the recommendation, 99 the newest first, any other kind a language (the album's type)
            String kind = c.q("kind");
            boolean all = kind.isEmpty() || kind.equals("99") || kind.equals("100");
            List<Map<String, Object>> lossless = new ArrayList<>();
            for (Map<String, Object> a : kind.equals("99") ? newestAlbums() : data.albums) {
                if ("1".equals(s(a, "lossless")) && (all || s(a, "type").equals(kind))) lossless.add(a);
            }
            for (Map<String, Object> a : paged(c, lossless)) c.x.item("album", albumFields(a));
        });
        on("hq_playlist", c -> {
            for (Map<String, Object> rank : data.ranks) c.x.open("menu").leaf("kind", s(rank, "kind")).leaf("title", s(rank, "title")).leaf("type", "rank").close();
        });
        on("hq_rank_list", c -> songs(c, "song", paged(c, data.songs(strings(rank(c.q("kind")), "songs")))));
        on("index_list_menu", c -> {
            for (Map<String, String> kind : kinds(data.singers)) {
                c.x.open("singer_idx_item").leaf("song_type_id", kind.get("id")).leaf("song_type_name", kind.get("name")).close();
            }
        });
        on("index_list", c -> {
            // kind is a category of index_list_menu, skind the singer-type tab (0 all, 1 male, 2 female,
            // 3 band, 4 the others), a the alphabet button (1 = A), p the bopomofo button (no catalogue
            // name starts with one; 38 stands for digits and symbols); from_rec..end_rec is the page.
            List<String> types = Arrays.asList("", "Male", "Female", "Band");
            int type = num(c.q("skind"), 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> s : data.singers) {
                String name = s(s, "name").toUpperCase();
                boolean kind = c.q("kind").isEmpty() || c.q("kind").equals("0") || s(s, "kind").equals(c.q("kind"));
                boolean typed = type == 0 || (type < types.size() ? types.get(type).equals(s(s, "kind_name")) : !types.contains(s(s, "kind_name")));
                boolean letter = c.q("a").isEmpty() || name.startsWith(String.valueOf((char) ('A' + num(c.q("a"), 0) - 1)));
                boolean sound = c.q("p").isEmpty() || c.q("p").equals("38") && !name.isEmpty() && !Character.isLetter(name.charAt(0));
                if (kind && typed && letter && sound) list.add(s);
            }
            c.x.leaf("totals", list.size());
            int from = Math.min(num(c.q("from_rec"), 0), list.size());
            for (Map<String, Object> s : list.subList(from, Math.max(from, Math.min(num(c.q("end_rec"), list.size()), list.size())))) {
                c.x.open("singer_idx").leaf("singer_id", s(s, "id")).leaf("singer_name", s(s, "name")).leaf("singer_pic_url", img("singer", s(s, "id"))).close();
            }
        });
        on("followers", c -> {
            // Listening along with an artist: the song the artist's account played most.
            User artist = data.accounts.get(c.q("friendid"));
            String songId = artist == null || artist.plays.isEmpty() ? "" : Collections.max(artist.plays.entrySet(), Map.Entry.comparingByValue()).getKey();
            Map<String, Object> song = data.song(songId);
            if (song == null) {
                c.fail("-1", "目前沒有播放");
                return;
            }
            // The live id is the artist's session of today (its chat room), and nowtime how many
            // seconds into the song the artist is, the song going round by the server's clock.
            String live = "";
            for (Map<String, Object> e : data.events) if (n(e, "day") == 0 && s(e, "account").equals(artist.uid)) live = s(e, "id");
            c.x.leaf("artist_live_id", live).leaf("nowtime", System.currentTimeMillis() / 1000 % n(song, "seconds")).leaf("play_status", "1")
                    .leaf("next_songid", songId).leaf("song_length", s(song, "seconds"));
            c.x.item("song", songFields(song, 1));
        });
        on("get_ad_info", c -> {
            // The audio ad is the newest album's: its cover and the preview of its first song.
            Map<String, Object> album = newestAlbums().get(0);
            List<Map<String, Object>> songs = data.songsOf("album", s(album, "id"));
            if (songs.isEmpty()) return;
            c.x.leaf("ad_title", s(album, "title")).leaf("ad_pic_url", img("album", s(album, "id")))
                    .leaf("ad_play_url", base + "/media/play_demo?songid=" + s(songs.get(0), "id"));
        });
        on("star_calendar", c -> {
            // The artists' listening sessions from today on, the soonest first; listening along
            // (enable) is open on the session's day.
            for (Map<String, Object> e : paged(c, sessions(true))) {
                Map<String, Object> singer = data.singer(s(e, "singer"));
                c.x.open("event").leaf("event_title", s(e, "title")).leaf("event_date", day(e, "yyyyMMdd")).leaf("start_time", s(e, "start"))
                        .leaf("end_time", s(e, "end")).leaf("singer_id", s(singer, "id")).leaf("singer", s(singer, "name"))
                        .leaf("pic_url", img("singer", s(singer, "id"))).leaf("enable", n(e, "day") == 0 ? "true" : "false")
                        .leaf("singer_userid", s(e, "account")).close();
            }
        });
        on("history_star_list", c -> {
            for (Map<String, Object> e : paged(c, sessions(false))) {
                Map<String, Object> singer = data.singer(s(e, "singer"));
                c.x.open("history").leaf("history_id", s(e, "id")).leaf("h_date", day(e, "yyyy-MM-dd")).leaf("singer", s(singer, "name"))
                        .leaf("pic_url", img("singer", s(singer, "id"))).close();
            }
        });
        on("history_star_info", c -> songs(c, "song", paged(c, data.songs(strings(data.byId(sessions(false), c.q("history_id")), "songs")))));
        on("feeling_wall_banner", c -> {
            for (Map<String, Object> a : newestAlbums()) c.x.open("banner").leaf("url", img("banner", s(a, "id"))).close();
        });
        on("feeling_wall_default_photo", c -> {
            // One photo album of the feeling wall per singer, with the covers of the singer's albums.
            c.x.leaf("default_album_list_version_code", data.albums.size());
            for (Map<String, Object> singer : data.singers) {
                c.x.open("album").leaf("album_name", s(singer, "name"));
                for (Map<String, Object> a : albumsOfSinger(s(singer, "id"))) c.x.leaf("url", img("album", s(a, "id")));
                c.x.close();
            }
        });

        // --- podcasts ---
        on("podcast_kind", c -> {
            for (Map<String, Object> k : data.podcastKinds) {
                c.x.open("podcast_kind").leaf("kind", s(k, "kind")).leaf("kind_title", s(k, "title")).leaf("pic_url", img("kind", s(k, "kind"))).close();
            }
        });
        on("podcast_explore_channel", c -> {
            for (Map<String, Object> k : data.podcastKinds) {
                if (!c.q("kind").isEmpty() && !s(k, "kind").equals(c.q("kind"))) continue;
                c.x.open("podcast_kind").leaf("kind", s(k, "kind")).leaf("title", s(k, "title"));
                for (String channel : new String[]{"0", "1"}) {
                    category(c, s(k, "kind"), channel.equals("0") ? "最新" : "熱門", channel, channel(s(k, "kind"), channel));
                }
                c.x.close();
            }
        });
        on("podcast_news", c -> {
            c.x.open("banners").leaf("title", "Podcast");
            for (Map<String, Object> p : data.podcasts) podcastBanner(c, "banner", p);
            c.x.close();
            for (Map<String, Object> k : data.podcastKinds) category(c, s(k, "kind"), s(k, "title"), podcastsOfKind(s(k, "kind")));
        });
        on("podcast_recommend", c -> category(c, c.q("kind"), c.q("which_channel"), c.q("which_channel"), paged(c, channel(c.q("kind"), c.q("which_channel")))));
        on("podcast_channel_rank", c -> category(c, c.q("kind"), "排行", podcastsByCollectors()));
        on("podcast_item_rank", c -> {
            c.x.open("rank_podcast_item").leaf("kind", c.q("kind")).leaf("title", "單集排行");
            for (Map<String, Object> p : podcastsByCollectors()) {
                for (int i = 0; i < Catalogue.list(p, "episodes").size(); i++) c.x.item("podcast_item", episodeFields(p, i));
            }
            c.x.close();
        });
        on("add_podcast", c -> {
            if (data.byId(data.podcasts, c.q("podcast_id")) == null) {
                c.fail("-1", "查無此Podcast");
                return;
            }
            c.user.podcasts.put(c.q("podcast_id"), data.tick());
            c.x.leaf("message", "已收藏").leaf("timestamp", c.user.podcasts.get(c.q("podcast_id")));
        });
        on("remove_podcast", c -> {
            if (c.user.podcasts.remove(c.q("podcast_id")) == null) {
                c.fail("-1", "尚未收藏");
                return;
            }
            c.x.leaf("message", "已取消收藏").leaf("timestamp", data.tick());
        });
        on("collect_podcast", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : c.user.podcasts.keySet()) list.add(data.byId(data.podcasts, id));
            c.x.leaf("result", "0").leaf("totals", list.size());
            for (Map<String, Object> p : list) {
                Map<String, String> f = podcastFields(p);
                f.put("ts", String.valueOf(c.user.podcasts.get(s(p, "id"))));
                c.x.item("podcast", f);
            }
        });

        // --- collections ---
        on("setcollect", c -> {
            Map<String, Collected> target = c.q("type").equals("1") ? c.user.singers : c.user.albums;
            List<Map<String, Object>> events = new Gson().fromJson(decode(c.q("content")), new TypeToken<List<Map<String, Object>>>() { }.getType());
            long ts = data.tick();
            for (Map<String, Object> e : events == null ? Collections.<Map<String, Object>>emptyList() : events) {
                String id = s(e, "event_id");
                boolean exists = c.q("type").equals("1") ? data.singer(id) != null : data.album(id) != null;
                if (!exists) {
                    c.fail("-1", "查無資料");
                    return;
                }
                Collected item = target.computeIfAbsent(id, k -> new Collected());
                item.ts = ts;
                switch (c.q("event_type")) {
                    case "0":
                        item.deleted = false;
                        item.sort = target.size();
                        break;
                    case "1":
                        item.sort = n(e, "sort");
                        break;
                    default:
                        item.deleted = true;
                        break;
                }
            }
            c.x.leaf("ts", ts);
        });
        on("getcollect", c -> {
            long since = c.q("ts").isEmpty() ? 0 : Long.parseLong(c.q("ts"));
            boolean singers = c.q("type").equals("1");
            for (Map.Entry<String, Collected> e : (singers ? c.user.singers : c.user.albums).entrySet()) {
                if (e.getValue().ts <= since) continue;
                Map<String, String> f = new LinkedHashMap<>();
                if (singers) {
                    Map<String, Object> s = data.singer(e.getKey());
                    f.put("singer_id", e.getKey());
                    f.put("singer", s(s, "name"));
                    f.put("singer_pic", img("singer", e.getKey()));
                } else {
                    Map<String, Object> a = data.album(e.getKey());
                    f.put("album_id", e.getKey());
                    f.put("album_title", s(a, "title"));
                    f.put("singer", s(data.singerOf(a), "name"));
                    f.put("pic_url", img("album", e.getKey()));
                    f.put("r_date", s(a, "date"));
                }
                f.put("rights", "1");
                f.put("sort_index", String.valueOf(e.getValue().sort));
                f.put("isdelete", e.getValue().deleted ? "1" : "0");
                f.put("ts", String.valueOf(e.getValue().ts));
                c.x.item(singers ? "singer" : "album", f);
            }
        });
        on("myplaylist_info", c -> {
            OwnList l = c.user.playlists.get(c.q("playlistid"));
            if (l == null) l = findPlaylist(c.q("playlistid"));
            if (l == null) {
                c.fail("-1", "查無此歌單");
                return;
            }
            songs(c, "song", data.songs(l.songs));
        });

        // --- SNS: the user's playlists ---
        sns.put("GetPlayListCollection", c -> {
            int idx = 0;
            for (OwnList l : c.user.playlists.values()) {
                User owner = l.type.equals("0") ? c.user : ownerOf(l.id);
                OwnList shown = l.type.equals("0") ? l : findPlaylist(l.id);
                if (shown == null) continue;
                c.x.open("playlist").leaf("playlist_id", l.id).leaf("playlist_title", shown.title).leaf("playlist_type", l.type.equals("0") ? l.appType : "4")
                        .leaf("playlist_idx", ++idx).leaf("timestamp", l.ts).leaf("playlist_img_url", img("playlist", l.id))
                        .leaf("userid", owner == null ? "" : owner.uid).leaf("nick_name", owner == null ? "" : owner.nickname)
                        .leaf("playlist_desc", shown.description);
                for (String a : shown.attributes) c.x.leaf("playlist_attribute", a);
                c.x.close();
            }
        });
        Handler setPlaylists = c -> {
            String xml = c.q("xml");
            for (String item : tagTexts(xml, "playlist")) {
                String action = tagText(item, "actionID"), id = tagText(item, "playlist_id"), title = tagText(item, "playlist_title");
                if (action.equals("ADD")) {
                    if (id.isEmpty() || id.equals("null")) id = c.user.uid + "-" + data.tick();
                    if (c.key.equals("SetTrackListCollection")) {
                        if (findPlaylist(id) == null) {
                            c.fail("-1", "查無此歌單");
                            return;
                        }
                        c.user.playlists.put(id, new OwnList(id, findPlaylist(id).title, "1"));
                    } else {
                        int limit = Integer.parseInt(data.config.getOrDefault("myplaylist_menu", "20"));
                        if (c.user.playlists.size() >= limit) {
                            c.fail("-1", "歌單數量已達上限");
                            return;
                        }
                        c.user.playlists.put(id, new OwnList(id, title, "0"));
                        if (!tagText(item, "playlist_type").isEmpty()) c.user.playlists.get(id).appType = tagText(item, "playlist_type");
                    }
                    c.user.playlists.get(id).ts = data.tick();
                    c.x.leaf("playlist_id", id);
                } else if (action.equals("DEL") || action.equals("CANCEL")) {
                    c.user.playlists.remove(id);
                } else if (action.equals("UPD")) {
                    OwnList l = c.user.playlists.get(id);
                    if (l == null) {
                        c.fail("-1", "查無此歌單");
                        return;
                    }
                    if (!title.isEmpty() && !title.equals("null")) l.title = title;
                    if (l.type.equals("0") && !tagText(item, "playlist_type").isEmpty()) l.appType = tagText(item, "playlist_type");
                    if (xml.contains("<isAttribute>1</isAttribute>")) {
                        l.attributes.clear();
                        l.attributes.addAll(tagTexts(item, "playlist_attribute"));
                    }
                    l.ts = data.tick();
                }
            }
        };
        sns.put("SetPlayListCollection", setPlaylists);
        sns.put("SetTrackListCollection", setPlaylists);
        sns.put("SetPlayList", c -> {
            String xml = c.q("xml");
            OwnList l = c.user.playlists.get(tagText(xml, "playlist_id"));
            if (l == null || !l.type.equals("0")) {
                c.fail("-1", "查無此歌單");
                return;
            }
            List<String> ids = new ArrayList<>();
            for (String id : tagText(xml, "songid").split(",")) if (data.song(id.trim()) != null) ids.add(id.trim());
            if (ids.size() > Integer.parseInt(data.config.getOrDefault("myplaylist_song", "200"))) {
                c.fail("-1", "歌曲數量已達上限");
                return;
            }
            l.songs.clear();
            l.songs.addAll(ids);
            l.ts = data.tick();
        });
    }

    private Map<String, String> userFields(User u) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user_uid", u.uid);
        f.put("user_name", u.nickname);
        f.put("user_pic_url", u.picture.isEmpty() ? img("user", u.uid) : u.picture);
        f.put("is_artist", u.artist ? "1" : "0");
        return f;
    }

    private List<Map<String, String>> searchPlaylists(String keyword) {
        List<Map<String, String>> out = new ArrayList<>();
        String k = keyword.trim().toLowerCase();
        if (k.isEmpty()) return out;
        for (Map<String, String> l : publicPlaylists()) {
            if ((l.get("playlist_name") + "\n" + l.get("playlist_desc")).toLowerCase().contains(k)) out.add(l);
        }
        return out;
    }

    private void category(Call c, String kind, String title, List<Map<String, Object>> podcasts) {
        category(c, kind, title, podcasts.size() + " podcasts", podcasts);
    }

    private void category(Call c, String kind, String title, String description, List<Map<String, Object>> podcasts) {
        c.x.open("category").leaf("kind", kind).leaf("kind_title", title).leaf("description", description);
        for (Map<String, Object> p : podcasts) c.x.item("podcast", podcastFields(p));
        c.x.close();
    }

    /** A kind's podcasts: channel "0" newest episode first, any other the most collected first. */
    private List<Map<String, Object>> channel(String kind, String channel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : channel.equals("0") ? data.podcasts : podcastsByCollectors()) if (s(p, "kind").equals(kind)) out.add(p);
        if (channel.equals("0")) out.sort((a, b) -> latestEpisode(b).compareTo(latestEpisode(a)));
        return out;
    }

    private static String latestEpisode(Map<String, Object> podcast) {
        String latest = "";
        for (Map<String, Object> e : Catalogue.list(podcast, "episodes")) if (s(e, "date").compareTo(latest) > 0) latest = s(e, "date");
        return latest;
    }

    /** A banner that opens a podcast's page through the app's link (goto event 9). */
    private void podcastBanner(Call c, String tag, Map<String, Object> p) {
        c.x.open(tag).leaf("banner_id", s(p, "id")).leaf("banner_title", s(p, "title")).leaf("click_type", "4")
                .leaf("pic_url", img("podcast", s(p, "id")))
                .leaf("url", "melnolin://goto?event=9&podcast_id=" + s(p, "id") + "&rss_feed=" + base + "/rss/" + s(p, "id")).close();
    }

    private List<Map<String, Object>> podcastsOfKind(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : data.podcasts) if (s(p, "kind").equals(kind)) out.add(p);
        return out;
    }

    /** Podcasts by how many users collect them. */
    private List<Map<String, Object>> podcastsByCollectors() {
        List<Map<String, Object>> out = new ArrayList<>(data.podcasts);
        Map<String, Integer> counts = new HashMap<>();
        for (User u : data.accounts.values()) for (String id : u.podcasts.keySet()) counts.merge(id, 1, Integer::sum);
        out.sort((a, b) -> counts.getOrDefault(s(b, "id"), 0) - counts.getOrDefault(s(a, "id"), 0));
        return out;
    }

    private List<Map<String, Object>> newestAlbums() {
        List<Map<String, Object>> out = new ArrayList<>(data.albums);
        out.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
        return out;
    }

    private Map<String, Object> rank(String kind) {
        for (Map<String, Object> r : data.ranks) if (s(r, "kind").equals(kind)) return r;
        return null;
    }

    /** The MVs of a kind; no kind, or "0", is every MV. */
    private List<Map<String, Object>> mvsOfKind(String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> mv : data.mvs) if (kind.isEmpty() || kind.equals("0") || s(mv, "kind").equals(kind)) list.add(mv);
        return list;
    }

    private List<Map<String, String>> kinds(List<Map<String, Object>> items) {
        Map<String, Map<String, String>> kinds = new LinkedHashMap<>();
        for (Map<String, Object> s : items) {
            Map<String, String> k = new HashMap<>();
            k.put("id", s(s, "kind"));
            k.put("name", s(s, "kind_name"));
            kinds.putIfAbsent(s(s, "kind"), k);
        }
        return new ArrayList<>(kinds.values());
    }

    private String attributeName(String id) {
        for (Map<String, Object> g : data.attributeGroups) {
            for (Map<String, Object> a : Catalogue.list(g, "attributes")) if (s(a, "id").equals(id)) return s(a, "name");
        }
        return "";
    }
}

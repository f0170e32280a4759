/*
 * Stand-in for the app's backend (README: "Replacement backend"): its data. The catalogue
 * (singers, albums, songs with lyrics, playlists, stations, ranks, podcasts, MVs, a live stream, artists'
 * listening sessions, users) is read
 * from catalogue.json; the state it keeps per user (ticket and devices, pay type, collections,
 * own playlists, follows, play records, downloads) lives in memory for the life of the server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Catalogue {
    /** The key table's values for the app (config) and the server's own settings (server). */
    final Map<String, String> config, server;
    final List<Map<String, Object>> users, singers, albums, songs, playlists, stations, ranks, podcastKinds, podcasts, mvs, attributeGroups;
    /** The artists' listening sessions: singer, the singer's account, day (counted from today), hours, and the songs of past ones. */
    final List<Map<String, Object>> events;
    /** The live stream on the schedule: its times (as the app's compact timestamps) and its scenes (MV ids). */
    final Map<String, Object> live;
    final Map<String, User> accounts = new LinkedHashMap<>();
    private long clock = System.currentTimeMillis() / 1000;

    @SuppressWarnings("unchecked")
    Catalogue() {
        Map<String, Object> data;
        try (InputStreamReader in = new InputStreamReader(Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json cannot be read", e);
        }
        config = (Map<String, String>) data.get("config");
        server = (Map<String, String>) data.get("server");
        users = list(data, "users");
        singers = list(data, "singers");
        albums = list(data, "albums");
        songs = list(data, "songs");
        playlists = list(data, "playlists");
        stations = list(data, "stations");
        ranks = list(data, "ranks");
        podcastKinds = list(data, "podcast_kinds");
        podcasts = list(data, "podcasts");
        mvs = list(data, "mvs");
        attributeGroups = list(data, "attribute_groups");
        events = list(data, "events");
        live = (Map<String, Object>) data.get("live");
        for (Map<String, Object> u : users) {
            User user = new User(s(u, "uid"));
            user.nickname = s(u, "nickname");
            user.payTypeId = s(u, "pay_type_id");
            user.payTypeName = s(u, "pay_type_name");
            user.payDue = s(u, "pay_due");
            user.password = s(u, "password");
            user.msisdn = s(u, "msisdn");
            user.facebookId = s(u, "facebook_id");
            user.artist = "1".equals(s(u, "is_artist"));
            for (String song : strings(u, "plays")) user.plays.merge(song, 1, Integer::sum);
            accounts.put(user.uid, user);
        }
        for (Map<String, Object> p : playlists) {
            User owner = accounts.get(s(p, "owner"));
            if (owner != null) {
                OwnList own = new OwnList(s(p, "id"), s(p, "name"), "0");
                own.songs.addAll(strings(p, "songs"));
                own.attributes.addAll(strings(p, "attributes"));
                own.description = s(p, "desc");
                owner.playlists.put(own.id, own);
            }
        }
    }

    /** One account and what the server keeps for it. */
    static final class User {
        final String uid;
        String nickname = "", description = "", payTypeId = "", payTypeName = "", payDue = "", password = "", msisdn = "", facebookId = "";
        boolean artist;
        String ticket = "";
        String picture = "";
        final Set<String> devices = new LinkedHashSet<>();
        final Map<String, Collected> albums = new LinkedHashMap<>(), singers = new LinkedHashMap<>();
        final Map<String, Long> podcasts = new LinkedHashMap<>();
        final Map<String, OwnList> playlists = new LinkedHashMap<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Map<String, Integer> plays = new LinkedHashMap<>();
        final Set<String> downloads = new LinkedHashSet<>();
        final List<String> events = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Collected {
        int sort;
        long ts;
        boolean deleted;
    }

    /** A playlist of a user: type 0 is the user's own, 1 a public one the user follows. */
    static final class OwnList {
        final String id;
        String title, type, description = "";
        /** The playlist_type the app gives its own lists (1 new, 2 public, 3 private); followed lists are its type 4. */
        String appType = "3";
        long ts;
        final List<String> songs = new ArrayList<>();
        final List<String> attributes = new ArrayList<>();

        OwnList(String id, String title, String type) {
            this.id = id;
            this.title = title;
            this.type = type;
        }
    }

    synchronized long tick() {
        return ++clock;
    }

    /** Logs a user in on a device: a new ticket, which makes every older ticket stale. */
    synchronized String login(User user, String device) {
        user.devices.add(device);
        user.ticket = UUID.randomUUID().toString().replace("-", "");
        return user.ticket;
    }

    User freeUser(String uid) {
        return accounts.computeIfAbsent(uid, User::new);
    }

    User subscriber(String msisdn) {
        for (User u : accounts.values()) {
            if (!u.msisdn.isEmpty() && u.msisdn.equals(msisdn)) return u;
        }
        return null;
    }

    // --- lookups -----------------------------------------------------------------------------

    Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (s(m, "id").equals(id)) return m;
        }
        return null;
    }

    Map<String, Object> song(String id) {
        return byId(songs, id);
    }

    Map<String, Object> album(String id) {
        return byId(albums, id);
    }

    Map<String, Object> singer(String id) {
        return byId(singers, id);
    }

    Map<String, Object> albumOf(Map<String, Object> song) {
        return album(s(song, "album"));
    }

    Map<String, Object> singerOf(Map<String, Object> songOrAlbum) {
        Map<String, Object> album = songOrAlbum.containsKey("album") ? albumOf(songOrAlbum) : songOrAlbum;
        return singer(s(album, "singer"));
    }

    List<Map<String, Object>> songsOf(String field, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> song : songs) {
            boolean hit = field.equals("album") ? s(song, "album").equals(id) : s(singerOf(song), "id").equals(id);
            if (hit) out.add(song);
        }
        return out;
    }

    List<Map<String, Object>> songs(List<String> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> song = song(id);
            if (song != null) out.add(song);
        }
        return out;
    }

    Map<String, Object> mvOf(String songId) {
        for (Map<String, Object> mv : mvs) {
            if (s(mv, "song").equals(songId)) return mv;
        }
        return null;
    }

    /** Entries of the list whose fields hold the keyword, case-insensitively. */
    List<Map<String, Object>> search(List<Map<String, Object>> list, String keyword, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return out;
        for (Map<String, Object> m : list) {
            for (String field : fields) {
                Object v = m.get(field);
                String text = v instanceof List ? String.join("\n", strings(m, field)) : s(m, field);
                if (text.toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    /** Songs whose title, singer or album holds the keyword. */
    List<Map<String, Object>> searchSongs(String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> song : songs) {
            String text = s(song, "title") + "\n" + s(singerOf(song), "name") + "\n" + s(albumOf(song), "title");
            if (!keyword.trim().isEmpty() && text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                out.add(song);
            }
        }
        return out;
    }

    // --- values ------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    static List<String> strings(Map<String, Object> m, String key) {
        List<String> out = new ArrayList<>();
        Object v = m == null ? null : m.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) out.add(String.valueOf(o));
        }
        return out;
    }

    /** A field as text; JSON numbers come back without a fraction. */
    static String s(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v == null) return "";
        if (v instanceof Double) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static int n(Map<String, Object> m, String key) {
        String v = s(m, key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }
}

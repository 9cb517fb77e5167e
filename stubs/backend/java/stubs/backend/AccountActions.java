// Stand-in (not the real backend) for the account and document actions: users@* (PIN, profile,
// titles, opponents), countriesprocessor@getCountries, churches@getChurches, documentsync@*
// (bookmark/note sync), notifications@checkUpdate / enableDisableDialyVerses, feedback@saveComment.
// State is in memory; lists come from data/registration.json and data/app.json.
package stubs.backend;

import com.google.gson.*;
import stubs.backend.StubBackend.Req;

import java.util.*;

import static stubs.backend.StubBackend.*;

final class AccountActions {
    /** Stored user keys (AppPreferences.parseUser) and the request keys each is read from. */
    private static final String[][] FIELDS = {{"name", "fullname"}, {"email"}, {"mobile", "phone", "phone_number"}, {"title"},
            {"country", "country_uid"}, {"assembly"}, {"gender"}, {"church", "church_code", "churchCode"}, {"photo", "picture"},
            {"player_id", "playerid"}, {"calling_code", "callingCode"}};
    /** A seeded player's social links (only when set in registration.json). */
    static final String[] LINKS = {"facebook_url", "twitter_url", "instagram_url"};

    private final StubBackend app;
    final JsonObject config;
    private final List<JsonObject> countries, churches, titles;
    final Map<String, JsonObject> users = new LinkedHashMap<>();   // user_uid -> user
    final Map<String, Double> bots = new HashMap<>();              // seeded players: share of right answers
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, JsonObject> pins = new HashMap<>();  // phone key -> {pin, calling_code, country}
    private final Set<String> confirmed = new HashSet<>();          // phone keys users@verifyPin confirmed
    private final Map<String, Map<String, JsonObject>> bookmarks = new HashMap<>(), notes = new HashMap<>();
    private final Map<String, JsonObject> dailyVerses = new HashMap<>(), devices = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();

    AccountActions(StubBackend app) {
        this.app = app;
        JsonObject reg = app.load("registration.json");
        config = app.load("app.json");
        countries = list(reg, "countries");
        churches = list(reg, "churches");
        titles = list(reg, "titles");
        for (JsonObject p : list(reg, "players")) {
            JsonObject u = user(p.get("user_uid").getAsString(), new Req(p, null));
            for (String k : LINKS) if (p.has(k)) u.add(k, p.get(k));
            bots.put(p.get("user_uid").getAsString(), p.get("bot_accuracy").getAsDouble());
        }
    }

    void register(Map<String, StubBackend.Action> m) {
        m.put("users@requestForPin", this::requestForPin);
        m.put("users@verifyPin", this::verifyPin);
        m.put("users@registerUser", this::registerUser);
        m.put("users@getTitles", r -> put(ok(), "data", titles));
        m.put("users@getSuggestionOponents", this::suggestOpponents);
        m.put("users@searchOpponent", this::searchOpponent);
        m.put("countriesprocessor@getCountries", this::getCountries);
        m.put("churches@getChurches", this::getChurches);
        m.put("documentsync@syncBookmark", r -> sync(r, bookmarks, "bookmark", "title", "bookEnglish", "bookTwi", "verseNumbers", "dateCreated", "bookmarkColor"));
        m.put("documentsync@syncNotes", r -> sync(r, notes, "note", "title", "note", "dateCreated"));
        m.put("documentsync@pullBookmarks", r -> pull(r, bookmarks, "my_bookmarks"));
        m.put("documentsync@pullNotes", r -> pull(r, notes, "my_notes"));
        m.put("documentsync@deleteRecord", this::deleteRecord);
        m.put("notifications@checkUpdate", this::checkUpdate);
        m.put("notifications@enableDisableDialyVerses", this::dailyVerses);
        m.put("feedback@saveComment", this::saveComment);
    }

    // ---- users

    /** The user with that uid (created empty if unknown), updated with the FIELDS present in r. */
    JsonObject user(String uid, Req r) {
        JsonObject u = users.computeIfAbsent(uid, k -> obj("user_uid", k));
        for (String[] f : FIELDS) {
            JsonElement v = r == null ? null : r.get(f);
            if (v != null && v.isJsonPrimitive()) u.addProperty(f[0], v.getAsString().trim());
            else if (!u.has(f[0])) u.addProperty(f[0], "");
        }
        return u;
    }

    /** Phone number key: digits without leading zeros or the calling code. */
    private static String phoneKey(String phone, String callingCode) {
        String d = digits(phone), c = digits(callingCode);
        return (!c.isEmpty() && d.startsWith(c) && d.length() > c.length() + 6 ? d.substring(c.length()) : d).replaceFirst("^0+", "");
    }

    /** Same number when one key ends with the other (a calling code on one side only). */
    private static boolean samePhone(String a, String b) { return a.length() >= 6 && b.length() >= 6 && (a.endsWith(b) || b.endsWith(a)); }

    private static String phoneKey(Req r) {
        return phoneKey(r.str("", "phone", "mobile", "phone_number", "phoneNumber"), r.str("", "calling_code", "callingCode"));
    }

    /** Whether the user's phone number was confirmed with users@verifyPin. */
    private boolean phoneConfirmed(JsonObject u) {
        String key = phoneKey(u.get("mobile").getAsString(), u.get("calling_code").getAsString());
        for (String c : confirmed) if (samePhone(c, key)) return true;
        return false;
    }

    private JsonObject userByPhone(String key) {
        for (JsonObject u : users.values())
            if (samePhone(phoneKey(u.get("mobile").getAsString(), u.get("calling_code").getAsString()), key)) return u;
        return null;
    }

    private JsonObject country(String any) {
        for (JsonObject c : countries)
            for (String k : new String[]{"uid", "name", "calling_code"}) if (c.get(k).getAsString().equalsIgnoreCase(any.trim())) return c;
        return null;
    }

    void seen(String uid) { if (users.containsKey(uid)) lastSeen.put(uid, System.currentTimeMillis()); }

    /** The user as AppPreferences.parseUser reads it, plus the aliases a User model or list parser may use. */
    JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy(), c = country(u.get("country").getAsString());
        String uid = u.get("user_uid").getAsString();
        long ago = System.currentTimeMillis() - lastSeen.getOrDefault(uid, 0L);
        o.add("country_info", c == null ? null : obj("COUNTRY_NAME", c.get("name"), "COUNTRY_UID", c.get("uid"),
                "COUNTRY_FLAG", c.get("flag"), "COUNTRY_CALLING_CODE", c.get("calling_code")));
        return put(o, "uid", uid, "picture", u.get("photo"), "playerid", u.get("player_id"), "churchCode", u.get("church"),
                "countryName", c == null ? "" : c.get("name"), "countryUid", c == null ? "" : c.get("uid"),
                "countryFlag", c == null ? "" : c.get("flag"), "countryCallingCode", c == null ? "" : c.get("calling_code"),
                "online", bots.containsKey(uid) || ago < 300_000 ? "online" : ago < 86_400_000 ? "partial" : "offline");
    }

    private JsonObject requestForPin(Req r) {
        String key = phoneKey(r);
        if (key.length() < 6) return fail("Enter a valid phone number");
        String pin = String.format("%06d", RANDOM.nextInt(1000000));   // six digits: the app's PIN input has six boxes
        pins.put(key, obj("pin", pin, "calling_code", r.str("", "calling_code"), "country", r.str("", "country_uid", "country")));
        JsonObject existing = userByPhone(key);
        return put(ok(), "data", obj("pin", pin, "recovery_data", existing == null ? null : userJson(existing)));
    }

    /** Checks the PIN issued by requestForPin; on success returns the account (a new, empty one for a new number). */
    private JsonObject verifyPin(Req r) {
        String key = phoneKey(r), pin = r.str("", "pin", "code", "otp", "sms_code").trim();
        JsonObject issued = null;
        for (Map.Entry<String, JsonObject> e : pins.entrySet()) if (samePhone(e.getKey(), key)) { key = e.getKey(); issued = e.getValue(); }
        if (issued == null) return fail("No PIN was requested for this phone number");
        if (!issued.get("pin").getAsString().equals(pin)) return fail("Incorrect PIN");
        pins.remove(key);
        confirmed.add(key);
        JsonObject u = userByPhone(key);
        boolean isNew = u == null;
        if (isNew) u = user(newId("usr"), new Req(put(issued.deepCopy(), "mobile", r.str("", "phone", "mobile", "phone_number")), null));
        seen(u.get("user_uid").getAsString());
        return put(ok(), "data", userJson(u), "is_new", isNew, "message", "Phone number verified");
    }

    /** Creates or updates a profile (found by user_uid, else by phone) and returns it with its user_uid. */
    private JsonObject registerUser(Req r) {
        Req q = r.obj("user") != null ? r.obj("user") : r;
        if (q.str("", "name", "fullname").trim().isEmpty()) return put(fail("Please enter your name"), "data", new JsonObject());
        JsonObject found = users.get(q.user());
        if (found == null) found = userByPhone(phoneKey(q));
        String uid = found != null ? found.get("user_uid").getAsString() : q.user().isEmpty() ? newId("usr") : q.user();
        JsonObject u = user(uid, q);
        seen(uid);
        return put(ok(), "data", userJson(u), "message", "Profile saved");
    }

    private List<JsonObject> others(String me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : users.values()) if (!u.get("user_uid").getAsString().equals(me) && !u.get("name").getAsString().isEmpty()) l.add(u);
        return l;
    }

    private JsonObject suggestOpponents(Req r) {
        seen(r.user());
        List<JsonObject> l = others(r.user());
        l.sort(r.flag(false, "has_latest") ? Comparator.comparingLong(u -> -lastSeen.getOrDefault(u.get("user_uid").getAsString(), 0L))
                : Comparator.comparing(u -> u.get("name").getAsString()));
        return userList(l, r.num(20, "limit"));
    }

    private JsonObject searchOpponent(Req r) {
        String q = r.str("", "name", "query", "search", "phone").trim().toLowerCase(Locale.ROOT), d = digits(q).replaceFirst("^0+", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : others(r.user()))
            if (u.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q) || d.length() >= 3 && u.get("mobile").getAsString().contains(d)) l.add(u);
        return userList(l, r.num(20, "limit"));
    }

    private JsonObject userList(List<JsonObject> l, int limit) {
        JsonArray a = new JsonArray();
        for (JsonObject u : l.subList(0, Math.min(l.size(), Math.max(1, limit)))) a.add(userJson(u));
        return put(ok(), "data", a, "total", l.size());
    }

    private JsonObject getCountries(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : countries)
            a.add(put(c.deepCopy(), "callingCode", c.get("calling_code"), "capitalTown", c.get("capital_town"), "COUNTRY_UID", c.get("uid"),
                    "COUNTRY_NAME", c.get("name"), "COUNTRY_FLAG", c.get("flag"), "COUNTRY_CALLING_CODE", c.get("calling_code")));
        return put(ok(), "data", a);
    }

    private JsonObject getChurches(Req r) {
        String q = r.str("", "name", "search").toLowerCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        for (JsonObject c : churches)
            if (c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q))
                a.add(put(c.deepCopy(), "uid", c.get("code"), "church_code", c.get("code"), "church_name", c.get("name")));
        return put(ok(), "data", a);
    }

    // ---- document sync

    /** Upserts the document by (user, code), assigning _uid, syncStatus 1 and syncDate. */
    private JsonObject sync(Req r, Map<String, Map<String, JsonObject>> store, String kind, String... textKeys) {
        String user = r.str("", "userUID", "user_uid").trim(), codeKey = kind + "Code", code = r.str("", codeKey, kind + "_code").trim();
        if (user.isEmpty()) return put(fail("Register to back up your " + kind + "s"), "errorCode", 0, "button_text", "Register");
        if (code.isEmpty()) return put(fail(codeKey + " is missing"), "errorCode", 1);
        JsonObject doc = store.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(code, k -> new JsonObject());
        for (String k : textKeys) if (!doc.has(k)) doc.addProperty(k, "");
        if (kind.equals("bookmark") && !doc.has("chapterNumber")) doc.addProperty("chapterNumber", 0);
        String uid = doc.has("_uid") ? doc.get("_uid").getAsString() : r.str("", "_uid").trim();
        r.data.entrySet().forEach(e -> doc.add(e.getKey(), e.getValue()));
        put(doc, codeKey, code, "_uid", uid.isEmpty() ? newId(kind.substring(0, 2)) : uid, "syncStatus", 1, "syncDate", now(), "userUID", user);
        seen(user);
        return put(ok(), "data", doc.deepCopy());
    }

    /** The user's documents minus the _uids the app already has, 5 a page from offset. */
    private JsonObject pull(Req r, Map<String, Map<String, JsonObject>> store, String document) {
        if (r.user().isEmpty()) return fail("user_uid is missing");
        Set<String> have = new HashSet<>();
        for (JsonElement e : r.arr("uids")) have.add(e.isJsonPrimitive() ? e.getAsString() : "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : store.getOrDefault(r.user(), Map.of()).values()) if (!have.contains(d.get("_uid").getAsString())) l.add(d);
        JsonArray docs = page(l, r.num(0, "offset"), r.num(BibleActions.PAGE, "limit"));
        return put(ok(), "data", obj("document", document, "documents", docs, "total", l.size(), "offset", Math.max(0, r.num(0, "offset")) + docs.size()));
    }

    private JsonObject deleteRecord(Req r) {
        String type = r.str("", "type").toLowerCase(Locale.ROOT), uid = r.str("", "_uid").trim();
        Map<String, Map<String, JsonObject>> store = type.startsWith("bookmark") ? bookmarks : type.startsWith("note") ? notes : null;
        boolean removed = store != null && store.getOrDefault(r.str("", "userUID", "user_uid"), new HashMap<>()).values()
                .removeIf(d -> d.get("_uid").getAsString().equals(uid));
        return put(removed ? ok() : fail("No such " + type + " stored"), "deleted", removed);
    }

    // ---- notifications, feedback

    private JsonObject checkUpdate(Req r) {
        String player = r.str("", "player_id");
        int version = r.num(0, "app_version");
        if (!player.isEmpty()) devices.put(player, obj("device_name", r.str("", "device_name"), "app_version", version, "date", now()));
        JsonObject user = users.get(r.user());
        for (JsonObject u : users.values()) if (user == null && !player.isEmpty() && u.get("player_id").getAsString().equals(player)) user = u;
        // the account tied to this device asks for verification while its phone number is unconfirmed
        boolean verify = user != null && !user.get("mobile").getAsString().isEmpty() && !phoneConfirmed(user);
        JsonArray sql = new JsonArray();
        for (JsonObject t : list(config, "text_updates")) if (!t.has("below_version") || version < t.get("below_version").getAsInt()) sql.add(t.get("sql"));
        return put(ok(), "text_updates", sql, "about_us", config.get("about_us"), "play_and_win_amount", config.get("play_and_win_amount"),
                "user_game_level", user == null ? null : 1 + app.quiz.stats(user.get("user_uid").getAsString())[1] / 3,
                "game_languages", app.quiz.data.get("game_languages"), "present_account_verification", verify,
                "quiz_winner", app.quiz.winner(), "data", config.get("latest_version"), "whats_new", config.get("whats_new"));
    }

    private JsonObject dailyVerses(Req r) {
        if (!users.containsKey(r.user())) return fail("Register to receive daily verses");
        int tz = r.num(3, "timezone");
        if (tz < 1 || tz > 3) return fail("timezone must be 1 (morning), 2 (evening) or 3 (both)");
        JsonObject s = obj("enabled", r.flag(true, "enable", "enabled"), "timezone", tz);
        dailyVerses.put(r.user(), s);
        return put(put(ok(), "message", s.get("enabled").getAsBoolean() ? "Daily verses on" : "Daily verses off"), "enabled", s.get("enabled"), "timezone", tz);
    }

    private JsonObject saveComment(Req r) {
        String content = r.str("", "content", "comment", "message").trim();
        if (content.isEmpty()) return fail("Please write your comment");
        comments.add(obj("fullname", r.str("", "fullname", "name"), "mobile", r.str("", "mobile"), "content", content,
                "player_id", r.str("", "player_id"), "date", now()));
        return put(ok(), "data", obj("id", comments.size()), "message", "Thank you for your feedback");
    }
}

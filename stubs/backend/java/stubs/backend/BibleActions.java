// Stand-in (not the real backend) for the Bible-content actions: bible@*, audioprocessor@*,
// biblecrossreferences@* and dictionary@*. Text, headings, cross references and words come from
// data/bible.json, references.json and dictionary.json. Verse ids and chapter lengths are those of the
// bundled database (bible.json "bundled"); chapter audio is one silent WAV, made in code, per verse.
package stubs.backend;

import com.google.gson.*;
import stubs.backend.StubBackend.Req;

import java.util.*;

import static stubs.backend.StubBackend.*;

final class BibleActions {
    static final int PAGE = 5;

    /** A verse of a version table; id = its position in the full KJV Bible, as verseid in the bundled database. */
    static final class Verse {
        final int id, book, chapter, verse;
        final String text;

        Verse(int id, int book, int chapter, int verse, String text) {
            this.id = id; this.book = book; this.chapter = chapter; this.verse = verse; this.text = text;
        }
    }

    private final List<String[]> books = new ArrayList<>();            // [English, Greek]
    private final Map<String, Integer> bookIndex = new HashMap<>();    // lower-case title -> index
    private final Map<String, JsonObject> versions = new LinkedHashMap<>();
    private final Map<String, List<Verse>> tables = new HashMap<>();
    private final Map<String, int[]> bundled = new LinkedHashMap<>();   // "book:chapter" -> {book, chapter, first verse id, verses}
    private final Map<String, JsonObject> titles = new LinkedHashMap<>();  // "book:ch:v" -> heading
    private final List<JsonObject> crossRefs, words, feedback = new ArrayList<>();
    final List<String> adEvents = new ArrayList<>();   // "type location kind" of each logged ad event

    BibleActions(StubBackend app) {
        JsonObject bible = app.load("bible.json"), refs = app.load("references.json");
        for (JsonElement e : bible.getAsJsonArray("books")) {
            String[] b = {e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString()};
            for (String t : b) bookIndex.put(t.toLowerCase(Locale.ROOT), books.size());
            books.add(b);
        }
        bookIndex.put("psalm", bookIndex.get("psalms"));
        for (JsonElement e : bible.getAsJsonArray("bundled")) {
            JsonArray c = e.getAsJsonArray();
            int b = book(c.get(0).getAsString()), ch = c.get(1).getAsInt();
            bundled.put(b + ":" + ch, new int[]{b, ch, c.get(2).getAsInt(), c.get(3).getAsInt()});
        }
        for (JsonObject v : list(bible, "versions")) versions.put(v.get("tablename").getAsString(), v);
        for (Map.Entry<String, JsonElement> t : bible.getAsJsonObject("chapters").entrySet()) {
            List<int[]> keys = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            for (JsonElement ch : t.getValue().getAsJsonArray()) {
                JsonArray c = ch.getAsJsonArray();
                int v = c.get(2).getAsInt();
                for (JsonElement text : c.get(3).getAsJsonArray()) {
                    keys.add(new int[]{book(c.get(0).getAsString()), c.get(1).getAsInt(), v++, texts.size()});
                    texts.add(text.getAsString());
                }
            }
            keys.sort(Comparator.<int[]>comparingInt(k -> k[0]).thenComparingInt(k -> k[1]).thenComparingInt(k -> k[2]));
            List<Verse> rows = new ArrayList<>();
            for (int[] k : keys) rows.add(new Verse(bundled.get(k[0] + ":" + k[1])[2] + k[2] - 1, k[0], k[1], k[2], texts.get(k[3])));
            tables.put(t.getKey(), rows);
        }
        for (JsonObject t : list(refs, "titles")) titles.put(book(t.get("book").getAsString()) + ":" + t.get("chapter") + ":" + t.get("verse"), t);
        crossRefs = list(refs, "crossReferences");
        words = list(app.load("dictionary.json"), "words");
        words.sort(Comparator.comparing(w -> w.get("word").getAsString().toLowerCase(Locale.ROOT)));
    }

    void register(Map<String, StubBackend.Action> m) {
        m.put("bible@loadTitles", this::loadTitles);
        m.put("bible@getBibleVersions", this::getBibleVersions);
        m.put("bible@downloadBibleVersion", this::downloadBibleVersion);
        m.put("bible@checkAudioAvailability", this::checkAudioAvailability);
        m.put("bible@getAudioChapter", this::getAudioChapter);
        m.put("bible@getBooks", this::getBooks);
        m.put("bible@logAdActivity", r -> {
            adEvents.add(r.str("", "type") + " " + r.str("", "location") + " " + r.str("", "barnertype"));
            return put(ok(), "logged", adEvents.size());
        });
        m.put("audioprocessor@calculateBulkAudioDownloadSize", this::calculateBulkSize);
        m.put("audioprocessor@getBulkAudio", this::getBulkAudio);
        m.put("biblecrossreferences@downloadRefereceBite", this::downloadCrossReferences);
        m.put("biblecrossreferences@saveFeedback", this::saveReferenceFeedback);
        m.put("dictionary@downloadDictionary", this::downloadDictionary);
        m.put("dictionary@getWordMeaning", this::getWordMeaning);
    }

    /** Book index of an English or Greek title (any case), -1 if unknown. */
    private int book(String title) { return bookIndex.getOrDefault(title.trim().toLowerCase(Locale.ROOT), -1); }

    private boolean greek(String table) { return versions.containsKey(table) && "el".equals(versions.get(table).get("lang").getAsString()); }

    /** The book's title as stored in that table: Greek titles in Greek-language tables. */
    private String bookName(String table, int book) { return books.get(book)[greek(table) ? 1 : 0]; }

    private String table(Req r) { return r.str("", "tableName", "tablename", "table_name", "table").trim(); }

    private boolean hasAudio(String table) { return tables.containsKey(table) && versions.get(table).get("audio").getAsBoolean(); }

    private boolean audio2(String table) { return versions.get(table).get("audio2").getAsBoolean(); }

    private List<Verse> verses(String table, int book, int chapter) {
        List<Verse> out = new ArrayList<>();
        for (Verse v : tables.getOrDefault(table, List.of())) if (v.book == book && (chapter < 0 || v.chapter == chapter)) out.add(v);
        return out;
    }

    /** Every verse of the table's chapters that have audio (the whole bundled chapter, text or not); -1 = any book or chapter. */
    private List<Verse> audioVerses(String table, int book, int chapter) {
        List<Verse> out = new ArrayList<>();
        for (int[] c : bundled.values())
            if (hasAudio(table) && (book < 0 || c[0] == book) && (chapter < 0 || c[1] == chapter) && !verses(table, c[0], c[1]).isEmpty())
                for (int v = 1; v <= c[3]; v++) out.add(new Verse(c[2] + v - 1, c[0], c[1], v, null));
        return out;
    }

    private JsonObject audio(String table, Verse v) {
        String name = String.format(Locale.ROOT, "%s_%02d_%03d_%03d", table.replaceAll("\\W", ""), v.book + 1, v.chapter, v.verse);
        return obj("verseid", v.id, "book", bookName(table, v.book), "chapternum", v.chapter, "versenum", v.verse,
                "audio1Url", name + "_1.wav", "audio2Url", name + "_2.wav", "base64", SILENT_WAV_B64);
    }

    private static String size(long bytes) {
        return bytes < 1 << 20 ? String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0) : String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0);
    }

    private JsonObject loadTitles(Req r) {
        JsonArray local = new JsonArray(), english = new JsonArray();
        for (JsonObject t : titles.values()) {
            String[] b = books.get(book(t.get("book").getAsString()));
            english.add(obj("book", b[0], "chapter", t.get("chapter"), "verse", t.get("verse"), "title", t.get("title")));
            if (t.has("local")) local.add(obj("book", b[1], "chapter", t.get("chapter"), "verse", t.get("verse"), "title", t.get("local")));
        }
        return put(ok(), "data", obj("local", local, "english", english));
    }

    private JsonObject getBibleVersions(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject v : versions.values()) {
            boolean audio = hasAudio(v.get("tablename").getAsString());
            a.add(obj("title", v.get("title"), "tablename", v.get("tablename"), "description", v.get("description"), "disabled", false,
                    "audioavailable", audio, "audioAvailableMessage", audio ? "Audio available" : "No audio for this version yet",
                    "bookdownloaded", false, "isinbuiltbook", v.get("builtin")));
        }
        return put(ok(), "data", a);
    }

    /** Rows whose reference_id (the row's number in the table) is above offset (the last reference_id the app received). */
    private JsonObject downloadBibleVersion(Req r) {
        String table = table(r);
        List<Verse> rows = tables.get(table);
        if (rows == null) return fail("Unknown Bible version " + table);
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, r.num(0, "offset")); i < rows.size() && a.size() < r.num(PAGE, "limit"); i++) {
            Verse v = rows.get(i);
            JsonObject h = titles.get(v.book + ":" + v.chapter + ":" + v.verse);
            JsonElement title = h == null ? null : h.get(greek(table) ? "local" : "title");
            a.add(obj("reference_id", i + 1, "book", bookName(table, v.book), "chapternum", v.chapter, "versenum", v.verse,
                    "verse", v.text, "audio1Url", "", "audio2Url", "", "titles", title == null ? "" : title));
        }
        return put(ok(), "total", rows.size(), "tablename", table, "data", a);
    }

    private JsonObject checkAudioAvailability(Req r) {
        int en = book(r.str("", "book")), gr = book(r.str(r.str("", "book"), "twibook", "greekbook")), ch = r.num(1, "chapter");
        boolean g = gr >= 0 && hasAudio("greek") && !verses("greek", gr, ch).isEmpty();
        return put(ok(), "NIV", en >= 0 && hasAudio("niv_english") && !verses("niv_english", en, ch).isEmpty(),
                "KJV", en >= 0 && hasAudio("kjv_english") && !verses("kjv_english", en, ch).isEmpty(),
                "TWI_ASANTE", g, "TWI_AKUAPEM", g && audio2("greek"));
    }

    private JsonObject getAudioChapter(Req r) {
        String table = table(r);
        int b = book(r.str("", "book"));
        if (!hasAudio(table) || b < 0) return fail(b < 0 ? "Unknown book " + r.str("", "book") : "No audio for " + table);
        boolean second = r.flag(false, "isAkuapem", "is_akuapem");
        JsonArray a = new JsonArray();
        if (!second || audio2(table)) for (Verse v : audioVerses(table, b, r.num(1, "chapter", "chapternum"))) a.add(audio(table, v));
        JsonObject o = put(ok(), "data", a, "tablename", table, "isAkuapem", second ? "1" : "0");
        return a.size() > 0 ? o : put(o, "message", "No audio for this chapter");
    }

    private JsonObject getBooks(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject v : versions.values()) {
            String t = v.get("tablename").getAsString();
            if (!hasAudio(t)) continue;
            int n = audioVerses(t, -1, -1).size();
            long bytes = (long) n * WAV_BYTES;
            a.add(obj("book", v.get("title"), "table_name", t, "size_on_disk", bytes / 1048576f, "size_in", size(bytes),
                    "is_foreign_lan", greek(t), "size_in_byte", bytes, "total_verses", n));
        }
        return put(ok(), "data", a);
    }

    /** Verse ids in an array of numbers or of objects with verseid / reference_id / id. */
    private static Set<Integer> ids(JsonArray a) {
        Set<Integer> s = new HashSet<>();
        for (JsonElement e : a) {
            Req x = new Req(e.isJsonObject() ? e.getAsJsonObject() : obj("id", e), null);
            if (x.num(-1, "verseid", "reference_id", "id") >= 0) s.add(x.num(-1, "verseid", "reference_id", "id"));
        }
        return s;
    }

    /** Verses with audio whose id is in [from, to], minus skips. */
    private JsonObject calculateBulkSize(Req r) {
        String table = table(r);
        if (!hasAudio(table)) return fail("No audio for " + table);
        int from = r.num(1, "from", "startVerse"), to = r.num(Integer.MAX_VALUE, "to", "endVerse"), n = 0;
        Set<Integer> skips = ids(r.arr("skips", "references"));
        for (Verse v : audioVerses(table, -1, -1)) if (v.id >= Math.min(from, to) && v.id <= Math.max(from, to) && !skips.contains(v.id)) n++;
        return put(ok(), "total_verses", n, "size_in_byte", (long) n * WAV_BYTES, "total_size", size((long) n * WAV_BYTES));
    }

    /** A batch of a book's verse audio from offset (verses already sent); empty data when done. */
    private JsonObject getBulkAudio(Req r) {
        String table = table(r);
        int b = book(r.str("", "book", "book_title")), offset = Math.max(0, r.num(0, "offset"));
        List<Verse> rows = new ArrayList<>();
        Set<Integer> skips = ids(r.arr("skips"));
        if (b >= 0) for (Verse v : audioVerses(table, b, -1)) if (!skips.contains(v.id)) rows.add(v);
        JsonArray a = new JsonArray();
        for (Verse v : rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + r.num(2 * PAGE, "limit")))) a.add(audio(table, v));
        JsonObject o = !hasAudio(table) ? fail("No audio for " + table) : b < 0 ? fail("Unknown book " + r.str("", "book")) : ok();
        return put(o, "data", a, "tablename", table, "total", rows.size(), "offset", offset + a.size());
    }

    private JsonObject downloadCrossReferences(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : crossRefs) all.add(put(c.deepCopy(), "reference_id", all.size() + 1));
        return put(ok(), "total", all.size(), "data", page(all, r.num(0, "offset"), r.num(PAGE, "limit")));
    }

    private JsonObject saveReferenceFeedback(Req r) {
        if (r.str("", "comment", "feedback").trim().isEmpty()) return fail("The comment is empty");
        feedback.add(put(r.data.deepCopy(), "date", now()));
        return put(ok(), "data", obj("id", feedback.size()), "message", "Thank you for your feedback");
    }

    private JsonObject downloadDictionary(Req r) {
        return put(ok(), "total", words.size(), "data", page(words, r.num(0, "offset"), r.num(PAGE, "limit")));
    }

    private JsonObject getWordMeaning(Req r) {
        String word = r.str("", "word", "text").replaceAll("^[\\p{Punct}\\s]+|[\\p{Punct}\\s]+$", "");
        for (JsonObject w : words)
            if (w.get("word").getAsString().equalsIgnoreCase(word)) return put(ok(), "word", w.get("word"), "meaning", w.get("meaning"), "data", w);
        return put(fail("No meaning found for \"" + word + "\""), "word", word);
    }
}

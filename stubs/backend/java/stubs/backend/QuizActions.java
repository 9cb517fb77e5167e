// Stand-in (not the real backend) for the quiz actions: challenge@*, questions@*, game@*,
// notifications@getNotifications and users@getUsersStatistics. Challenges, answers, results,
// challenge notifications and question reports live in memory; questions, prizes, rules and earlier
// games come from data/quiz.json. The month's winner and their statistics are computed from the
// finished games. Seeded players (bots) answer as soon as challenged.
package stubs.backend;

import com.google.gson.*;
import stubs.backend.StubBackend.Req;

import java.text.SimpleDateFormat;
import java.util.*;

import static stubs.backend.StubBackend.*;

final class QuizActions {
    /** Side 0 is the challenger, side 1 the opponent; each side has its question list and answers. */
    static final class Challenge {
        String uid, id, date;
        final String[] players = new String[2];
        final List<List<String>> qs = List.of(new ArrayList<>(), new ArrayList<>());
        final List<List<JsonObject>> answers = List.of(new ArrayList<>(), new ArrayList<>());
        final int[] saveMe = new int[2];
        boolean accepted;
    }

    /** A finished game: both players, their right answers (of perSide questions each) and the month it was played in. */
    static final class Game {
        final String[] players;
        final int[] right;
        final String month;

        Game(String[] players, int[] right, String date) { this.players = players; this.right = right; this.month = date.substring(0, 7); }
    }

    final JsonObject data;
    private final StubBackend app;
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>(), reports = new ArrayList<>();
    private final List<Game> earlier = new ArrayList<>();   // seed records, played this month when the stand-in starts
    private final int perSide, saveMeMax;

    QuizActions(StubBackend app) {
        this.app = app;
        data = app.load("quiz.json");
        for (JsonObject q : list(data, "questions")) questions.put(q.get("uid").getAsString(), q);
        perSide = Math.min(questions.size(), data.get("questions_per_side").getAsInt());
        saveMeMax = data.get("save_me_max").getAsInt();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonArray g = e.getAsJsonArray();
            earlier.add(new Game(new String[]{g.get(0).getAsString(), g.get(1).getAsString()}, new int[]{g.get(2).getAsInt(), g.get(3).getAsInt()}, now()));
        }
    }

    void register(Map<String, StubBackend.Action> m) {
        m.put("challenge@startChallenge", this::startChallenge);
        m.put("challenge@getChallenges", this::getChallenges);
        m.put("challenge@sendAcceptanceMessage", this::accept);
        m.put("challenge@getResult", this::getResult);
        m.put("challenge@getCorrectAnswers", this::getCorrectAnswers);
        m.put("questions@getQuestion", this::getQuestion);
        m.put("questions@postWrongAnswer", this::postWrongAnswer);
        m.put("questions@reportQuestion", this::reportQuestion);
        m.put("game@getGameRules", r -> put(ok(), "rules", data.get("rules")));
        m.put("game@getWinnerStatistics", this::getWinnerStatistics);
        m.put("game@getQuizChallenges", this::getQuizChallenges);
        m.put("notifications@getNotifications", this::getNotifications);
        m.put("users@getUsersStatistics", r -> put(ok(), "data", obj("me", statsJson(r.user()), "opponent", statsJson(r.str("", "opponent_uid")))));
    }

    // ---- state helpers

    private static int side(Challenge c, String user) { return user.equals(c.players[0]) ? 0 : user.equals(c.players[1]) ? 1 : -1; }

    private int correct(Challenge c, int s) { return correct(c, s, perSide); }

    /** Right answers of side s among its first n answers. */
    private int correct(Challenge c, int s, int n) {
        return (int) c.answers.get(s).stream().limit(n).filter(a -> a.get("result").getAsBoolean()).count();
    }

    private boolean complete(Challenge c, int s) { return c.answers.get(s).size() >= perSide; }

    private boolean ended(Challenge c) { return complete(c, 0) && complete(c, 1); }

    /** The earlier games, then the ended challenges. */
    private List<Game> games() {
        List<Game> l = new ArrayList<>(earlier);
        for (Challenge c : challenges.values()) if (ended(c)) l.add(new Game(c.players, new int[]{correct(c, 0), correct(c, 1)}, c.date));
        return l;
    }

    int[] stats(String user) { return stats(user, ""); }

    /** {plays, won, lost, drew, right answers} over the user's finished games of that month ("yyyy-MM"; "" = all). */
    private int[] stats(String user, String month) {
        int[] s = new int[5];
        for (Game g : games()) {
            int me = Arrays.asList(g.players).indexOf(user);
            if (me < 0 || !g.month.startsWith(month)) continue;
            int d = Integer.compare(g.right[me], g.right[1 - me]);
            s[0]++;
            s[d > 0 ? 1 : d < 0 ? 2 : 3]++;
            s[4] += g.right[me];
        }
        return s;
    }

    private static String month() { return now().substring(0, 7); }

    private static String monthName() { return new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date()); }

    /** This month's winner: most games won, then most right answers; null before anyone has won a game this month. */
    private String winnerUid() {
        String best = null;
        int[] b = null;
        for (String uid : app.accounts.users.keySet()) {
            int[] s = stats(uid, month());
            if (s[1] > 0 && (b == null || s[1] > b[1] || s[1] == b[1] && s[4] > b[4])) { best = uid; b = s; }
        }
        return best;
    }

    /** The month's winner as QuizWinner reads it (quiz_winner of checkUpdate); links and picture only when the player has them. */
    JsonObject winner() {
        String uid = winnerUid(), month = monthName();
        if (uid == null) return null;
        JsonObject u = app.accounts.userJson(user(uid));
        int[] s = stats(uid, month());
        String name = u.get("name").getAsString();
        JsonObject w = obj("useruid", uid, "title", u.get("title"), "name", name, "country", u.get("countryName"), "flag", u.get("countryFlag"),
                "msg", name + ", quiz winner of " + month + ": " + s[1] + " of " + s[0] + " games won",
                "detail_msg", "Won " + s[1] + " of " + s[0] + " games in " + month + ", with " + s[4] + " of " + s[0] * perSide + " answers right.");
        if (!u.get("photo").getAsString().isEmpty()) w.add("picture", u.get("photo"));
        for (String k : AccountActions.LINKS) if (u.has(k) && !u.get(k).getAsString().isEmpty()) w.add(k, u.get(k));
        return w;
    }

    /** The month's winner's games played, games won and right answers; empty data while there is no winner. */
    private JsonObject getWinnerStatistics(Req r) {
        String uid = winnerUid(), month = monthName();
        JsonArray a = new JsonArray();
        if (uid != null) {
            int[] s = stats(uid, month());
            a.add(obj("title", "Games played", "sub_title", month, "score", String.valueOf(s[0]), "percentage_score", "100%"));
            a.add(obj("title", "Games won", "sub_title", month, "score", String.valueOf(s[1]), "percentage_score", 100 * s[1] / s[0] + "%"));
            a.add(obj("title", "Right answers", "sub_title", "of " + s[0] * perSide + " questions", "score", String.valueOf(s[4]),
                    "percentage_score", 100 * s[4] / (s[0] * perSide) + "%"));
        }
        return put(ok(), "data", a);
    }

    private JsonObject statsJson(String user) {
        int[] s = stats(user);
        return obj("total_plays", s[0], "num_won", s[1], "num_loss", s[2], "num_drew", s[3]);
    }

    /** Records an answer when it is for the side's pending question (empty uid = the pending one). */
    private boolean record(Challenge c, int s, String quid, boolean result) {
        List<JsonObject> given = c.answers.get(s);
        if (complete(c, s) || !quid.isEmpty() && !quid.equals(c.qs.get(s).get(given.size()))) return false;
        return given.add(obj("question_uid", c.qs.get(s).get(given.size()), "result", result));
    }

    private JsonObject user(String uid) { return app.accounts.user(uid, null); }

    private String name(String uid) { return user(uid).get("name").getAsString(); }

    private Challenge challenge(Req r) { return challenges.get(r.str("", "challenge_uid", "challengeUID", "challenge_id")); }

    private String message(Challenge c, int s) {
        int me = correct(c, s), them = correct(c, 1 - s);
        if (ended(c)) return (me > them ? "You won " : me < them ? "You lost " : "Draw ") + me + "-" + them;
        if (complete(c, s)) return "Waiting for " + name(c.players[1 - s]) + " to finish";
        if (s == 1 && !c.accepted && c.answers.get(1).isEmpty()) return name(c.players[0]) + " challenged you";
        return "Your turn: " + (perSide - c.answers.get(s).size()) + " questions left";
    }

    /** The challenge as ChallengesRecyclerView reads it (snake_case), seen by viewer. */
    private JsonObject challengeJson(Challenge c, String viewer) {
        int s = Math.max(0, side(c, viewer));
        JsonObject o = obj("challenge_id", c.id, "challenge_uid", c.uid, "challenger_uid", c.players[0], "opponent_uid", c.players[1],
                "challenge_date", c.date, "message", message(c, s), "show_result", complete(c, s), "am_i_the_challenger", s == 0,
                "accepted", c.accepted, "ended", ended(c));
        for (int i = 0; i < 2; i++) {
            String w = i == 0 ? "challenger_" : "opponent_";
            put(o, w + "complete", complete(c, i), w + "questions_left", perSide - c.answers.get(i).size(), w + "name", name(c.players[i]),
                    w + "title", user(c.players[i]).get("title"), w + "answers", c.answers.get(i),
                    w + "number_of_answered_questions", c.answers.get(i).size(), w + "number_of_correct_answers", correct(c, i));
        }
        return o;
    }

    /** The same with the field names of the app's Challenge model (read with Gson). */
    private JsonObject challengeModel(Challenge c, String viewer) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : challengeJson(c, viewer).entrySet()) {
            StringBuilder k = new StringBuilder();
            for (String p : e.getKey().split("_")) k.append(k.length() == 0 ? p : Character.toUpperCase(p.charAt(0)) + p.substring(1));
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                JsonArray a = new JsonArray();
                for (JsonElement x : v.getAsJsonArray()) a.add(obj("questionUID", x.getAsJsonObject().get("question_uid"), "isCorrect", x.getAsJsonObject().get("result")));
                v = a;
            }
            o.add(k.toString().replace("challengeUid", "challengeUID").replace("challengeId", "challengeID"), v);
        }
        return o;
    }

    private JsonObject question(String quid, boolean withAnswer) {
        JsonObject q = questions.get(quid);
        JsonArray opts = new JsonArray();
        int right = q.get("correct").getAsInt();
        for (JsonElement t : q.getAsJsonArray("options")) opts.add(obj("text", t, "correct", opts.size() == right));
        JsonObject o = obj("question_uid", quid, "question", q.get("question"), "reference_book", q.get("reference_book"),
                "question_reference", q.get("reference"));
        return withAnswer ? put(o, "answer", q.getAsJsonArray("options").get(right), "possible_answers", opts)
                : put(o, "timeMillis", data.get("seconds_per_question").getAsInt() * 1000, "question_type", 1, "options", opts);
    }

    // ---- challenges

    private JsonObject startChallenge(Req r) {
        String me = r.user(), opp = r.str("", "opponent_uid", "opponentUid").trim();
        if (me.isEmpty()) return fail("Register before you play");
        if (!app.accounts.users.containsKey(opp) || opp.equals(me)) return fail(opp.equals(me) ? "You cannot challenge yourself" : "Unknown opponent");
        Challenge c = new Challenge();
        c.uid = newId("ch");
        c.id = String.valueOf(challenges.size() + 1);
        c.date = now();
        c.players[0] = user(me).get("user_uid").getAsString();
        c.players[1] = opp;
        List<String> pool = new ArrayList<>(questions.keySet());
        Collections.shuffle(pool, RANDOM);
        for (List<String> l : c.qs) l.addAll(pool.subList(0, perSide));
        challenges.put(c.uid, c);
        app.accounts.seen(me);
        notifications.add(obj("to", opp, "type", "challenge", "challenge_uid", c.uid, "date", c.date,
                "message", name(me) + " challenged you to a Bible quiz", "delivered", false));
        if (app.accounts.bots.containsKey(opp)) {   // a seeded player accepts and answers at once
            c.accepted = true;
            Random g = new Random(c.uid.hashCode());
            for (int i = 0; i < perSide; i++) record(c, 1, "", g.nextDouble() < app.accounts.bots.get(opp));
        }
        return put(ok(), "data", obj("challenge_uid", c.uid, "challenge_id", c.id, "challenger_uid", me, "opponent_uid", opp,
                "challenge_date", c.date, "number_of_questions", perSide), "message", "Challenge sent to " + name(opp));
    }

    private JsonObject getChallenges(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (Challenge c : challenges.values()) if (side(c, r.user()) >= 0) mine.add(0, challengeJson(c, r.user()));
        JsonArray page = page(mine, r.num(0, "offset"), r.num(10, "limit"));
        return put(ok(), "data", page, "total", mine.size(), "offset", Math.max(0, r.num(0, "offset")) + page.size());
    }

    private JsonObject accept(Req r) {
        Challenge c = challenge(r);
        if (c == null || side(c, r.user()) != 1) return fail(c == null ? "Unknown challenge" : "Only the challenged player can accept");
        c.accepted = true;
        notifications.add(obj("to", c.players[0], "type", "acceptance", "challenge_uid", c.uid, "date", now(),
                "message", name(c.players[1]) + " accepted your challenge", "delivered", false));
        return put(ok(), "message", "Acceptance sent to " + name(c.players[0]));
    }

    private JsonObject getResult(Req r) {
        Challenge c = challenge(r);
        int s = c == null ? -1 : side(c, r.user()), me, them;
        if (s < 0) return fail("Unknown challenge");
        me = correct(c, s);
        them = correct(c, 1 - s);
        return put(ok(), "ended", ended(c), "message", message(c, s), "data", obj("my_answers", c.answers.get(s),
                "opponent_answers", c.answers.get(1 - s), "my_score", me, "opponent_score", them,
                "winner_uid", !ended(c) || me == them ? "" : c.players[me > them ? s : 1 - s]));
    }

    /** Questions with their answers, index-aligned with both sides' results; only once the caller has finished. */
    private JsonObject getCorrectAnswers(Req r) {
        Challenge c = challenge(r);
        int s = c == null ? -1 : side(c, r.user());
        JsonArray qs = new JsonArray(), mine = new JsonArray(), theirs = new JsonArray();
        if (s >= 0 && complete(c, s))
            for (int i = 0; i < perSide; i++) {
                qs.add(question(c.qs.get(s).get(i), true));
                mine.add(c.answers.get(s).get(i));
                List<JsonObject> other = c.answers.get(1 - s);
                theirs.add(i < other.size() ? other.get(i) : obj("question_uid", "", "result", false, "answered", false));
            }
        JsonObject o = s < 0 ? fail("Unknown challenge") : qs.size() == 0 ? fail("Answer all your questions first") : ok();
        return put(o, "data", qs, "myanswers", mine, "opponentanswers", theirs);
    }

    // ---- questions

    /** Records the answer sent (or swaps the question for "save me"), then returns the side's next question. */
    private JsonObject getQuestion(Req r) {
        Challenge c = challenge(r);
        int s = c == null ? -1 : side(c, r.user());
        if (s < 0) return fail(c == null ? "Unknown challenge" : "You are not in this challenge");
        c.accepted |= s == 1;
        app.accounts.seen(r.user());
        Req answer = r.obj("answer");
        JsonObject prize = null;
        List<String> spares = new ArrayList<>(questions.keySet());
        spares.removeAll(c.qs.get(0));
        spares.removeAll(c.qs.get(1));
        if (answer != null) {
            boolean right = answer.flag(false, "result", "correct");
            if (record(c, s, answer.str("", "question_uid", "questionUID"), right) && right)
                for (JsonObject p : list(data, "prizes"))
                    if (p.get("after_correct").getAsInt() == correct(c, s)) prize = obj("amount", p.get("amount"), "type", p.get("type"), "image_url", p.get("image_url"));
        } else if (r.flag(false, "is_save_me") && !complete(c, s) && c.saveMe[s] < saveMeMax && !spares.isEmpty()) {
            c.qs.get(s).set(c.answers.get(s).size(), spares.remove(RANDOM.nextInt(spares.size())));
            c.saveMe[s]++;
        }
        int pos = c.answers.get(s).size();
        JsonObject scores = obj("my_score", correct(c, s), "opponent_score", correct(c, 1 - s, pos));   // the opponent at the same point
        JsonObject o = put(ok(), "prize", prize, "save_me_eligible", c.saveMe[s] < saveMeMax && !spares.isEmpty(),
                "save_me_used", String.valueOf(c.saveMe[s]), "number_of_questions", String.valueOf(perSide - pos), "sample_scores", scores);
        if (pos < perSide) return put(o, "data", List.of(put(question(c.qs.get(s).get(pos), false), "number", pos + 1)));
        return put(o, "data", new JsonArray(), "results", obj("my_score", correct(c, s), "opponent_score", correct(c, 1 - s), "ended", ended(c), "message", message(c, s)));
    }

    private JsonObject postWrongAnswer(Req r) {
        Challenge c = challenge(r);
        int s = c == null ? -1 : side(c, r.user());
        if (s < 0) return fail("Unknown challenge");
        Req a = r.obj("answer");
        return put(ok(), "recorded", record(c, s, a == null ? "" : a.str("", "question_uid", "questionUID"), false), "answered", c.answers.get(s).size());
    }

    private JsonObject reportQuestion(Req r) {
        Req q = r.obj("question") != null ? r.obj("question") : r;
        String quid = q.str("", "question_uid", "questionUID", "question_id", "questionID", "uid").trim();
        String text = q.str("", "questionDescription", "question", "description");
        if (quid.isEmpty() && text.trim().isEmpty()) return fail("Which question is reported?");
        JsonObject report = obj("report_id", reports.size() + 1, "question_uid", quid, "question", text, "known", questions.containsKey(quid),
                "reason", r.str("", "reason", "message", "comment", "report", "complaint"), "answers", r.get("answer", "answers"),
                "user_uid", r.user(), "challenge_uid", r.str("", "challenge_uid"), "date", now());
        reports.add(report);
        return put(ok(), "data", report.deepCopy(), "message", "Thank you, the question has been reported");
    }

    // ---- notifications

    /** Challenge notifications for the user that are still unanswered. */
    private JsonObject getNotifications(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject n : notifications) {
            Challenge c = challenges.get(n.get("challenge_uid").getAsString());
            if (!n.get("to").getAsString().equals(r.user()) || !n.get("type").getAsString().equals("challenge") || c.accepted || !c.answers.get(1).isEmpty()) continue;
            JsonObject u = app.accounts.userJson(user(c.players[0]));
            a.add(obj("challenge_id", c.id, "challenge_uid", c.uid, "challenger_uid", c.players[0], "challenge_date", c.date, "message", n.get("message"),
                    "challenger", List.of(obj("user_name", u.get("name"), "user_email", u.get("email"), "user_uid", u.get("user_uid"),
                            "user_country", u.get("country"), "image_url", u.get("photo"), "gender", u.get("gender"))),
                    "user_country", List.of(obj("COUNTRY_NAME", u.get("countryName"), "COUNTRY_FLAG", u.get("countryFlag")))));
        }
        return put(ok(), "data", a);
    }

    /** The caller's next undelivered challenge (caller from data/query, X-User-Uid or Bearer), once; data null if none. */
    private JsonObject getQuizChallenges(Req r) {
        for (JsonObject n : notifications) {
            // the app's poll (QuizChallengeService) sends no user: then any user's next challenge (one device)
            if (!r.user().isEmpty() && !n.get("to").getAsString().equals(r.user()) || !n.get("type").getAsString().equals("challenge") || n.get("delivered").getAsBoolean()) continue;
            Challenge c = challenges.get(n.get("challenge_uid").getAsString());
            JsonObject from = app.accounts.userJson(user(c.players[0]));
            JsonObject o = put(ok(), "data", obj("opponent", from, "challenger", challengeModel(c, n.get("to").getAsString()), "message", n.get("message"),
                    "title", "New quiz challenge", "challenger_picture", from.get("photo")));
            n.addProperty("delivered", true);
            return o;
        }
        return put(ok(), "data", null);
    }
}

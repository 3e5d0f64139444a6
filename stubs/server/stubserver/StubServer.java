package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the studio's HTTP server, which can't be had here. It answers the app's calls
 * (form-encoded POSTs to /ws/NAME, JSON replies) from the data in stubs/data.json, or the file
 * that the system property stub.data names, and keeps what changes in memory: private keys,
 * push tokens, contact messages, recovery requests and each workout's lists. The weekly
 * timetable's days run from Sunday (day 1) and its times are GMT wall times.
 */
public class StubServer {
    static final long DAY = 86400;

    final HttpServer http;
    final JSONObject data;
    final Map<String, Integer> keys = new HashMap<>();
    public final Map<Integer, String> pushTokens = new HashMap<>();
    public final List<JSONObject> contactMessages = new ArrayList<>();
    public final List<JSONObject> recoverySends = new ArrayList<>();
    final Map<Integer, List<Integer>> listed = new HashMap<>();
    final Map<Integer, List<Integer>> standby = new HashMap<>();

    public StubServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ws/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, loadData());
        System.out.println("Stub studio server at " + server.url());
    }

    public static JSONObject loadData() throws IOException, JSONException {
        String file = System.getProperty("stub.data", "stubs/data.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/ws/".length());
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject reply;
        try {
            reply = answer(name, form);
        } catch (JSONException | RuntimeException e) {
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized JSONObject answer(String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "get_training_types":
                return ok(new JSONObject().put("training_types", data.getJSONArray("training_types"))
                        .put("subscription_types", data.getJSONArray("subscription_types")));
            case "login":
                for (JSONObject client : clients()) {
                    if (client.getString("username").equals(form.get("username"))
                            && client.getString("password").equals(form.get("password"))) {
                        String key = UUID.randomUUID().toString();
                        keys.put(key, client.getInt("user_id"));
                        return ok(new JSONObject().put("user_id", client.getInt("user_id"))
                                .put("first_name", client.getString("first_name"))
                                .put("last_name", client.getString("last_name"))
                                .put("email", client.getString("email"))
                                .put("private_key", key)
                                .put("card_type_id", client.getInt("card_type_id"))
                                .put("subscription_id", client.getInt("subscription_id"))
                                .put("subscription_date", seconds(client.getString("subscription_date")))
                                .put("expiration_date", seconds(client.getString("expiration_date"))));
                    }
                }
                return refuse("שם המשתמש או הסיסמה שגויים");
            case "recover":
                for (JSONObject client : clients()) {
                    if (client.getString("phone").equals(form.get("phone"))) {
                        recoverySends.add(new JSONObject().put("phone", client.getString("phone"))
                                .put("username", client.getString("username")));
                        return ok(new JSONObject());
                    }
                }
                return refuse("אין לקוח עם מספר טלפון זה");
            case "contact_us_email":
                if (blank(form.get("msg")) || (blank(form.get("email")) && blank(form.get("phone")))) {
                    return refuse("חסרים פרטים");
                }
                contactMessages.add(new JSONObject(form));
                return ok(new JSONObject());
        }
        JSONObject client = signedIn(form);
        if (client == null) return refuse("פרטי הזיהוי שגויים");
        int user = client.getInt("user_id");
        long week = Math.floorDiv(Math.floorDiv(now(), DAY) - 3, 7);
        switch (name) {
            case "update_push":
                pushTokens.put(user, form.get("push_token"));
                return ok(new JSONObject());
            case "get_events":
                boolean withSaturday = "true".equals(form.get("withSaturday"));
                return ok(new JSONObject().put("this_week", week(week, user, withSaturday))
                        .put("next_week", week(week + 1, user, withSaturday))
                        .put("show_next_week", data.getBoolean("show_next_week")));
            case "get_user_card":
                int registered = 0, attended = 0;
                for (Map.Entry<Integer, List<Integer>> workout : listed.entrySet()) {
                    if (!workout.getValue().contains(user)) continue;
                    JSONObject entry = entry(workout.getKey() % 1000);
                    if (entry != null && start(entry, workout.getKey() / 1000) <= now()) attended++;
                    else registered++;
                }
                return ok(new JSONObject()
                        .put("subscription_name", subscription(client.getInt("subscription_id")).getString("name"))
                        .put("subscription_date", seconds(client.getString("subscription_date")))
                        .put("expiration_date", seconds(client.getString("expiration_date")))
                        .put("registered_for_workout", registered)
                        .put("was_at_workout", attended)
                        .put("balance", client.optInt("punch_entries") - registered - attended));
        }
        int id;
        try {
            id = Integer.parseInt(form.get("scheduled_workout_ids"));
        } catch (NumberFormatException e) {
            return refuse("אימון לא קיים");
        }
        JSONObject entry = entry(id % 1000);
        long workoutWeek = id / 1000;
        if (entry == null || workoutWeek < week || workoutWeek > week + 1) return refuse("אימון לא קיים");
        if (start(entry, workoutWeek) <= now()) return refuse("האימון כבר התחיל");
        List<Integer> places = places(entry, id), waiting = waiting(entry, id);
        switch (name) {
            case "sign_to_workout":
                if (places.contains(user) || waiting.contains(user)) return refuse("כבר נרשמת לאימון זה");
                if (seconds(client.getString("expiration_date")) <= now()) return refuse("המנוי פג תוקף");
                if (client.getInt("card_type_id") == 2) {
                    JSONObject card = answer("get_user_card", form).getJSONObject("data");
                    if (card.getInt("balance") <= 0) return refuse("לא נותרו אימונים בכרטיסייה");
                }
                if (places.size() < entry.getInt("places")) places.add(user);
                else if (waiting.size() < entry.getInt("standby_places")) waiting.add(user);
                else return refuse("האימון מלא");
                return ok(workout(entry, workoutWeek, user));
            case "remove_from_workout":
                if (places.remove((Integer) user)) {
                    if (!waiting.isEmpty()) places.add(waiting.remove(0));
                } else if (!waiting.remove((Integer) user)) {
                    return refuse("לא נרשמת לאימון זה");
                }
                return ok(workout(entry, workoutWeek, user));
        }
        return null;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    JSONObject signedIn(Map<String, String> form) throws JSONException {
        Integer user = keys.get(form.get("private_key"));
        if (user == null || !String.valueOf(user).equals(form.get("user_id"))) return null;
        for (JSONObject client : clients()) {
            if (client.getInt("user_id") == user) return client;
        }
        return null;
    }

    /** One week of the timetable, from its Sunday; week counts weeks from Sunday 1970-01-04. */
    JSONObject week(long week, int user, boolean withSaturday) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long sunday = (week * 7 + 3) * DAY;
        JSONObject result = new JSONObject().put("period", format.format(sunday * 1000) + " - "
                + format.format((sunday + (withSaturday ? 6 : 5) * DAY) * 1000));
        for (int day = 1; day <= (withSaturday ? 7 : 6); day++) {
            List<JSONObject> workouts = new ArrayList<>();
            JSONArray timetable = data.getJSONArray("timetable");
            for (int i = 0; i < timetable.length(); i++) {
                if (timetable.getJSONObject(i).getInt("day") == day) {
                    workouts.add(workout(timetable.getJSONObject(i), week, user));
                }
            }
            workouts.sort((a, b) -> Long.compare(a.optLong("start_date"), b.optLong("start_date")));
            result.put("day " + day, new JSONArray(workouts));
        }
        return result;
    }

    /** A workout as the given client sees it. Its id is its week times 1000 plus its timetable id. */
    JSONObject workout(JSONObject entry, long week, int user) throws JSONException {
        int id = (int) week * 1000 + entry.getInt("id");
        List<Integer> places = places(entry, id), waiting = waiting(entry, id);
        String status = places.size() < entry.getInt("places") ? "normal"
                : waiting.size() < entry.getInt("standby_places") ? "standby" : "full";
        return new JSONObject().put("scheduled_workout_id", id)
                .put("training_type_id", entry.getInt("training_type_id"))
                .put("name", trainingType(entry.getInt("training_type_id")).getString("name"))
                .put("day", "day " + entry.getInt("day"))
                .put("start_date", start(entry, week))
                .put("end_date", start(entry, week) + minutes(entry.getString("end")) * 60 - minutes(entry.getString("start")) * 60)
                .put("status_of_workuot", status)
                .put("is_user_listed", places.contains(user) || waiting.contains(user))
                .put("is_user_listed_for_standby", waiting.contains(user))
                .put("read_only", start(entry, week) <= now());
    }

    /** The listed clients; a workout starts with the entry's regulars up to its places. */
    List<Integer> places(JSONObject entry, int id) throws JSONException {
        if (!listed.containsKey(id)) {
            List<Integer> regulars = new ArrayList<>();
            JSONArray array = entry.optJSONArray("regulars");
            for (int i = 0; array != null && i < array.length() && i < entry.getInt("places"); i++) {
                regulars.add(array.getInt(i));
            }
            listed.put(id, regulars);
        }
        return listed.get(id);
    }

    List<Integer> waiting(JSONObject entry, int id) {
        return standby.computeIfAbsent(id, k -> new ArrayList<>());
    }

    long start(JSONObject entry, long week) throws JSONException {
        return ((week * 7 + 3) + entry.getInt("day") - 1) * DAY + minutes(entry.getString("start")) * 60;
    }

    static long minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1]);
    }

    static long seconds(String date) {
        return java.time.LocalDate.parse(date).toEpochDay() * DAY;
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    List<JSONObject> clients() throws JSONException {
        List<JSONObject> clients = new ArrayList<>();
        JSONArray array = data.getJSONArray("clients");
        for (int i = 0; i < array.length(); i++) clients.add(array.getJSONObject(i));
        return clients;
    }

    JSONObject entry(int id) throws JSONException {
        return find("timetable", "id", id);
    }

    JSONObject trainingType(int id) throws JSONException {
        return find("training_types", "training_type_id", id);
    }

    JSONObject subscription(int id) throws JSONException {
        return find("subscription_types", "subscription_id", id);
    }

    JSONObject find(String list, String key, int id) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt(key) == id) return array.getJSONObject(i);
        }
        return null;
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", true).put("data", data);
    }

    static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }
}

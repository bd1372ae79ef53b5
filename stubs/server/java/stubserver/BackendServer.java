// Stand-in for the app's backend server (its real service cannot be had here): a small HTTP server on
// this machine with the app's rules (users, balances, bets, draws, participants, inventory, orders,
// daily prize, videos), state in memory, seeded from the class-path resource /seed.json.
// Protocol: POST form fields to /<action>, plain-text answers (JSON where rows are asked for).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;

public class BackendServer implements HttpHandler {

    private static final long DAY = 24 * 3600 * 1000L;

    private static class User {
        String id, name, photo, geo, ref, trade = "", referer = "", prizeDay = "", videoDay = "";
        double balance;
        int videos;
        // order id -> {retention days done (-1: taken, not installed), next time}
        final Map<String, long[]> orders = new HashMap<>();
    }

    private static class Item {
        JSONObject seed;
        long end, closed;
        String winner, transfer = "false";
        final Map<String, Double> paid = new LinkedHashMap<>();

        double paidBy(String userId) {
            Double coins = paid.get(userId);
            return coins == null ? 0 : coins;
        }

        double total() {
            double total = 0;
            for (double coins : paid.values()) total += coins;
            return total;
        }
    }

    private final HttpServer http;
    private final JSONObject settings;
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Random random = new Random();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long clockOffset;

    private BackendServer(int port) throws IOException, JSONException {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        settings = seed.getJSONObject("settings");
        JSONArray things = seed.getJSONArray("things");
        for (int i = 0; i < things.length(); i++) {
            Item item = new Item();
            item.seed = things.getJSONObject(i);
            item.end = now() + item.seed.getLong("ends_in") * 1000;
            items.add(item);
        }
        JSONArray seedOrders = seed.getJSONArray("orders");
        for (int i = 0; i < seedOrders.length(); i++) orders.add(seedOrders.getJSONObject(i));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
    }

    public static BackendServer start(int port) throws IOException, JSONException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Moves the server's clock on, so tests reach end times and next days. */
    public synchronized void shiftClock(long millis) {
        clockOffset += millis;
    }

    public synchronized void setSetting(String name, Object value) throws JSONException {
        settings.put(name, value);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String day(long time) {
        return format.format(new Date(time)).substring(0, 10);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            Map<String, String> form = new HashMap<>();
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            for (String field : (body.hasNext() ? body.next() : "").split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
            }
            draw();
            answer = answer(exchange.getRequestURI().getPath().substring(1), form);
        } catch (Exception e) {
            code = 500;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Items past their end go to a winner drawn by coins paid; items nobody paid for run again. */
    private void draw() throws JSONException {
        long now = now();
        for (Item item : items) {
            if (item.winner != null || item.end > now) continue;
            if (item.paid.isEmpty()) {
                item.end = now + item.seed.getLong("ends_in") * 1000;
                continue;
            }
            double pick = random.nextDouble() * item.total();
            for (Map.Entry<String, Double> entry : item.paid.entrySet()) {
                item.winner = entry.getKey();
                pick -= entry.getValue();
                if (pick < 0) break;
            }
            item.closed = now;
        }
    }

    private String answer(String action, Map<String, String> form) throws JSONException {
        long now = now();
        String userId = form.get("user");
        User user = users.get(userId);
        Item item = null;
        for (Item i : items) if (i.seed.getString("id").equals(form.get("thing"))) item = i;
        switch (action) {
            case "time":
                return format.format(new Date(now));
            case "settings":
                return settings.toString();
            case "registration":
                return register(form, now);
            case "things":
                return things(form.get("kind"), userId).toString();
            case "thing":
                if (item == null) return "Thing is not found";
                return new JSONArray().put(item.winner == null ? "active" : "complete").put(format.format(new Date(now)))
                        .put(item.winner == null ? activeRow(item, userId) : historyRow(item)).toString();
            case "participants":
                return participants(item).toString();
        }
        if (user == null) return "User is not found";
        switch (action) {
            case "balance":
                return Double.toString(user.balance);
            case "pay":
                return pay(item, user);
            case "user_things": {
                JSONArray ids = new JSONArray();
                for (Item i : items) if (i.winner == null && i.paidBy(userId) > 0) ids.put(i.seed.getString("id"));
                return ids.toString();
            }
            case "transfer":
                if (item == null || !userId.equals(item.winner)) return "failed";
                if (!item.transfer.equals("true") && !item.transfer.equals("wait"))
                    item.transfer = user.trade.isEmpty() ? "wrong_trade_url" : "wait";
                return item.transfer;
            case "trade_url":
                if (!form.get("url").startsWith("https://")) return "false";
                user.trade = form.get("url");
                return "true";
            case "referer":
                if (!user.referer.isEmpty() || form.get("code").equals(user.ref)) return "false";
                for (User other : users.values()) {
                    if (other.ref.equals(form.get("code"))) {
                        user.referer = other.ref;
                        user.balance += 20;
                        return "true";
                    }
                }
                return "false";
            case "daily_prize": {
                if (day(now).equals(user.prizeDay)) return "Prize is taken today";
                int prize = 1 + random.nextInt(10);
                user.prizeDay = day(now);
                user.balance += prize;
                return Integer.toString(prize);
            }
            case "video": {
                if (!day(now).equals(user.videoDay)) {
                    user.videoDay = day(now);
                    user.videos = 0;
                }
                boolean left = user.videos < settings.getInt("video_limit");
                if (left && !"true".equals(form.get("check"))) {
                    user.videos++;
                    user.balance += 1;
                }
                return Boolean.toString(left);
            }
            case "orders":
                return orders(user, form.get("geo"), now).toString();
            case "take_order":
                if (order(form.get("order")) == null || user.orders.containsKey(form.get("order"))) return "false";
                user.orders.put(form.get("order"), new long[]{-1, 0});
                return "true";
            case "earn": {
                JSONObject order = order(form.get("order"));
                long[] progress = user.orders.get(form.get("order"));
                if (order == null || progress == null || progress[1] > now || progress[0] >= order.getInt("retention"))
                    return "false";
                user.balance += order.getDouble(progress[0] < 0 ? "install" : "retention_cost");
                progress[0]++;
                progress[1] = now + DAY;
                return "true";
            }
        }
        return "Unknown action " + action;
    }

    private String register(Map<String, String> form, long now) throws JSONException {
        if (Integer.parseInt(form.get("version")) < settings.getInt("min_version")) return "Newest version required";
        String id = form.get("id");
        if (id == null || id.isEmpty()) return "failed";
        User user = users.get(id);
        if (user == null) {
            user = new User();
            user.id = id;
            user.balance = settings.getDouble("start_balance");
            user.ref = "";
            while (user.ref.isEmpty()) {
                StringBuilder ref = new StringBuilder();
                for (int i = 0; i < 6; i++) ref.append("ABCDEFGHJKLMNPQRSTUWXYZ23456789".charAt(random.nextInt(31)));
                user.ref = ref.toString();
                for (User other : users.values()) if (other.ref.equals(user.ref)) user.ref = "";
            }
            users.put(id, user);
        }
        user.name = form.get("name");
        user.photo = form.get("photo");
        String geo = form.get("geo");
        user.geo = geo == null || geo.isEmpty() ? "us" : geo.toLowerCase();
        return new JSONArray().put(user.id).put(user.balance).put(user.geo).put(user.ref).put(user.trade)
                .put(user.referer).put(Boolean.toString(!day(now).equals(user.prizeDay))).toString();
    }

    private String pay(Item item, User user) throws JSONException {
        if (item == null || item.winner != null) return "Thing is not active";
        double paid = item.paidBy(user.id);
        if (item.seed.getString("type").equals("1") && paid > 0) return "Only one pay";
        double cost = item.seed.getDouble("cost");
        if (user.balance < cost) return "Balance is not enough";
        user.balance -= cost;
        item.paid.put(user.id, paid + cost);
        return "true";
    }

    private JSONArray things(String kind, String userId) throws JSONException {
        List<Item> list = new ArrayList<>(items);
        if (kind.equals("history")) {
            // The latest draws come first.
            list.sort((a, b) -> Long.compare(b.closed, a.closed));
        }
        JSONArray rows = new JSONArray();
        for (Item item : list) {
            JSONObject s = item.seed;
            if (item.winner == null) {
                if (kind.equals("active") || kind.equals("history_active") && item.paidBy(userId) > 0)
                    rows.put(activeRow(item, userId));
            } else if (kind.equals("history")) {
                rows.put(historyRow(item));
            } else if (kind.equals("inventory") && item.winner.equals(userId)) {
                rows.put(new JSONArray().put(s.getString("id")).put(s.getString("name")).put(s.getString("hero"))
                        .put(s.getString("rarity")).put(s.getString("image")).put(item.transfer));
            }
        }
        return rows;
    }

    private JSONArray activeRow(Item item, String userId) throws JSONException {
        JSONObject s = item.seed;
        return new JSONArray().put(s.getString("id")).put(s.getString("name")).put(s.getString("hero"))
                .put(s.getString("rarity")).put(s.getDouble("cost")).put(format.format(new Date(item.end)))
                .put(s.getString("type")).put(s.getString("image")).put(item.total()).put(item.paidBy(userId));
    }

    private JSONArray historyRow(Item item) throws JSONException {
        JSONObject s = item.seed;
        User winner = users.get(item.winner);
        return new JSONArray().put(s.getString("id")).put(s.getString("name")).put(s.getString("hero"))
                .put(s.getString("rarity")).put(s.getDouble("cost")).put(s.getString("type")).put(s.getString("image"))
                .put(winner.id).put(item.total()).put(item.paidBy(winner.id)).put(winner.name).put(winner.photo);
    }

    /** Participants by coins paid, most first, each with its share, then their count. */
    private JSONArray participants(Item item) throws JSONException {
        JSONArray answer = new JSONArray();
        if (item == null) return answer.put(0);
        List<Map.Entry<String, Double>> paid = new ArrayList<>(item.paid.entrySet());
        paid.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        for (Map.Entry<String, Double> entry : paid) {
            User user = users.get(entry.getKey());
            answer.put(new JSONArray().put(user.id).put(user.name).put(user.photo).put(entry.getValue() / item.total()));
        }
        return answer.put(paid.size());
    }

    private JSONObject order(String id) throws JSONException {
        for (JSONObject order : orders) if (order.getString("id").equals(id)) return order;
        return null;
    }

    /** [taken orders to do now, taken orders waiting for their next time, new orders]. */
    private JSONArray orders(User user, String geo, long now) throws JSONException {
        JSONArray taken = new JSONArray(), waiting = new JSONArray(), fresh = new JSONArray();
        for (JSONObject o : orders) {
            long[] progress = user.orders.get(o.getString("id"));
            JSONArray row = new JSONArray().put(o.getString("id")).put(o.getString("package")).put(o.getDouble("install"))
                    .put(o.getDouble("retention_cost")).put(o.getString("description")).put(o.getInt("retention"));
            if (progress == null) {
                if (o.optString("geo").isEmpty() || o.getString("geo").contains(String.valueOf(geo)))
                    fresh.put(row.put(o.getString("title")).put(o.getString("icon")).put(o.getString("key")).put(o.getString("link")));
            } else if (progress[0] < o.getInt("retention")) {
                row.put(progress[0]).put(o.getString("title")).put(o.getString("icon"));
                if (progress[1] <= now) taken.put(row);
                else waiting.put(row.put(format.format(new Date(progress[1]))));
            }
        }
        return new JSONArray().put(taken).put(waiting).put(fresh);
    }
}

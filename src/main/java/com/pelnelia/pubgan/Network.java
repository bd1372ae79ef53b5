package com.pelnelia.pubgan;

import com.pelnelia.pubgan.thing.Thing;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * The app's server. Every call POSTs form fields to server + "/" + action and reads a plain-text
 * answer (often JSON). Calls block, so they belong on worker threads. Calls whose callers catch
 * exceptions throw when the server cannot be reached; the others return "failed", false or empty.
 */
public class Network {

    public static final String GET_ACTIVE_THINGS = "active";
    public static final String GET_HISTORY_THINGS = "history";
    public static final String GET_INVENTORY_THINGS = "inventory";
    public static final String GET_HISTORY_ACTIVE_THINGS = "history_active";
    // Sent with the registration. The server refuses versions below its minimum.
    public static final int APP_VERSION = 1;

    private static String server = "http://localhost:8080";

    public static void setServer(String baseUrl) {
        server = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    private static String post(String action, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + action).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception(action + ": HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String ask(String fallback, String action, String... fields) {
        try {
            return post(action, fields);
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    private static boolean isTrue(String action, String... fields) {
        return ask("false", action, fields).equals("true");
    }

    private static String setting(String name) {
        try {
            return new JSONObject(post("settings")).getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static ArrayList<ArrayList<String>> rows(String json) throws Exception {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (String row : AppUtils.jsonStringToArray(json)) {
            rows.add(AppUtils.jsonStringToArray(row));
        }
        return rows;
    }

    /**
     * The JSON array [id, balance, geo, ref_code, trade_url, referer, prize], an answer holding
     * "version" when APP_VERSION is too old, or "failed".
     */
    public static String registration(String id, String name, String photoURL, String geo, String email) {
        return ask("failed", "registration", "id", id, "name", name, "photo", photoURL, "geo", geo,
                "email", email, "version", Integer.toString(APP_VERSION));
    }

    public static float getBalance(String userId) throws Exception {
        return Float.parseFloat(post("balance", "user", userId));
    }

    public static int getPossibility() {
        try {
            return Integer.parseInt(setting("possibility"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isTapjoyHere() {
        return setting("tapjoy").equals("true");
    }

    public static boolean isOfertoroHere() {
        return setting("offertoro").equals("true");
    }

    public static Date getTime() throws Exception {
        return AppUtils.parseTime(post("time"));
    }

    /**
     * Rows for User.ID in the column order Things.load reads for the kind.
     */
    public static ArrayList<ArrayList<String>> getThings(String kind) throws Exception {
        return rows(post("things", "kind", kind, "user", User.ID));
    }

    /**
     * The server answers [status, server time, row], the row in the "active" or "history" form.
     */
    public static Thing getThing(String thingId, String userId) throws Exception {
        ArrayList<String> answer = AppUtils.jsonStringToArray(post("thing", "thing", thingId, "user", userId));
        ArrayList<String> r = AppUtils.jsonStringToArray(answer.get(2));
        if (answer.get(0).equals("active")) {
            long left = AppUtils.parseTime(r.get(5)).getTime() - AppUtils.parseTime(answer.get(1)).getTime();
            return new Thing(r.get(1), r.get(2), r.get(3), r.get(4), r.get(9), Long.toString(left),
                    r.get(6), "active", r.get(7), r.get(8), "", "", "", r.get(0), "false", "");
        }
        return new Thing(r.get(1), r.get(2), r.get(3), r.get(4), "", "-1", r.get(5), "complete", r.get(6),
                r.get(8), r.get(10), r.get(9), r.get(11), r.get(0), "false", r.get(7));
    }

    /**
     * [[id, name, photo, chance], ..., count], chance from 0 to 1.
     */
    public static String getParticipants(String thingId, String userId) {
        return ask("[0]", "participants", "thing", thingId, "user", userId);
    }

    /**
     * "true", "Balance is not enough", or the server's other refusal.
     */
    public static String thingPay(String thingId, String userId) {
        return ask("failed", "pay", "thing", thingId, "user", userId);
    }

    /**
     * Ids of the active things the user paid for.
     */
    public static String[] getActiveUsersThings() {
        try {
            return AppUtils.jsonStringToArray(post("user_things", "user", User.ID)).toArray(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * The transfer state the server set: "wait", "wrong_trade_url", ..., or "failed".
     */
    public static String transferThing(String thingId, String userId) {
        return ask("failed", "transfer", "thing", thingId, "user", userId);
    }

    public static boolean sendTradeUrl(String url, String userId) {
        return isTrue("trade_url", "url", url, "user", userId);
    }

    public static boolean sendReferer(String code, String userId) {
        return isTrue("referer", "code", code, "user", userId);
    }

    /**
     * With check the server only says whether today's video limit is left; without it the video
     * is credited.
     */
    public static boolean watchAd(String userId, boolean check) {
        return isTrue("video", "user", userId, "check", Boolean.toString(check));
    }

    /**
     * Credits today's prize to User.ID and returns it. A refusal throws.
     */
    public static int getDailyPrize() throws Exception {
        return Integer.parseInt(post("daily_prize", "user", User.ID));
    }

    /**
     * Three lists: taken orders to do now, taken orders waiting for their next time (index 9),
     * and new orders with key and link, in the row forms Orders.load reads.
     */
    public static ArrayList<ArrayList<ArrayList<String>>> takeOrders(String userId, String geo) throws Exception {
        ArrayList<ArrayList<ArrayList<String>>> lists = new ArrayList<>();
        for (String list : AppUtils.jsonStringToArray(post("orders", "user", userId, "geo", geo))) {
            lists.add(rows(list));
        }
        return lists;
    }

    public static boolean takeOrder(String userId, String orderId) {
        return isTrue("take_order", "user", userId, "order", orderId);
    }

    public static boolean updateEarnHistory(String userId, String orderId) {
        return isTrue("earn", "user", userId, "order", orderId);
    }
}

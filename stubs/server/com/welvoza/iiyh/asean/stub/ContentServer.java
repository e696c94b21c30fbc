/*
 * Stand-in for the app's content service (its hosts cannot be had here): a small HTTP server that the app
 * reaches as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()), so every URL the app writes,
 * whatever its host, lands here. It answers by path from stubs/content.json and serves stubs/images/.
 */
package com.welvoza.iiyh.asean.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer implements HttpHandler {
    public static final File DIR = new File("stubs");
    /** Every request line received, newest last: "path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject data;
    private HttpServer server;

    public ContentServer(JSONObject data) {
        this.data = data;
    }

    public static JSONObject load() throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(DIR, "content.json").toPath()), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Starts on 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try {
            if (path.endsWith("/services/content/list")) {
                send(exchange, 200, "application/json", list(params).toString().getBytes("UTF-8"));
            } else if (path.endsWith("/services/content/detail")) {
                send(exchange, 200, "application/json", detail(params.get("id")).toString().getBytes("UTF-8"));
            } else {
                File image = new File(new File(DIR, "images"), new File(path).getName());
                if (path.endsWith(".png") && image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("responseCode", 1).put("responseMessage", message);
    }

    JSONObject list(Map<String, String> params) throws Exception {
        String channel = params.get("ch");
        if (channel == null || !contains(data.getJSONArray("channels"), channel)) {
            return error("Channel not found");
        }
        String keyword = params.get("k");
        String type = params.get("type");
        boolean near = params.containsKey("lat") && params.containsKey("lng") && params.containsKey("r");
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (keyword != null && !(item.getString("title") + "\n" + item.getString("shortDesc")).toLowerCase().contains(keyword.toLowerCase())) continue;
            if (type != null && !item.getString("type").equalsIgnoreCase(type)) continue;
            double km = 0;
            if (near) {
                if (!item.has("lat")) continue;
                km = kilometres(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng")), item.getDouble("lat"), item.getDouble("lng"));
                if (km > Double.parseDouble(params.get("r"))) continue;
            }
            distance.put(item, km);
            found.add(item);
        }
        if (near) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distance.get(a), distance.get(b));
                }
            });
        }
        int limit = data.getInt("pageSize");
        int page = params.containsKey("p") ? Integer.parseInt(params.get("p")) : 1;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, found.size()); i++) {
            JSONObject item = found.get(i);
            JSONObject entry = new JSONObject();
            for (String key : new String[]{"id", "type", "title", "shortDesc", "iconUrl", "imageUrl", "sponsored", "targetUrl", "lat", "lng"}) {
                if (item.has(key)) entry.put(key, item.get(key));
            }
            list.put(entry.put("distance", Math.round(distance.get(item) * 100) / 100.0));
        }
        return new JSONObject().put("responseCode", 0).put("responseMessage", "OK")
                .put("page", page).put("limit", limit).put("total", found.size())
                .put("totalPage", (found.size() + limit - 1) / limit).put("list", list);
    }

    JSONObject detail(String id) throws Exception {
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("id").equals(id)) {
                JSONObject answer = new JSONObject().put("responseCode", 0).put("responseMessage", "OK")
                        .put("lat", item.optDouble("lat", 0)).put("lng", item.optDouble("lng", 0));
                for (String key : new String[]{"id", "type", "title", "subTitle", "html", "imageUrl"}) {
                    answer.put(key, item.get(key));
                }
                return answer;
            }
        }
        return error("Content not found");
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    /** Great-circle distance in km. */
    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

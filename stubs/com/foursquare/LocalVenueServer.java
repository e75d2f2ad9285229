/*
 * Stand-in for the Foursquare venue search server (api.foursquare.com/v2/venues/search), which
 * can't be had. A small HTTP server on 127.0.0.1 (ephemeral port) that answers
 * GET .../venues/search?ll=LAT,LNG&categoryId=ID[,ID]&radius=M&limit=N[&query=TEXT] from the venue
 * data file stubs/com/foursquare/venues.json: the venues of the asked categories within the radius,
 * nearest first, at most limit of them, with their distance from ll in metres. The answer is one
 * line of JSON in the shape venues.VenueResponseParser reads. Point
 * venues.FoursquareVenueSearch.baseUrl at baseUrl() to use it.
 */
package com.foursquare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVenueServer {

    private static final String DATA_FILE = "stubs/com/foursquare/venues.json";

    private final HttpServer server;
    private final JSONArray venues;

    private LocalVenueServer(HttpServer server, JSONArray venues) {
        this.server = server;
        this.venues = venues;
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static LocalVenueServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LocalVenueServer venueServer = new LocalVenueServer(server, readVenues());
        server.createContext("/v2/venues/search", venueServer::handle);
        server.start();
        return venueServer;
    }

    /** The search URL up to the "?", as FoursquareVenueSearch.baseUrl expects it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/venues/search?";
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONArray readVenues() throws IOException {
        InputStream in;
        File file = new File(DATA_FILE);
        if (file.exists()) {
            in = new FileInputStream(file);
        } else {
            in = LocalVenueServer.class.getResourceAsStream("/com/foursquare/venues.json");
            if (in == null) throw new IOException("venue data file not found: " + DATA_FILE);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new JSONObject(bytes.toString("UTF-8")).getJSONArray("venues");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            // Only ll, categoryId, radius, limit and query are read, and any other parameter is
            // ignored, including the client credentials and version that the Foursquare API
            // requires. A request without ll fails here with status 400, while Foursquare also
            // accepts near in its place.
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] ll = params.get("ll").split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            double radius = params.containsKey("radius") ? Double.parseDouble(params.get("radius")) : 10000;
            int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 30;
            List<String> categories = params.containsKey("categoryId")
                    ? Arrays.asList(params.get("categoryId").split(",")) : null;
            String query = params.containsKey("query") ? params.get("query").toLowerCase() : "";

            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < venues.length(); i++) {
                JSONObject v = venues.getJSONObject(i);
                if (categories != null && !categories.contains(v.getString("categoryId"))) continue;
                if (!query.isEmpty() && !v.getString("name").toLowerCase().contains(query)) continue;
                long distance = Math.round(distanceMeters(lat, lng, v.getDouble("lat"), v.getDouble("lng")));
                if (distance > radius) continue;
                JSONObject location = new JSONObject();
                location.put("lat", v.getDouble("lat"));
                location.put("lng", v.getDouble("lng"));
                location.put("distance", distance);
                location.put("cc", v.getString("cc"));
                location.put("country", v.getString("country"));
                JSONObject category = new JSONObject();
                category.put("id", v.getString("categoryId"));
                // Venues carry only a name, location and categories. Foursquare's venue objects
                // also have an id and further fields, which this server never sends.
                JSONObject venue = new JSONObject();
                venue.put("name", v.getString("name"));
                venue.put("location", location);
                venue.put("categories", new JSONArray().put(category));
                found.add(venue);
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(a.optJSONObject("location").optLong("distance"),
                            b.optJSONObject("location").optLong("distance"));
                }
            });
            JSONArray result = new JSONArray();
            for (int i = 0; i < found.size() && i < limit; i++) result.put(found.get(i));
            body = new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("response", new JSONObject().put("venues", result)).toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"meta\":{\"code\":400,\"errorDetail\":\"" + e.getClass().getSimpleName() + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

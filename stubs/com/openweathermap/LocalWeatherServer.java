/*
 * STAND-IN for the OpenWeatherMap server (api.openweathermap.org/data/2.5), which can't be had
 * here. A small HTTP server on 127.0.0.1 (ephemeral port) that answers the three requests
 * weather.WeatherApi makes: "weather" (current), "forecast" (3-hourly) and "forecast/daily"
 * (cnt days), in the JSON shape weather.WeatherParser reads. Every answer is computed from the
 * request's lat and lon and the current time: temperature from latitude and local solar hour,
 * pressure, humidity, wind, clouds and rain varying smoothly with time and place. Metric units.
 * Point WeatherApi.baseUrl at baseUrl().
 */
package com.openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves synthetic weather JSON over HTTP on a loopback ephemeral port. start() must run before
 * baseUrl(), which reads the bound port, and stop() does nothing if start() never ran. Each
 * request goes through handle, which splits the raw query with query and parses lat and lon first,
 * so a bad or missing coordinate gives 400 even on an unknown path. It then dispatches on the path
 * suffix to current, hourly or daily. These builders compute every field from lat, lon and the
 * time in seconds through smooth sine models, so repeated requests for one place change only as
 * time passes.
 */
public class LocalWeatherServer {

    private static final double DAY = 86400.0;
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The value for WeatherApi.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            // Unlike the real OpenWeatherMap API, only lat and lon pick the place here. The real
            // service also accepts a city name or id and answers 401 when the appid key is
            // missing, while this server ignores every other parameter. It also always answers in
            // metric units, whatever units value is sent, whereas the real API defaults to Kelvin.
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("lon"));
            long now = System.currentTimeMillis() / 1000;
            if (path.endsWith("/forecast/daily")) {
                body = daily(lat, lon, now, q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 7);
            } else if (path.endsWith("/forecast")) {
                body = hourly(lat, lon, now);
            } else if (path.endsWith("/weather")) {
                body = current(lat, lon, now);
            } else {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return map;
    }

    // ---- the weather model: smooth functions of place and time (t in seconds) ----

    private static double solarHour(double lon, long t) {
        double h = (t / 3600.0 + lon / 15.0) % 24.0;
        return h < 0 ? h + 24 : h;
    }

    static double temp(double lat, double lon, long t) {
        double daily = 6 * Math.sin(2 * Math.PI * (solarHour(lon, t) - 9) / 24);
        double drift = 2 * Math.sin(2 * Math.PI * t / (5 * DAY) + lon / 30);
        return 28 - 0.45 * Math.abs(lat) + daily + drift;
    }

    static double pressure(double lat, double lon, long t) {
        return 1013 + 10 * Math.sin(2 * Math.PI * t / (4 * DAY) + lat / 10) + 3 * Math.cos(lon / 20);
    }

    static int humidity(double lat, double lon, long t) {
        return (int) Math.round(70 - 15 * Math.sin(2 * Math.PI * (solarHour(lon, t) - 9) / 24)
                + 5 * Math.sin(Math.toRadians(lat)));
    }

    static double windSpeed(double lat, double lon, long t) {
        return 4.5 + 3.5 * Math.sin(2 * Math.PI * t / (2 * DAY) + lon / 40 + lat / 60);
    }

    static double windDeg(double lat, double lon, long t) {
        double d = (180 + 170 * Math.sin(2 * Math.PI * t / (3 * DAY) + lat / 50)) % 360;
        return d < 0 ? d + 360 : d;
    }

    static int clouds(double lat, double lon, long t) {
        return (int) Math.round(50 + 50 * Math.sin(2 * Math.PI * t / (1.7 * DAY) + lon / 25));
    }

    /** mm per 3 hours; zero for most of the time. */
    static double rain(double lat, double lon, long t) {
        return Math.max(0, 3 * Math.sin(2 * Math.PI * t / (2.5 * DAY) + lon / 10 + lat / 10) - 1.5);
    }

    private static boolean isDay(double lon, long t) {
        double h = solarHour(lon, t);
        return h >= 6 && h < 18;
    }

    /** {id, main, description, icon} from rain, clouds and daylight. */
    private static String[] condition(double lat, double lon, long t) {
        String dn = isDay(lon, t) ? "d" : "n";
        double r = rain(lat, lon, t);
        int c = clouds(lat, lon, t);
        if (r > 0) return new String[]{r > 1 ? "501" : "500", "Rain", r > 1 ? "moderate rain" : "light rain", "10" + dn};
        if (c > 84) return new String[]{"804", "Clouds", "overcast clouds", "04" + dn};
        if (c > 50) return new String[]{"803", "Clouds", "broken clouds", "04" + dn};
        if (c > 25) return new String[]{"802", "Clouds", "scattered clouds", "03" + dn};
        if (c > 10) return new String[]{"801", "Clouds", "few clouds", "02" + dn};
        return new String[]{"800", "Clear", "clear sky", "01" + dn};
    }

    private static String f(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String weatherArray(double lat, double lon, long t) {
        String[] c = condition(lat, lon, t);
        return "[{\"id\":" + c[0] + ",\"main\":\"" + c[1] + "\",\"description\":\"" + c[2]
                + "\",\"icon\":\"" + c[3] + "\"}]";
    }

    private static String cityName(double lat, double lon) {
        return String.format(Locale.US, "Place %.2f,%.2f", lat, lon);
    }

    private static String city(double lat, double lon) {
        return "{\"id\":0,\"name\":\"" + cityName(lat, lon) + "\",\"coord\":{\"lat\":" + f(lat) + ",\"lon\":"
                + f(lon) + "},\"country\":\"ZZ\"}";
    }

    private static String mainObject(double lat, double lon, long t) {
        double temp = temp(lat, lon, t);
        return "{\"temp\":" + f(temp) + ",\"temp_min\":" + f(temp - 1) + ",\"temp_max\":" + f(temp + 1)
                + ",\"pressure\":" + f(pressure(lat, lon, t)) + ",\"humidity\":" + humidity(lat, lon, t) + "}";
    }

    private static String windObject(double lat, double lon, long t) {
        return "{\"speed\":" + f(windSpeed(lat, lon, t)) + ",\"deg\":" + f(windDeg(lat, lon, t)) + "}";
    }

    private static String rainPart(double lat, double lon, long t) {
        double r = rain(lat, lon, t);
        return r > 0 ? ",\"rain\":{\"3h\":" + f(r) + "}" : "";
    }

    /** The current-weather answer for a place at time t (seconds). */
    public static String current(double lat, double lon, long t) {
        long dayStart = (t / 86400) * 86400;
        long sunrise = dayStart + Math.round((6 - lon / 15) * 3600);
        long sunset = dayStart + Math.round((18 - lon / 15) * 3600);
        return "{\"coord\":{\"lon\":" + f(lon) + ",\"lat\":" + f(lat) + "},\"weather\":" + weatherArray(lat, lon, t)
                + ",\"base\":\"stations\",\"main\":" + mainObject(lat, lon, t) + ",\"wind\":" + windObject(lat, lon, t)
                + rainPart(lat, lon, t) + ",\"clouds\":{\"all\":" + clouds(lat, lon, t) + "},\"dt\":" + t
                + ",\"sys\":{\"country\":\"ZZ\",\"sunrise\":" + sunrise + ",\"sunset\":" + sunset + "},\"id\":0,\"name\":\""
                + cityName(lat, lon) + "\",\"cod\":200}";
    }

    /** 40 entries, 3 hours apart, from the next 3-hour boundary. */
    static String hourly(double lat, double lon, long now) {
        long first = (now / 10800 + 1) * 10800;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            long t = first + i * 10800L;
            if (i > 0) list.append(',');
            list.append("{\"dt\":").append(t).append(",\"main\":").append(mainObject(lat, lon, t))
                    .append(",\"weather\":").append(weatherArray(lat, lon, t))
                    .append(",\"clouds\":{\"all\":").append(clouds(lat, lon, t)).append("},\"wind\":")
                    .append(windObject(lat, lon, t)).append(rainPart(lat, lon, t)).append('}');
        }
        return "{\"cod\":\"200\",\"message\":0,\"city\":" + city(lat, lon) + ",\"cnt\":40,\"list\":[" + list + "]}";
    }

    /** cnt days, each stamped at 12:00 UTC, with morning/day/evening/night temperatures. */
    static String daily(double lat, double lon, long now, int cnt) {
        long noon = (now / 86400) * 86400 + 43200;
        long offset = Math.round(-lon / 15 * 3600); // local solar midnight in UTC seconds
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < cnt; i++) {
            long day = (now / 86400 + i) * 86400 + offset;
            double morn = temp(lat, lon, day + 6 * 3600), dayT = temp(lat, lon, day + 12 * 3600);
            double eve = temp(lat, lon, day + 18 * 3600), night = temp(lat, lon, day + 3 * 3600);
            double min = Math.min(Math.min(morn, dayT), Math.min(eve, night)) - 1;
            double max = Math.max(Math.max(morn, dayT), Math.max(eve, night)) + 1;
            long t = noon + i * 86400L;
            double r = 0;
            for (int h = 0; h < 24; h += 3) r += rain(lat, lon, day + h * 3600L);
            if (i > 0) list.append(',');
            list.append("{\"dt\":").append(t).append(",\"temp\":{\"day\":").append(f(dayT)).append(",\"min\":")
                    .append(f(min)).append(",\"max\":").append(f(max)).append(",\"night\":").append(f(night))
                    .append(",\"eve\":").append(f(eve)).append(",\"morn\":").append(f(morn)).append("},\"pressure\":")
                    .append(f(pressure(lat, lon, t))).append(",\"humidity\":").append(humidity(lat, lon, t))
                    .append(",\"weather\":").append(weatherArray(lat, lon, t)).append(",\"speed\":")
                    .append(f(windSpeed(lat, lon, t))).append(",\"deg\":").append(Math.round(windDeg(lat, lon, t)))
                    .append(",\"clouds\":").append(clouds(lat, lon, t));
            if (r > 0) list.append(",\"rain\":").append(f(r));
            list.append('}');
        }
        return "{\"city\":" + city(lat, lon) + ",\"cod\":\"200\",\"message\":0,\"cnt\":" + cnt + ",\"list\":[" + list + "]}";
    }
}

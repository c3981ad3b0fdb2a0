// Local replacement for the servers the weather and location modules call, which cannot be had
// here: Yahoo's YQL weather (by city), forecast.io and the Fremium service (by latitude and
// longitude) and Baidu's reverse geocoder. Each request comes as "/<original host>/<path>"
// (see us.renbenix.common.network.ServerAddress) and is answered, in that service's format, from
// the table of observations and places in places.tsv: by city, or by the nearest place.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    public static final String DATA_FILE = "stubs/localserver/places.tsv";

    private static final List<String> SKIES = Arrays.asList("clear-day", "clear-night",
            "partly-cloudy-day", "partly-cloudy-night", "cloudy", "rain", "sleet", "snow", "wind", "fog");
    private static final int[] YAHOO_CODES = {32, 31, 30, 29, 26, 12, 18, 16, 24, 20};
    private static final String[] FREMIUM_ICONS = {"01d", "01n", "02d", "02n", "04d", "10d", "13d",
            "13d", "50d", "50d"};
    private static final Pattern YQL_CITY = Pattern.compile("text=\"([^\"]*)\"");
    private static final Pattern YQL_UNIT = Pattern.compile("u='([cf])'");

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final Gson gson = new Gson();

    public WeatherServer(int port, File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(new Place(line.split("\t")));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WeatherServer server = new WeatherServer(port, new File(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("-Dapril.server=" + server.getBaseUrl());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 3);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = null;
        try {
            String host = path.length > 1 ? path[1] : "";
            if (host.equals("query.yahooapis.com")) {
                body = yahoo(query.get("q"));
            } else if (host.equals("api.forecast.io") && path.length > 2) {
                body = forecast(path[2].substring(path[2].lastIndexOf('/') + 1), query.get("units"));
            } else if (host.equals("api.fremium.example")) {
                body = fremium(query);
            } else if (host.equals("api.map.baidu.com")) {
                body = geocode(query);
            }
        } catch (RuntimeException | ParseException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String yahoo(String yql) {
        Matcher city = YQL_CITY.matcher(yql);
        Matcher unit = YQL_UNIT.matcher(yql);
        Place place = city.find() ? byCity(city.group(1)) : null;
        // An unknown city gives 404 here, while YQL answers 200 with a count of 0 and null
        // results.
        if (place == null) {
            return null;
        }
        // Without u='f' the answer is in Celsius, while Yahoo's weather feed gives Fahrenheit when
        // no unit is named.
        boolean fahrenheit = unit.find() && unit.group(1).equals("f");
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("code", String.valueOf(YAHOO_CODES[place.sky]));
        condition.put("date", new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z", Locale.US)
                .format(System.currentTimeMillis()));
        condition.put("temp", String.valueOf(Math.round(place.temperature(fahrenheit))));
        condition.put("text", place.summary);
        Map<String, Object> units = new LinkedHashMap<>();
        units.put("distance", fahrenheit ? "mi" : "km");
        units.put("pressure", fahrenheit ? "in" : "mb");
        units.put("speed", fahrenheit ? "mph" : "km/h");
        units.put("temperature", fahrenheit ? "F" : "C");
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("city", place.city);
        location.put("country", place.country);
        location.put("region", place.province);
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("units", units);
        channel.put("location", location);
        channel.put("item", Collections.singletonMap("condition", condition));
        Map<String, Object> results = Collections.<String, Object>singletonMap("channel", channel);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", 1);
        answer.put("results", results);
        return gson.toJson(Collections.singletonMap("query", answer));
    }

    private String forecast(String params, String units) throws ParseException {
        String[] parts = params.split(",");
        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);
        // Only this date form parses, so a UNIX time, which forecast.io also accepts, fails and
        // gives 404. A zone suffix after the seconds is ignored. The observation is the same for
        // any time asked, unlike forecast.io's answer for that time.
        long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(parts[2]).getTime() / 1000;
        Place place = nearest(latitude, longitude);
        Map<String, Object> currently = new LinkedHashMap<>();
        currently.put("time", time);
        currently.put("summary", place.summary);
        currently.put("icon", SKIES.get(place.sky));
        // Only units=us gives Fahrenheit, so a request without units gets Celsius, whereas
        // forecast.io uses us units by default.
        currently.put("temperature", place.temperature("us".equals(units)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("latitude", latitude);
        answer.put("longitude", longitude);
        answer.put("currently", currently);
        return gson.toJson(answer);
    }

    private String fremium(Map<String, String> query) {
        double latitude = Double.parseDouble(query.get("lat"));
        double longitude = Double.parseDouble(query.get("lon"));
        Place place = nearest(latitude, longitude);
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("description", place.summary);
        condition.put("icon", FREMIUM_ICONS[place.sky]);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dt", System.currentTimeMillis() / 1000);
        answer.put("name", place.city);
        answer.put("main", Collections.singletonMap("temp", place.temperature("imperial".equals(query.get("units")))));
        answer.put("weather", Collections.singletonList(condition));
        return gson.toJson(answer);
    }

    private String geocode(Map<String, String> query) {
        String[] location = query.get("location").split(",");
        double latitude = Double.parseDouble(location[0]);
        double longitude = Double.parseDouble(location[1]);
        Place place = nearest(latitude, longitude);
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("country", place.country);
        component.put("province", place.province);
        component.put("city", place.city);
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("lng", longitude);
        point.put("lat", latitude);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("location", point);
        // Only the province and city go in, or the city alone when the two match, so "X" and "Y"
        // give "XY". Baidu's address also names the district and street.
        result.put("formatted_address", place.province.equals(place.city) ? place.city : place.province + place.city);
        result.put("addressComponent", component);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("result", result);
        String json = gson.toJson(answer);
        String callback = query.get("callback");
        return callback == null ? json : callback + "&&" + callback + "(" + json + ")";
    }

    private Place byCity(String city) {
        for (Place place : places) {
            if (place.city.equalsIgnoreCase(city.trim())) {
                return place;
            }
        }
        return null;
    }

    private Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double dx = (place.longitude - longitude) * Math.cos(Math.toRadians(latitude));
            double dy = place.latitude - latitude;
            double distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                try {
                    query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static class Place {
        final String city;
        final String province;
        final String country;
        final double latitude;
        final double longitude;
        final double celsius;
        final int sky;
        final String summary;

        Place(String[] columns) {
            city = columns[0];
            province = columns[1];
            country = columns[2];
            latitude = Double.parseDouble(columns[3]);
            longitude = Double.parseDouble(columns[4]);
            celsius = Double.parseDouble(columns[5]);
            sky = SKIES.indexOf(columns[6]);
            summary = columns[7];
        }

        double temperature(boolean fahrenheit) {
            return fahrenheit ? celsius * 1.8 + 32 : celsius;
        }
    }
}

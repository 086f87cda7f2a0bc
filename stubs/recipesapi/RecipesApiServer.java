// Stand-in for the app's recipes API server and its website, which can't be had. The API is a
// small HTTP server on localhost (JDK HttpServer) answering from its own data file recipes.json
// (classpath resource /recipesapi/recipes.json): /get_cat, /category?id=, /get_recipes?ids[]=,
// /get_recipes_web_hook?ids[]=, /search?q=. Paths in the data that start with "/" are served
// with this server's own base http://localhost:<port>. The website (the fixed host
// https://recipes.example, which the hosts setting points at this machine) is an HTTPS server on
// localhost:443 (JDK HttpsServer, key and certificate from javax.net.ssl.keyStore): a recipe's
// page, the path of its share_url, carries the meta tags rdtrecipe:id and rdtrecipe:name.
package recipesapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class RecipesApiServer {

    public static final int DEFAULT_PORT = 18089;
    private static final int WEBSITE_PORT = 443;

    private static final String[] LINK_KEYS = {"url", "share_url", "target", "link"};

    private final HttpServer server;
    private final HttpsServer website;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject settings;
    private final JsonArray categories;
    private final Map<String, JsonObject> recipes = new LinkedHashMap<>();
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();

    private RecipesApiServer(HttpServer server, HttpsServer website) throws IOException {
        this.server = server;
        this.website = website;
        this.baseUrl = "http://localhost:" + server.getAddress().getPort();
        JsonObject data;
        try (InputStream in = RecipesApiServer.class.getResourceAsStream("/recipesapi/recipes.json")) {
            if (in == null) {
                throw new IOException("resource /recipesapi/recipes.json not found");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            data = gson.fromJson(reader, JsonObject.class);
        }
        settings = data.getAsJsonObject("settings");
        categories = data.getAsJsonArray("categories");
        for (JsonElement category : categories) {
            absolutize(category.getAsJsonObject());
            JsonArray items = category.getAsJsonObject().getAsJsonArray("items");
            if (items != null) {
                for (JsonElement item : items) {
                    if (item.isJsonObject()) {
                        absolutize(item.getAsJsonObject());
                    }
                }
            }
        }
        for (JsonElement recipe : data.getAsJsonArray("recipes")) {
            JsonObject recipeObject = recipe.getAsJsonObject();
            if (recipeObject.has("share_url")) {
                pages.put(recipeObject.get("share_url").getAsString(), recipeObject);
            }
            absolutize(recipeObject);
            recipes.put(recipeObject.get("recipe_id").getAsString(), recipeObject);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        website.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerPage(exchange);
            }
        });
    }

    /**
     * Binds localhost:port for the API and localhost:443 for the website and starts serving.
     */
    public static RecipesApiServer start(int port) throws IOException {
        SSLContext tls;
        try {
            tls = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpsServer website;
        try {
            website = HttpsServer.create(new InetSocketAddress("localhost", WEBSITE_PORT), 0);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        website.setHttpsConfigurator(new HttpsConfigurator(tls));
        RecipesApiServer api = new RecipesApiServer(server, website);
        server.start();
        website.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        website.stop(0);
    }

    private void answerPage(HttpExchange exchange) throws IOException {
        JsonObject recipe = pages.get(exchange.getRequestURI().getPath());
        if (recipe == null) {
            send(exchange, 404, "text/html", "<html><head><title>Nicht gefunden</title></head></html>");
            return;
        }
        String name = escape(recipe.get("name").getAsString());
        send(exchange, 200, "text/html", "<html><head><title>" + name + "</title>"
                + "<meta property=\"rdtrecipe:id\" content=\"" + escape(recipe.get("recipe_id").getAsString()) + "\">"
                + "<meta property=\"rdtrecipe:name\" content=\"" + name + "\"></head></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private void absolutize(JsonObject object) {
        for (String key : LINK_KEYS) {
            JsonElement value = object.get(key);
            if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
                object.addProperty(key, baseUrl + value.getAsString());
            }
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonArray results = new JsonArray();
        if ("/get_cat".equals(path)) {
            JsonObject body = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement category : categories) {
                JsonObject copy = category.getAsJsonObject().deepCopy();
                copy.remove("items");
                list.add(copy);
            }
            body.add("categories", list);
            for (Map.Entry<String, JsonElement> setting : settings.entrySet()) {
                body.add(setting.getKey(), setting.getValue());
            }
            send(exchange, 200, body);
            return;
        } else if ("/category".equals(path)) {
            JsonObject category = findCategory(first(params, "id"));
            if (category == null) {
                send(exchange, 404, error("unknown category"));
                return;
            }
            for (JsonElement item : category.getAsJsonArray("items")) {
                if (item.isJsonObject()) {
                    results.add(item);
                } else if (recipes.containsKey(item.getAsString())) {
                    results.add(recipes.get(item.getAsString()));
                }
            }
        } else if ("/get_recipes".equals(path) || "/get_recipes_web_hook".equals(path)) {
            List<String> ids = params.get("ids[]");
            if (ids != null) {
                for (String id : ids) {
                    if (recipes.containsKey(id)) {
                        results.add(recipes.get(id));
                    }
                }
            }
        } else if ("/search".equals(path)) {
            String query = first(params, "q");
            query = query == null ? "" : query.toLowerCase(Locale.ROOT);
            for (JsonObject recipe : recipes.values()) {
                if (matches(recipe, query)) {
                    results.add(recipe);
                }
            }
        } else {
            send(exchange, 404, error("not found"));
            return;
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        send(exchange, 200, body);
    }

    private JsonObject findCategory(String id) {
        for (JsonElement category : categories) {
            JsonElement categoryId = category.getAsJsonObject().get("id");
            if (categoryId != null && categoryId.getAsString().equals(id)) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject recipe, String query) {
        if (contains(recipe.get("title"), query) || contains(recipe.get("name"), query)) {
            return true;
        }
        JsonArray ingredients = recipe.getAsJsonArray("ingredients");
        if (ingredients != null) {
            for (JsonElement line : ingredients) {
                if (contains(line, query)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(JsonElement text, String query) {
        return text != null && text.isJsonPrimitive() && text.getAsString().toLowerCase(Locale.ROOT).contains(query);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<>();
                params.put(key, values);
            }
            values.add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json", gson.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

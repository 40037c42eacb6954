/*
 * Stand-in for the app's catalog API (test code): promoted items, series categories, genres and
 * content queries, computed from standin/data/catalog.json. Part of StandInServer.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

/**
 * Answers {base}/{promotedItems|seriesCategories|content|genres}/partner/{AM_Enc.json|AT_Enc.json}.
 * content takes contentType, contentId, mediaId, artistId, categoryName, genreDescription,
 * mpaaRating and searchString (values of one name are alternatives, names combine), orderBy
 * (TITLE or STARTDATE), top, and include (only the named fields are sent).
 */
final class Catalog {

    private static final String[] CHILDREN = {"childContent", "previews", "bonusMaterials"};

    private final long lastModified;
    private final JsonObject promoted;
    /** Top-level titles, in data order. */
    private final List<JsonObject> top = new ArrayList<JsonObject>();
    /** Every item at any depth, in data order. */
    private final List<JsonObject> all = new ArrayList<JsonObject>();
    private final Map<Integer, JsonObject> byId = new HashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> byMediaId = new HashMap<String, JsonObject>();

    Catalog(File file, long lastModified) throws IOException {
        this.lastModified = lastModified;
        Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
        JsonObject data;
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        promoted = data.getAsJsonObject("promoted");
        for (JsonElement element : data.getAsJsonArray("content")) {
            top.add(element.getAsJsonObject());
            index(element.getAsJsonObject(), null);
        }
    }

    /** Indexes the item and fills topContentId, seriesName and episodeCount from the nesting. */
    private int index(JsonObject item, JsonObject parent) {
        all.add(item);
        byId.put(item.get("contentId").getAsInt(), item);
        if (item.has("mediaId")) {
            byMediaId.put(item.get("mediaId").getAsString(), item);
        }
        if (parent != null) {
            item.addProperty("topContentId", parent.get("contentId").getAsInt());
            if (type(parent).startsWith("series")) {
                item.addProperty("seriesName", parent.get("title").getAsString());
            }
        }
        int episodes = 0;
        for (String children : CHILDREN) {
            if (item.has(children)) {
                for (JsonElement child : item.getAsJsonArray(children)) {
                    episodes += index(child.getAsJsonObject(), parent != null ? parent : item);
                }
            }
        }
        if (type(item).startsWith("series") || type(item).equals("season")) {
            item.addProperty("episodeCount", episodes);
        }
        return type(item).equals("episode") ? 1 : episodes;
    }

    long lastModified() {
        return lastModified;
    }

    JsonObject byId(int contentId) {
        return byId.get(contentId);
    }

    JsonObject byMediaId(String mediaId) {
        return byMediaId.get(mediaId);
    }

    /** Free titles and previews play without a subscription. */
    static boolean isFree(JsonObject item) {
        return (item.has("free") && item.get("free").getAsBoolean()) || type(item).equals("preview");
    }

    /** The title's captions as {start in ms, text}; empty when it has none. */
    List<Object[]> captions(JsonObject item) {
        List<Object[]> captions = new ArrayList<Object[]>();
        if (item.has("_captions")) {
            for (JsonElement caption : item.getAsJsonArray("_captions")) {
                JsonArray pair = caption.getAsJsonArray();
                captions.add(new Object[] {pair.get(0).getAsInt(), pair.get(1).getAsString()});
            }
        }
        return captions;
    }

    /** The pre-roll videos (names under /media/, without .mp4) to play before the item of that scheduled item id. */
    List<String> prerolls(String scheduledItemId) {
        List<String> prerolls = new ArrayList<String>();
        for (JsonObject item : all) {
            if (item.has("_prerolls") && item.get("scheduledItemId").getAsString().equals(scheduledItemId)) {
                for (JsonElement preroll : item.getAsJsonArray("_prerolls")) {
                    prerolls.add(preroll.getAsString());
                }
            }
        }
        return prerolls;
    }

    /** Every top-level title, for the D3 catalog download. */
    JsonObject everything() {
        return contentArray(top, null);
    }

    Response handle(Request request, String path) {
        String[] parts = path.split("/");
        if (!"GET".equals(request.method) || parts.length != 3 || !parts[1].equals("partner")
                || !(parts[2].equals("AM_Enc.json") || parts[2].equals("AT_Enc.json"))) {
            return Response.text(404, "text/plain", "Not found");
        }
        JsonObject answer;
        if (parts[0].equals("promotedItems")) {
            answer = promotedItems(request.param("type"));
        } else if (parts[0].equals("seriesCategories")) {
            answer = seriesCategories(request);
        } else if (parts[0].equals("content")) {
            answer = content(request);
        } else if (parts[0].equals("genres")) {
            answer = genres();
        } else {
            return Response.text(404, "text/plain", "Not found");
        }
        return StandInServer.notModifiedOr(request, lastModified, Response.json(200, answer));
    }

    private JsonObject promotedItems(String type) {
        JsonArray items = new JsonArray();
        if (type != null && promoted.has(type)) {
            for (JsonElement element : promoted.getAsJsonArray(type)) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("name", entry.get("name").getAsString());
                item.addProperty("promotionType", type);
                item.add("playContent", out(byId(entry.get("contentId").getAsInt()), null));
                item.add("images", new JsonArray());
                items.add(item);
            }
        }
        JsonObject array = new JsonObject();
        array.add("promotedItems", items);
        JsonObject answer = new JsonObject();
        answer.add("promotedItemArray", array);
        return answer;
    }

    private JsonObject seriesCategories(Request request) {
        String name = request.param("name") != null ? request.param("name") : "All";
        List<JsonObject> series = new ArrayList<JsonObject>();
        for (JsonObject item : filter(top, request)) {
            if (type(item).startsWith("series") && (name.equalsIgnoreCase("All") || inCategory(item, name))) {
                series.add(item);
            }
        }
        JsonObject category = new JsonObject();
        category.addProperty("name", name);
        category.add("seriesPlayContent", outAll(series, null));
        JsonArray categories = new JsonArray();
        categories.add(category);
        JsonObject array = new JsonObject();
        array.add("playSeriesCategories", categories);
        JsonObject answer = new JsonObject();
        answer.add("playSeriesCategoryArray", array);
        return answer;
    }

    private JsonObject genres() {
        Set<String> names = new TreeSet<String>();
        for (JsonObject item : top) {
            if (type(item).equals("movie") && item.has("categories")) {
                for (JsonElement category : item.getAsJsonArray("categories")) {
                    names.add(category.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        JsonArray genres = new JsonArray();
        for (String name : names) {
            JsonObject genre = new JsonObject();
            genre.addProperty("description", name);
            genres.add(genre);
        }
        JsonObject array = new JsonObject();
        array.add("genres", genres);
        JsonObject answer = new JsonObject();
        answer.add("genreArray", array);
        return answer;
    }

    private JsonObject content(Request request) {
        boolean deep = request.param("contentType") != null || request.param("contentId") != null
                || request.param("mediaId") != null || request.param("artistId") != null || request.param("searchString") != null;
        List<JsonObject> found = filter(deep ? all : top, request);
        Set<String> include = null;
        if (request.param("include") != null) {
            include = new HashSet<String>();
            for (String name : request.params("include")) {
                include.add(name.toLowerCase());
            }
        }
        return contentArray(found, include);
    }

    /** The items that pass every filter of the request, ordered by orderBy and cut at top. */
    private List<JsonObject> filter(List<JsonObject> items, Request request) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (matches(request.params("contentType"), type(item))
                    && matches(request.params("contentId"), string(item, "contentId"))
                    && matches(request.params("mediaId"), string(item, "mediaId"))
                    && matchesArtist(request.params("artistId"), item)
                    && matchesCategory(request.params("categoryName"), item)
                    && matchesGenre(request.params("genreDescription"), item)
                    && matches(request.params("mpaaRating"), string(item, "mpaaRating"))
                    && matchesSearch(request.param("searchString"), item)) {
                found.add(item);
            }
        }
        String orderBy = request.param("orderBy");
        if ("TITLE".equalsIgnoreCase(orderBy)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return sortTitle(a).compareToIgnoreCase(sortTitle(b));
                }
            });
        } else if ("STARTDATE".equalsIgnoreCase(orderBy)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return string(b, "startDate").compareTo(string(a, "startDate"));
                }
            });
        }
        String limit = request.param("top");
        if (limit != null && limit.matches("\\d+") && found.size() > Integer.parseInt(limit)) {
            found = found.subList(0, Integer.parseInt(limit));
        }
        return found;
    }

    /**
     * No values, or one of them equals the item's value, compared in normal form ("series" also
     * takes "Series with Season").
     */
    private static boolean matches(List<String> values, String value) {
        if (values.isEmpty()) {
            return true;
        }
        String have = normal(value);
        for (String wanted : values) {
            String normal = normal(wanted);
            if (normal.equals(have) || (normal.equals("series") && have.equals("serieswithseason"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesArtist(List<String> ids, JsonObject item) {
        if (ids.isEmpty()) {
            return true;
        }
        for (String role : new String[] {"actors", "directors"}) {
            if (item.has(role)) {
                for (JsonElement person : item.getAsJsonArray(role)) {
                    if (ids.contains(person.getAsJsonObject().get("id").getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean matchesCategory(List<String> names, JsonObject item) {
        for (String name : names) {
            if (inCategory(item, name)) {
                return true;
            }
        }
        return names.isEmpty();
    }

    /** Genres come with their spaces stripped ("ScienceFiction"), so they are compared without. */
    private static boolean matchesGenre(List<String> genres, JsonObject item) {
        if (genres.isEmpty()) {
            return true;
        }
        if (item.has("categories")) {
            for (JsonElement category : item.getAsJsonArray("categories")) {
                String name = normal(category.getAsJsonObject().get("name").getAsString());
                for (String genre : genres) {
                    if (normal(genre).equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Titles, series names and cast names of movies, series and episodes. */
    private static boolean matchesSearch(String search, JsonObject item) {
        if (search == null) {
            return true;
        }
        String type = type(item);
        if (!(type.equals("movie") || type.startsWith("series") || type.equals("episode"))) {
            return false;
        }
        StringBuilder text = new StringBuilder(string(item, "title")).append('\n').append(string(item, "seriesName"));
        for (String role : new String[] {"actors", "directors"}) {
            if (item.has(role)) {
                for (JsonElement person : item.getAsJsonArray(role)) {
                    text.append('\n').append(person.getAsJsonObject().get("fullName").getAsString());
                }
            }
        }
        return text.toString().toLowerCase().contains(search.trim().toLowerCase());
    }

    private static boolean inCategory(JsonObject item, String name) {
        for (String list : new String[] {"categories", "stuntCategories"}) {
            if (item.has(list)) {
                for (JsonElement category : item.getAsJsonArray(list)) {
                    if (category.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name.trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static JsonObject contentArray(List<JsonObject> items, Set<String> include) {
        JsonObject array = new JsonObject();
        array.add("playContents", outAll(items, include));
        JsonObject answer = new JsonObject();
        answer.add("playContentArray", array);
        return answer;
    }

    private static JsonArray outAll(List<JsonObject> items, Set<String> include) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(out(item, include));
        }
        return array;
    }

    /**
     * The item as the app reads it: without the server's own _ keys, only the included fields if
     * any are named, each category also under playCategory (the list parser reads that, Gson
     * reads code and name), and actors and directors as empty lists where the data has none.
     */
    private static JsonObject out(JsonObject item, Set<String> include) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("_") || (include != null && !include.contains(key.toLowerCase()))) {
                continue;
            }
            JsonElement value = entry.getValue().deepCopy();
            if (key.equals("categories")) {
                for (JsonElement category : value.getAsJsonArray()) {
                    category.getAsJsonObject().add("playCategory", category.deepCopy());
                }
            } else if (key.equals("childContent") || key.equals("previews") || key.equals("bonusMaterials")) {
                JsonArray children = new JsonArray();
                for (JsonElement child : entry.getValue().getAsJsonArray()) {
                    children.add(out(child.getAsJsonObject(), include));
                }
                value = children;
            }
            out.add(key, value);
        }
        // an item always carries its cast lists, empty when it has none: the app reads an
        // episode's lists on phones without a null check
        for (String people : new String[] {"actors", "directors"}) {
            if (!out.has(people) && (include == null || include.contains(people))) {
                out.add(people, new JsonArray());
            }
        }
        return out;
    }

    static String type(JsonObject item) {
        return string(item, "contentType").toLowerCase();
    }

    private static String sortTitle(JsonObject item) {
        return item.has("titleSort") ? string(item, "titleSort") : string(item, "title");
    }

    private static String string(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    /** Lower case without spaces, hyphens or underscores: "PG-13" and "pg13", "Series with Season" and "SERIES_WITH_SEASON". */
    private static String normal(String value) {
        return value.replaceAll("[\\s_-]", "").toLowerCase();
    }
}

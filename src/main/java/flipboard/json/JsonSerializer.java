package flipboard.json;

import com.google.gson.Gson;

/**
 * Turns model objects into JSON and back, with Gson.
 */
public class JsonSerializer {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}

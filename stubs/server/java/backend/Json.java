// Part of the replacement backend: small JSON helpers shared by the route classes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Reading and building Gson trees without ceremony: lenient getters (a missing key gives the
 * default, numbers may arrive as text and the other way round) and short builders.
 */
final class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** The text as an object; an empty object for blank or non-object text. */
    static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element;
        try {
            element = JsonParser.parseString(text);
        } catch (com.google.gson.JsonParseException e) {
            throw new IllegalArgumentException("The body is not JSON: " + e.getMessage(), e);
        }
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** Value at a dotted path ("a.b.c"), or null. */
    static JsonElement get(JsonObject o, String path) {
        JsonElement current = o;
        for (String part : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject().get(part);
        }
        return current == null || current.isJsonNull() ? null : current;
    }

    static String str(JsonObject o, String path) {
        JsonElement e = o == null ? null : get(o, path);
        if (e == null || e.isJsonObject() || e.isJsonArray()) {
            return null;
        }
        return e.getAsString();
    }

    static String str(JsonObject o, String path, String def) {
        String s = str(o, path);
        return s == null ? def : s;
    }

    /** Trimmed text, or "" when missing. */
    static String text(JsonObject o, String path) {
        String s = str(o, path);
        return s == null ? "" : s.trim();
    }

    static double num(JsonObject o, String path, double def) {
        String s = str(o, path);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim().replace("$", "").replace(",", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int integer(JsonObject o, String path, int def) {
        return (int) Math.round(num(o, path, def));
    }

    static boolean bool(JsonObject o, String path, boolean def) {
        String s = str(o, path);
        return s == null ? def : "true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim());
    }

    static JsonObject obj(JsonObject o, String path) {
        JsonElement e = o == null ? null : get(o, path);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array at a path; a new empty array when missing (not attached to o). */
    static JsonArray arr(JsonObject o, String path) {
        JsonElement e = o == null ? null : get(o, path);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject o(Object... keyValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            JsonElement v = el(keyValues[i + 1]);
            if (!v.isJsonNull()) {
                out.add(String.valueOf(keyValues[i]), v);
            }
        }
        return out;
    }

    static JsonArray a(Object... values) {
        JsonArray out = new JsonArray();
        for (Object v : values) {
            out.add(el(v));
        }
        return out;
    }

    static JsonArray list(Collection<?> values) {
        JsonArray out = new JsonArray();
        for (Object v : values) {
            out.add(el(v));
        }
        return out;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            return list((Collection<?>) v);
        }
        if (v instanceof Map) {
            JsonObject out = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.add(String.valueOf(e.getKey()), el(e.getValue()));
            }
            return out;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Amount rounded to cents. */
    static double cents(double amount) {
        return Math.round(amount * 100.0) / 100.0;
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", cents(amount));
    }

    /** A deep copy. */
    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}

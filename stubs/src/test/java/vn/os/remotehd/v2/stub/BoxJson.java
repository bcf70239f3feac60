package vn.os.remotehd.v2.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JSON arrays of the box protocol. Kept apart from KaraokeBoxStub so that class, and the UDP
 * responder in its main(), loads in a JVM that has no Gson.
 */
final class BoxJson {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private BoxJson() {
    }

    /** A JSON array of Integers, Strings and nested Lists, e.g. [1,"Hà Nội",[2]]. */
    static String array(List<?> values) {
        return GSON.toJson(values);
    }

    static String array(Object... values) {
        return array(Arrays.asList(values));
    }

    /** The elements of a flat JSON array as text: numbers as written, null as "". */
    static List<String> strings(String json) {
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            values.add(element.isJsonNull() ? "" : element.getAsString());
        }
        return values;
    }
}

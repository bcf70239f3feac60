/*
 * Builds a new Gson on every call for parsing SoundCloud track lists. Both methods register the
 * same boolean and Collection adapters and differ only in how field names map to JSON keys.
 */
package vn.os.remotehd.v2.sm.libs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;

import vn.os.remotehd.v2.model.BooleanSerializer;
import vn.os.remotehd.v2.model.CollectionDeserializer;

public class GsonHelper {

    /**
     * Use to get Soundcloud list
     */
    public static Gson getGsonSetting() {
        // With LOWER_CASE_WITH_UNDERSCORES, a field named artworkUrl reads the key "artwork_url".
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(boolean.class, new BooleanSerializer())
                .registerTypeAdapter(Collection.class, new CollectionDeserializer())
                .create();
    }

    /**
     * With IDENTITY, keys must match the field names exactly. ApiManager uses this for search and
     * for box results.
     */
    public static Gson getGsonSettingForYoutube() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .registerTypeAdapter(boolean.class, new BooleanSerializer())
                .registerTypeAdapter(Collection.class, new CollectionDeserializer())
                .create();
    }
}

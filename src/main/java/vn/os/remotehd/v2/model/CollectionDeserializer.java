/*
 * Gson adapter that builds an ArrayList for a parameterized Collection type: it reads the element
 * type from the declared type and deserializes each array item with it.
 */
package vn.os.remotehd.v2.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class CollectionDeserializer implements JsonDeserializer<Collection<?>> {
    @Override
    public Collection<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // For a field declared as List<Singer> the element type is Singer; a raw Collection has no
        // type arguments and fails this cast.
        Type elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        return parseAsArrayList(json, elementType, context);
    }

    public <T> ArrayList<T> parseAsArrayList(JsonElement json, T elementType, JsonDeserializationContext context) {
        // Each element goes through the calling Gson, with its naming policy and adapters.
        ArrayList list = new ArrayList();
        // A JSON value that is not an array makes getAsJsonArray throw, and an empty array gives
        // an empty list.
        JsonArray array = json.getAsJsonArray();
        for (JsonElement element : array)
            list.add(context.deserialize(element, (Type) elementType));
        return list;
    }
}

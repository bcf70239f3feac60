package vn.os.remotehd.v2.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads boolean fields from JSON true/false, from numbers (0 is false, any other number true) and
 * from the strings "true"/"false"/"1"/"0" (case ignored). Any other value, such as another
 * string, an object or an array, reads as false rather than failing the whole parse.
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// A missing or JSON null value reads as false, not null, so callers never have to unbox a
		// null Boolean.
		if (json == null || json.isJsonNull()) {
			return false;
		}
		if (json.isJsonPrimitive()) {
			JsonPrimitive primitive = json.getAsJsonPrimitive();
			if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			}
			if (primitive.isNumber()) {
				// Compared as a double, so 0.5 reads as true, while 0, 0.0 and -0 read as false.
				return primitive.getAsDouble() != 0;
			}
			if (primitive.isString()) {
				// Trimmed first, so " 1 " and "TRUE " read as true; "yes", "2" and "" read as
				// false.
				String value = primitive.getAsString().trim();
				return value.equalsIgnoreCase("true") || value.equals("1");
			}
		}
		return false;
	}
}

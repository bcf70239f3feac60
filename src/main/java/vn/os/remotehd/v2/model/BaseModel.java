/*
 * Abstract base for models: JSON output through a default Gson, a factory for a Gson with
 * underscore names and custom adapters, and a lazily created extra-data map.
 */
package vn.os.remotehd.v2.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseModel {
	private HashMap<String, Object> extraData;

	public BaseModel() {

	}

	/**
	 * The JSON argument is ignored; nothing is read from it.
	 */
	public BaseModel(JSONObject json) {
	}

	public String toJson() {
		// A plain Gson is used, not newGson, so names stay as declared: nameAlias is written as
		// nameAlias, and a non-null extraData map is written as well.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static Gson newGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		builder.registerTypeAdapter(boolean.class, new BooleanSerializer());
		builder.registerTypeAdapter(Collection.class, new CollectionDeserializer());
		return builder.create();
	}

	public HashMap<String, Object> getExtraData() {
		if (extraData == null)
			extraData = new HashMap<>();
		return extraData;
	}

	public void setExtraData(HashMap<String, Object> extraData) {
		this.extraData = extraData;
	}

}

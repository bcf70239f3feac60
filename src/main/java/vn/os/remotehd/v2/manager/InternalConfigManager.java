/*
 * Loads and saves InternalConfig as JSON in the app's private file internal_config. init reads the
 * whole file and parses it with underscore field names, so isShowHddSongs is stored as
 * is_show_hdd_songs. It then hands the result to App, falling back to a fresh default config when
 * the file is missing, empty or unparsable. writeToFile uses the same naming, so what it writes is
 * what init reads back.
 */
package vn.os.remotehd.v2.manager;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.sm.libs.XLog;

public class InternalConfigManager {

	private final static String FILE_NAME = "internal_config";
	private final static String TAG = "InternalConfigManager";

	public static InternalConfigManager instance;

	public static InternalConfigManager getInstance() {
		if (instance == null) {
			instance = new InternalConfigManager();
		}

		return instance;
	}

	/**
	 * The App config is always set, even when nothing was read.
	 */
	public void init(Context context) {
		String data = readFromFile(context);
		InternalConfig internalConfig = new InternalConfig();
		if (data != null && data.length() > 0) {
			Gson gson = new GsonBuilder().setFieldNamingPolicy(
					FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
			
			// A file cut short or unreadable leaves the defaults in place
			try {
				InternalConfig read = gson.fromJson(data, InternalConfig.class);
				if (read != null) {
					internalConfig = read;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			XLog.d(TAG, "config: " + internalConfig.toString());
		}

		App.getInstance().setInternalConfig(internalConfig); 
	}

	public void writeToFile(Context context, InternalConfig config) {

		try {
			Gson gson = new GsonBuilder().setFieldNamingPolicy(
					FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
			
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			outputStreamWriter.write(gson.toJson(config));
			outputStreamWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the file doesn't exist or can't be read. Lines are joined without newlines,
	 * which does not change the JSON.
	 */
	private String readFromFile(Context context) {

		String ret = "";

		try {
			InputStream inputStream = context.openFileInput(FILE_NAME);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		XLog.d("", "----------> read config = " + ret);
		
		return ret;
	}
}

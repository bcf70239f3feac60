package vn.os.remotehd.v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vn.os.remotehd.v2.sm.libs.XLog;

/**
 * Opens a prebuilt SQLite file copied from assets, or a cached copy in the cache directory, and
 * wraps insert, update, replace and delete with -1 on error.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements IDatabaseConstants {

	//The Android's default system path of your application database.
	private String DB_PATH;
	private String internalPath;
	private static final String TAG = "DatabaseHelper";
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private String mNameDb;

	public DatabaseHelper(Context context, String nameDb) {
		super(context, nameDb, null, 1);
		this.mContext = context;
		this.mNameDb = nameDb;
		// Strips the file name to get the database directory; replace removes every occurrence of
		// the name, so a name that also appears in the path changes the directory too.
		DB_PATH =mContext.getApplicationContext().getDatabasePath(mNameDb).getAbsolutePath().replace(nameDb, "");

		internalPath = context.getApplicationContext().getCacheDir().getAbsolutePath();
	}

	/**
	 * Moves the downloaded file to songbook.db in the cache directory, where openDataBase(true)
	 * looks for it; it returns false when the rename fails.
	 */
	public boolean replaceDataBase(String pathDatabase){
		XLog.d("--------------> on replaceDataBase");

		File f = new File(pathDatabase);
		File fOut = new File(internalPath + "/" + "songbook.db");
		try {
			XLog.d("---------------> f =" + f.getCanonicalPath());
			XLog.d("---------------> fOut =" + fOut.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isRenamed = f.renameTo(fOut);
		XLog.d("--------------> on complete");
		return isRenamed;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled.
	 * This is done by transfering bytestream.
	 * */
	public void copyDataBase() throws IOException {

		try {
			//Open your local db as the input stream
			InputStream myInput = mContext.getAssets().open(mNameDb);

			// Path to the just created empty db
			String outFileName = DB_PATH + mNameDb;

			//Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// A read of 0 also ends the copy, not only -1.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			//Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.i(TAG, "New database created...");

		} catch (IOException e) {

			Log.e(TAG, "Could not create new database...");
			e.printStackTrace();
			// A partial copy is not kept as the database; the next open copies again.
			new File(DB_PATH + mNameDb).delete();
			throw e;
		}


	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private boolean checkDataBase() {
		File database = new File(DB_PATH + mNameDb);
		if(database.exists()) {
			//Database does exist.
			return true;
		} else {
			//Database does not exist.
			return false;
		}
	}

	/**
	 * The copy from assets happens only when no file exists yet; the flag is not used here.
	 */
	public void createDataBase(boolean isUserCache) throws IOException {
		if(!checkDataBase()) {
			// Opening it first lets the helper create the database directory before the asset is
			// copied into it.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch(IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Opens the database, using the cached copy when requested and present
	 * @throws SQLException
	 */
	public void openDataBase(boolean isUserCache) throws SQLException{

		File f = new File(internalPath + "/" + "songbook.db");
		// The cached songbook.db is used only when requested and present; otherwise the asset copy
		// is opened read-write.
		if(isUserCache && f.exists()){
			mDatabase = SQLiteDatabase.openOrCreateDatabase(f, null);
		}else{
			//Open the database (flag 2: read-write)
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH + mNameDb, null, 2);
		}

	}

	@Override
	public synchronized void close() {
		if(mDatabase != null) {
			mDatabase.close();
		}
		super.close();
	}

	public Cursor query(String table, String[] colums, String selection, String[] args, String groupBy, String having, String orderBy, String limit){
		return mDatabase.query(table, colums, selection, args, groupBy, having, orderBy, limit);
	}

	/**
	 * Returns null instead of throwing on an SQL error, so callers must check for null.
	 */
	public Cursor rawQuery(String sql){
		try{
			return mDatabase.rawQuery(sql, null);
		}catch (SQLiteException e){
			return null;
		}

	}

	public SQLiteDatabase getmDatabase() {
		return mDatabase;
	}

	public void setmDatabase(SQLiteDatabase mDatabase) {
		this.mDatabase = mDatabase;
	}

	/**
	 * execute an insert statement to the given table with given values
	 *
	 * @param table
	 *            - name of table
	 * @param fieldNames
	 *            - set of field names to insert
	 * @param values
	 *            - contains values to insert
	 * @return success (error occurred, id of last insert)
	 */
	protected synchronized int insert(String table, String[] fieldNames,
                                      Object[] values) {

		// Null arrays or arrays of different lengths return -1 without touching the database.
		if (fieldNames != null && values != null) {

			if (fieldNames.length != values.length) {
				XLog.d(TAG, "Table " + table + " has " + fieldNames.length
						+ " fields but you've provide " + values.length
						+ " values");
				return -1;
			}

		} else {
			return -1;
		}

		ContentValues insertedRecord = getContentValues(fieldNames, values);

		long lastId = -1;
		try {

			lastId = mDatabase.insertOrThrow(table, null, insertedRecord);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// -1 on an SQL error; ids larger than int range are truncated by the cast.
		return (int) lastId;
	}

	/**
	 * convenience method to do an update table statement
	 *
	 * @param tableName
	 *            - name of table to update
	 * @param fieldNamesToUpdate
	 *            - set of field names to update
	 * @param valuesToUpdate
	 *            - set of record field values
	 * @param keyConstraintValues
	 *            - key/value or constraints
	 * @return success (error return -1)
	 */
	protected synchronized int update(String tableName,
                                      String[] fieldNamesToUpdate, Object[] valuesToUpdate,
                                      String keyName, String[] keyConstraintValues) {

		if (fieldNamesToUpdate != null && valuesToUpdate != null) {

			if (fieldNamesToUpdate.length != valuesToUpdate.length) {
				XLog.d(TAG, "Table " + tableName + " has "
						+ fieldNamesToUpdate.length
						+ " fields but you've provide " + valuesToUpdate.length
						+ " values");
				return -1;
			}

		} else {
			return -1;
		}

		ContentValues updatedRecord = getContentValues(fieldNamesToUpdate,
				valuesToUpdate);

		int index = -1;
		try {

			index = mDatabase.update(tableName, updatedRecord, keyName,
					keyConstraintValues);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return index;
	}

	/**
	 * Convenience method to do a replace table statement. .
	 *
	 * @param tableName
	 *            - the name of table
	 * @param fields
	 *            - a set of fields to update.
	 * @param values
	 *            - a set of record values, associated with fields array.
	 * @return -1= error, > 0 , id of replace row inserted
	 */
	protected synchronized int replace(String tableName, String[] fields,
                                       Object[] values) {

		if (fields != null && values != null) {

			if (fields.length != values.length) {
				XLog.d(TAG, "Table " + tableName + " has " + fields.length
						+ " fields but you've provide " + values.length
						+ " values");
				return -1;
			}

		} else {
			return -1;
		}

		ContentValues updateRecord = getContentValues(fields, values);

		long primaryKey = -1;

		try {

			primaryKey = mDatabase.replace(tableName, null, updateRecord);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return (int) primaryKey;

	}

	protected synchronized int delete(String table, String keyName,
                                      String[] keyConstraintValues) {
		return mDatabase.delete(table, keyName, keyConstraintValues);
	}

	protected synchronized boolean contains(String tableName,
                                            String wherePredicate) {

		// The table and predicate are joined into the SQL text unescaped, so the predicate must be
		// valid SQL.
		final String statement = "select 1 from " + tableName + " where "
				+ wherePredicate;

		Cursor statementResults = null;
		int result = 0;
		try {

			statementResults = mDatabase.rawQuery(statement, null);
			result = statementResults.getCount();

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (statementResults != null) {

				statementResults.close();

			}

		}

		// Any failure counts as not found.
		return (result > 0);

	}

	/**
	 * @param fieldNames
	 *            array of field column names
	 * @param values
	 *            array of record values associated with fieldnames.
	 * @return Content Values of record item.
	 */
	private static ContentValues getContentValues(String[] fieldNames,
                                                  Object[] values) {

		ContentValues resultContentValues = new ContentValues();

		for (int i = 0; i < fieldNames.length; i++) {

			// Values of other types, including null, are skipped and their column is left out of
			// the row.
			if (values[i] instanceof String) {
				resultContentValues.put(fieldNames[i], (String) values[i]);
			} else if (values[i] instanceof Byte) {
				resultContentValues.put(fieldNames[i], (Byte) values[i]);
			} else if (values[i] instanceof Short) {
				resultContentValues.put(fieldNames[i], (Short) values[i]);
			} else if (values[i] instanceof Integer) {
				resultContentValues.put(fieldNames[i], (Integer) values[i]);
			} else if (values[i] instanceof Long) {
				resultContentValues.put(fieldNames[i], (Long) values[i]);
			} else if (values[i] instanceof Float) {
				resultContentValues.put(fieldNames[i], (Float) values[i]);
			} else if (values[i] instanceof Double) {
				resultContentValues.put(fieldNames[i], (Double) values[i]);
			} else if (values[i] instanceof byte[]) {
				resultContentValues.put(fieldNames[i], (byte[]) values[i]);
			}

		}

		return resultContentValues;
	}
}

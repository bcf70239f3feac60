/*
 * Wraps a DatabaseHelper bound to one named database file. openAndConnectDB must run before any
 * query: it copies the file from assets if it is absent, then opens it. close and closeDB both
 * release the helper's database.
 */
package vn.os.remotehd.v2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

public class DbConnection implements IDatabaseConstants {
	protected DatabaseHelper mDBHelper;
	private Context mContext;

	public DbConnection(Context context,String nameDb) {
		this.mContext = context;
		mDBHelper = new DatabaseHelper(mContext, nameDb);
	}

	/**
	 * Reads table names from sqlite_master in name order. It returns null if the query throws
	 * SQLiteException.
	 */
	public String[] getDBNames() {
		String[] dbNames = null;
		try {
			String query = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;";
			Cursor c = mDBHelper.getmDatabase().rawQuery(query, null);
			// The array is sized from the row count, so each row fills one slot.
			dbNames = new String[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				dbNames[i] = c
						.getString(c.getColumnIndex("name"));
				i++;
			}
			c.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return dbNames;
	}

	public void close() {
		mDBHelper.close();
	}


	/**
	 * call this method when you need to get a database connection
	 */
	public void openAndConnectDB(boolean isUseCache) {

		// An IOException is printed and swallowed. A failed asset copy surfaces from
		// createDataBase as an Error, which is not caught here.
		try
		{
			mDBHelper.createDataBase(isUseCache);
			//Open the database
			mDBHelper.openDataBase(isUseCache);


		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public void closeDB(){
		mDBHelper.close();
	}

	/**
	 * Delegates the rename of a downloaded file to the helper.
	 */
	public boolean replaceDataBase(String pathDatabase){
		return mDBHelper.replaceDataBase(pathDatabase);
	}

}

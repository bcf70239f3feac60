/*
 * Stores per-user data in user.db: favourite songs, a song playlist and saved wifi SSID/IP pairs.
 * Every method opens the database with the cache flag false and closes it before returning. No
 * connection is kept between calls, and each call pays the open cost. Reads and the wifi methods
 * hold this object's monitor while they run. The favourite toggle, playlist add, count and
 * existence check do not hold it.
 */
package vn.os.remotehd.v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.WifiStore;

public class DbConnectionUserSong extends DbConnection implements
		IDatabaseConstants {
	/**
	 * False makes openDataBase ignore the cached songbook.db and open user.db from the app
	 * database path.
	 */
	private final static boolean IS_ALLOW_EXTERNAL_STOGE = false;

	public DbConnectionUserSong(Context context) {
		super(context, "user.db");

	}

	/**
	 * The count is the row count of the FavoriteSongs query. An empty table returns 0 early, after
	 * closing both the cursor and the database.
	 */
	public int countFavoriteSong() {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		Cursor cursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG, null, null, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			mDBHelper.close();
			return 0;
		}
		cursor.moveToFirst();
		int countSong = cursor.getCount();
		cursor.close();
		mDBHelper.close();
		return countSong;
	}

	/**
	 * Upserts a playlist row keyed by SongID. The values are id, name and singer as strings, in
	 * the order of COLUMES_TABLE_USER_SONG. The helper returns -1 without writing if the lengths
	 * differ.
	 */
	public void addToListSong(Song mSong) {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);

		String[] strWhere = {String.valueOf(mSong.getId())};
		String[] strValue = {String.valueOf(mSong.getId()), mSong.getName(), mSong.getSingerName()};

		// The id is quoted inline in the predicate; for id 42 the check runs "select 1 from
		// SongsPlaylist where SongID= '42'".
		if(mDBHelper.contains("SongsPlaylist", "SongID= '"+strWhere[0]+"'")){
			mDBHelper.update("SongsPlaylist", COLUMES_TABLE_USER_SONG, strValue, "SongID = ?", strWhere);
		}else{
			mDBHelper.insert("SongsPlaylist",COLUMES_TABLE_USER_SONG, strValue);
		}

		mDBHelper.close();
	}

	/**
	 * Columns 0, 1 and 2 are read as id, name and singer. Each Song is built with 1 as its fourth
	 * argument. An empty table yields an empty list, not null.
	 */
	public ArrayList<Song> loadFavoriteSongs() {
		synchronized (this) {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			Cursor cursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG, null, null, null, null, null, null);
			ArrayList<Song> listFavourites = new ArrayList<Song>();
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				int idFavouriteSong;
				String nameFavouriteSong;
				String nameSingerFavouriteSong;
				int countItem = cursor.getCount();
				// The cursor starts at the first row and advances once per iteration, so it visits
				// countItem rows.
				for (int i = 0; i < countItem; i++) {
					idFavouriteSong = cursor.getInt(0);
					nameFavouriteSong = cursor.getString(1);
					nameSingerFavouriteSong = cursor.getString(2);
					listFavourites.add(new Song(idFavouriteSong, nameFavouriteSong, nameSingerFavouriteSong, 1));
					cursor.moveToNext();
				}
				cursor.close();
				mDBHelper.close();
				return listFavourites;
			}
			cursor.close();
			mDBHelper.close();
			return listFavourites;
		}

	}

	/**
	 * Reads only column 0 of FavoriteSongs, giving favourite ids in query order.
	 */
	public ArrayList<Integer> loadIdFavoriteSongs() {
		synchronized (this) {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			Cursor cursor = mDBHelper.query("FavoriteSongs", COLUMES_TABLE_USER_SONG, null, null, null, null, null, null);
			ArrayList<Integer> listFavourites = new ArrayList<Integer>();
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				int idFavouriteSong;

				int countItem = cursor.getCount();
				for (int i = 0; i < countItem; i++) {
					idFavouriteSong = cursor.getInt(0);
					listFavourites.add(idFavouriteSong);
					cursor.moveToNext();
				}
				cursor.close();
				mDBHelper.close();
				return listFavourites;
			}
			cursor.close();
			mDBHelper.close();
			return listFavourites;
		}

	}

	/**
	 * Returns true when FavoriteSongs already has a row whose SongID equals the song's id.
	 */
	public boolean checkExitSong(Song song){
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String where = "SongID ='" + String.valueOf(song.getId()) + "'";
		boolean rs = mDBHelper.contains("FavoriteSongs",where);
		mDBHelper.close();
		return rs;
	}

	/**
	 * Toggles a favourite: an existing row is deleted, otherwise a new row is inserted.
	 */
	public void addOrRemoveFavoriteSong(Song song) {
		openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
		String[] strValue = {String.valueOf(song.getId()),
				song.getName(), song.getSingerName()};

		if(mDBHelper.contains("FavoriteSongs", "SongID ='"
				+ String.valueOf(song.getId()) + "'")){
			String where = "SongID ='" + String.valueOf(song.getId()) + "'";
			// The id is already inline in the where string, so no selection arguments are passed.
			mDBHelper.delete("FavoriteSongs",where, null);
		}else{
			mDBHelper.insert("FavoriteSongs",
					COLUMES_TABLE_USER_SONG, strValue);
		}

		mDBHelper.close();
	}

	/**
	 * Inserts with CONFLICT_REPLACE, so a row that clashes on a unique or primary key is replaced
	 * instead of failing.
	 */
	public void addWifiStore(WifiStore wifiStore) {
		synchronized (this) {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			ContentValues cv = new ContentValues();
			cv.put("ssid", wifiStore.getSsid());
			cv.put("ip", wifiStore.getIp());
			mDBHelper.getmDatabase().insertWithOnConflict("wifi_store", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
			closeDB();
		}
	}

	public ArrayList<WifiStore> getListWifiStores() {
		synchronized (this) {
			openAndConnectDB(IS_ALLOW_EXTERNAL_STOGE);
			// SELECT * is read by position, column 0 as ssid and column 1 as ip, so this depends
			// on the table's column order.
			Cursor c = mDBHelper.rawQuery("SELECT * FROM wifi_store");
			ArrayList<WifiStore> list = new ArrayList<WifiStore>();
			if (c.getCount() > 0) {
				c.moveToFirst();
				int totals = c.getCount();
				for (int i = 0; i < totals; i++) {
					String ssid = c.getString(0);
					String ip = c.getString(1);
					list.add(new WifiStore(ssid, ip));
					c.moveToNext();
				}
			}
			c.close();
			closeDB();
			return list;
		}
	}
}

/*
 * Reads and updates the song-book SQLite file "data.db" through the inherited helper: paged song
 * lists and counts, singers, categories, languages, and a per-song local flag. getSongs and
 * countSongs build the same WHERE clause from a keyword, category, language, singer, gender and a
 * visibility rule read from the app's InternalConfig. getSongs then adds ORDER BY and LIMIT, while
 * countSongs wraps the clause in COUNT(1). Most public song methods are thin wrappers that pass -1
 * or 0 to switch filters off. Query methods open the connection with openAndConnectDB(true) first
 * and close the helper or call closeDB() after reading the cursor, so each call stands on its own.
 */
package vn.os.remotehd.v2.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.manager.InternalConfig;
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.model.DatabaseInfo;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.sm.libs.StringHelper;
import vn.os.remotehd.v2.sm.libs.XLog;

/**
 * Every song lookup runs raw SQL built by string concatenation, and rows are turned into model
 * objects by the private cursor mappers near the end of the class.
 */
public class DbConnectionSongBook extends DbConnection implements IDatabaseConstants {

    /**
     * Tag passed to XLog.d when logging the generated SQL.
     */
    private static final String TAG = DbConnectionSongBook.class.getSimpleName();
    private static final boolean IS_ALLOW_EXTERNAL_STOGE = true;

    /**
     * The base class receives the database file name, "data.db", and owns mDBHelper.
     */
    public DbConnectionSongBook(Context context) {
        super(context, "data.db");
    }

    /**
     * Counts songs with every filter switched off: null keyword, -1 category and language, -1
     * singer, gender 0. The visibility rule from InternalConfig still applies, so this count can
     * be smaller than the table.
     */
    public int countSong() {
        return countSongs(null, -1, -1, -1, 0, -1);
    }

    /**
     * from and to become "LIMIT from,to", which SQLite reads as offset then row count. For
     * example, from 20 and to 10 return the 21st to 30th songs, not songs 20 to 10.
     */
    public synchronized ArrayList<Song> loadAllSongs(int from, int to) {
        return getSongs(null, -1, -1, -1, 0, -1, from, to);
    }

    /**
     * limit and searchConditionStr are inserted into the SQL text as they stand, so the caller
     * must pass valid SQL fragments. With a null condition, only singers with has_pic = 1 are
     * listed. In both cases the order is ordering and hothit descending, then name_alias.
     */
    public ArrayList<Singer> loadAllSinger(String limit, String searchConditionStr) {
        openAndConnectDB(true);
        String sql = null;
        if (searchConditionStr == null) {
            sql = "SELECT id, name, name_alias, qindex, gender, location_id FROM singers WHERE has_pic = 1 ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %1$s";
            sql = String.format(sql, limit);
        } else {
            sql = "SELECT id, name, name_alias, qindex, gender, location_id FROM singers WHERE %1$s ORDER BY ordering DESC, hothit DESC, name_alias ASC LIMIT %2$s";
            sql = String.format(sql, searchConditionStr, limit);
        }

        XLog.d(TAG, "loadAllSinger sql =" + sql);
        ArrayList<Singer> idx = new ArrayList<Singer>();
        // A null cursor yields the empty list.
        Cursor c = mDBHelper.rawQuery(sql);
        if (c == null) {
            return idx;
        }

        // An empty result closes both cursor and helper before returning the empty list.
        if (c.getCount() == 0) {
            c.close();
            mDBHelper.close();
            return idx;
        }

        c.moveToFirst();

        int count = c.getCount();

        int idIndex = -1;
        int nameIndex = -1;
        int nameAliasIndex = -1;
        int genderIndex = -1;
        int songCountIndex = -1;
        int hotHitIndex = -1;
        int qindexIndex = -1;
        int regionIndex = -1;
        int orderingIndex = -1;

        idIndex = c.getColumnIndex("id");
        nameIndex = c.getColumnIndex("name");
        nameAliasIndex = c.getColumnIndex("name_alias");
        genderIndex = c.getColumnIndex("gender");
        // song_count, hothit and ordering are not in the SELECT list, so these lookups return -1.
        // The loop does not read them and passes 0 in their place.
        songCountIndex = c.getColumnIndex("song_count");

        hotHitIndex = c.getColumnIndex("hothit");
        qindexIndex = c.getColumnIndex("qindex");
        regionIndex = c.getColumnIndex("location_id");
        orderingIndex = c.getColumnIndex("ordering");

        // The cursor was moved to the first row above. Each pass reads one row by the cached
        // column indexes and then advances.
        for (int i = 0; i < count; i++) {
            int id = c.getInt(idIndex);
            String name = c.getString(nameIndex);
            String nameAlias = c.getString(nameAliasIndex);
            int gender = c.getInt(genderIndex);
            int songCount = 0;
            int hotHit = 0;
            String qIndex = c.getString(qindexIndex);

            int region = c.getInt(regionIndex);
            int ordering = 0;
            // songCount, hotHit and ordering are always 0 here because those columns are not
            // fetched.
            Singer sg = new Singer(id, name, nameAlias, gender, songCount, hotHit, qIndex, 0, region, ordering);
            idx.add(sg);

            c.moveToNext();
        }

        c.close();
        mDBHelper.close();

        return idx;
    }

    /**
     * A null or empty condition counts every singer. Unlike the default branch of loadAllSinger,
     * there is no has_pic filter. A non-empty condition is appended as raw SQL after WHERE.
     */
    public int countSinger(String searchConditionStr) {
        openAndConnectDB(true);
        String sql;

        if (searchConditionStr == null || searchConditionStr.length() <= 0)
            sql = "SELECT COUNT (1) FROM singers";
        else
            sql = "SELECT COUNT (1) FROM singers" + " WHERE " + searchConditionStr;

        Cursor c = mDBHelper.rawQuery(sql);
        int count = 0;

        // COUNT always returns one row, but if moveToFirst fails the count stays 0.
        if (c.moveToFirst()) {
            count = c.getInt(0);
        } else {
            count = 0;
        }
        c.close();
        closeDB();
        return count;
    }

    /**
     * Despite its name, pageNumber is passed as the LIMIT offset and countInPage as the row count.
     */
    public ArrayList<Song> searchSong(String keyword, int pageNumber, int countInPage) {
        synchronized (this) {
            return getSongs(keyword, -1, -1, -1, 0, -1, pageNumber, countInPage);
        }
    }

    /**
     * Uses the same keyword filter as searchSong, so the total matches the pages it returns.
     */
    public int countSearchSong(String keyword) {
        synchronized (this) {
            return countSongs(keyword, -1, -1, -1, 0, -1);
        }
    }

    /**
     * Builds one SELECT from the filters and maps the rows to Song objects. keyword null or empty
     * skips text search, cateId and singerId switch on above 0, languageId switches on at 0 or
     * more, and genderId above 0. from and to are the LIMIT offset and count. The whole build and
     * query runs while holding this object's monitor.
     */
    public ArrayList<Song> getSongs(String keyword, int cateId, int languageId, int singerId, int genderId, int order_type, int from, int to) {
        synchronized (this) {
            openAndConnectDB(true);

            boolean _isHasCondition = false;

            String sql = "";

            String condition = "";
            // order_type only picks the leading sort key: 1 hothit, 2 no, 3 date, anything else
            // none. The tail is always ordering DESC, name_alias ASC, lengthes ASC. For example,
            // order_type 3 gives " ORDER BY date DESC, ordering DESC, name_alias ASC, lengthes
            // ASC".
            if (order_type == 1) // hot_hit
            {
                condition += " ORDER BY ";
                condition += "hothit";
                condition += " DESC, ";
            } else if (order_type == 2) // top
            {
                condition += " ORDER BY ";
                condition += "no";
                condition += " DESC, ";
            } else if (order_type == 3) // new
            {
                condition += " ORDER BY ";

                condition += "date";
                condition += " DESC, ";
            } else {
                condition += " ORDER BY ";
            }
            condition += "ordering";

            condition += " DESC, ";

            condition += "name_alias";
            condition += " ASC";

            condition += ", ";
            condition += "lengthes";
            condition += " ASC";

            String whereCondition = "";

            // The keyword is uppercased, its quotes are doubled, and it is wrapped as a literal
            // with a leading space, then converted from Vietnamese to ASCII. For example, ban's
            // becomes " 'BAN''S'", with any Vietnamese letters converted.
            if (keyword != null && !keyword.isEmpty()) {
                _isHasCondition = true;

                // quoted SQL literal, single quotes in the keyword are escaped
                keyword = StringHelper.convertVnToAscii(" '" + keyword.toUpperCase().replace("'", "''") + "'");

                // "col BETWEEN k AND k || char(65535)" is a prefix match, because any string
                // starting with k sorts between k and k followed by a very high character. For
                // example, 'AB' matches 'ABC' but not 'AC'. The clause opens two parentheses and
                // leaves the outer one open for the branch below to close.
                whereCondition = "((" + "qindex" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) " + " OR " + "id" + " = " + keyword
                        + " OR (" + "name_alias" + " BETWEEN " + keyword + " AND + " + keyword + " || char(65535)) ";

                // database_info decides whether the extra qindex1 to qindex4 columns are also
                // searched. This happens only when both schema_version and indexes_version equal
                // 1. The extra clause ends with the ")" that closes the group opened above.
                DatabaseInfo info = getDatabaseInfo();
                if (info != null && info.getSchema_version() == 1 && info.getIndexes_version() == 1) {
                    String extraIndexCondition = "OR (" + "qindex" + "1" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) OR (" + "qindex" + "2"
                            + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) OR " + "(" + "qindex" + "3" + " BETWEEN " + keyword + " AND "
                            + keyword + " || char(65535)) OR (" + "qindex" + "4" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)))" + "";

                    whereCondition += extraIndexCondition;
                } else {
                    // Closes the outer group when only qindex, id and name_alias are searched.
                    whereCondition += ")";
                }
            }

            // _isHasCondition records whether a clause exists yet, so the next clause knows to
            // start with AND.
            if (cateId > 0) {
                if (_isHasCondition)
                    whereCondition += " AND ";

                whereCondition += "(" + "cat_id" + " = " + cateId + ") ";
                _isHasCondition = true;
            }

            // Language 0 is a real filter value; only negative values such as -1 switch it off.
            if (languageId >= 0) {
                if (_isHasCondition)
                    whereCondition += " AND ";

                whereCondition += "(" + "language_id" + " = " + languageId + ") ";
            }

            // A singer matches if they appear in any of the three singer columns. The earlier
            // clauses end with a space, which separates them from this "AND (" with no leading
            // space.
            if (singerId > 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += "AND (" + "singer_id" + " = " + singerId + " OR " + "singer_id2" + " = " + singerId + " OR " + "singer_id3"
                            + " = " + singerId + ") ";
                else
                    whereCondition += "(" + "singer_id" + " = " + singerId + " OR " + "singer_id2" + " = " + singerId + " OR " + "singer_id3" + " = "
                            + singerId + ") ";

            }

            // Gender 0 or below means any gender.
            if (genderId > 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += " AND ";
                whereCondition += "(" + "gender" + " = " + genderId + ") ";
            }

            // Maps the two InternalConfig flags to a filter on the local column. If both flags are
            // true, there is no filter (-1). If only undownloaded songs are shown, local = 0.
            // Every other case, including both false, keeps local = 1.
            int isInHDD = 1;
            InternalConfig internalConfig = App.getInstance().getInternalConfig();
            boolean isShowUndownloadedSongs = internalConfig.isShowUndownloadedSongs();
            boolean isShowHddSongs = internalConfig.isShowHddSongs();

            if (isShowUndownloadedSongs == true && isShowHddSongs == true) {
                isInHDD = -1;
            } else if (isShowUndownloadedSongs == true && isShowHddSongs == false) {
                isInHDD = 0;
            }

            // A negative value skips the local filter entirely.
            if (isInHDD >= 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += " AND (" + "local" + " = " + isInHDD + ") ";
                else
                    whereCondition += "(" + "local" + " = " + isInHDD + ") ";
            }

            // lengthes and ordering are used in ORDER BY but not selected; SQLite allows sorting
            // by unselected columns. Because they are not selected, the mapper finds no such
            // columns.
            sql = "SELECT "
                    + " id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume "
                    + " FROM songs";

            // WHERE is added only when some filter produced text, so an unfiltered call yields a
            // plain SELECT.
            sql += (whereCondition.isEmpty() ? "" : (" WHERE " + whereCondition));
            sql += condition;

            // Offset first, then count, in SQLite's "LIMIT offset,count" form.
            sql += " LIMIT ";
            sql += from;
            sql += ",";
            sql += to;

            XLog.d(TAG, "sql =" + sql);

            Cursor c = mDBHelper.rawQuery(sql);
            ArrayList<Song> idx = new ArrayList<Song>();
            if (c == null) {
                return idx;
            }
            // An empty result closes the cursor and helper and returns an empty list.
            if (c != null && c.getCount() == 0) {
                c.close();
                mDBHelper.close();
                return idx;
            }
            // Maps all rows; the cursor and helper are closed afterwards.
            idx = getListSongFromCursor(c);
            c.close();
            mDBHelper.close();
            return idx;
        }
    }

    /**
     * Returns the first row of database_info. It returns null when the cursor is null, the table
     * is empty, or any exception is thrown, such as a missing table. It does not open the database
     * itself; getSongs and countSongs call it after openAndConnectDB.
     */
    public DatabaseInfo getDatabaseInfo() {
        try {
            Cursor c = mDBHelper.rawQuery("SELECT * FROM " + "database_info");
            ArrayList<DatabaseInfo> listSearch = new ArrayList<DatabaseInfo>();
            if (c == null) {
                return null;
            }

            if (c != null && c.getCount() == 0) {
                c.close();
                mDBHelper.close();
                return null;
            }

            listSearch = getListDatabaseInfoFromCursor(c);
            c.close();

            // Only the first row is used, even if the table holds more.
            return listSearch.get(0);

        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Builds the same WHERE clause as getSongs, so counts and pages agree for equal arguments. The
     * sort clause is also appended, but it cannot change the single-row COUNT(1) result.
     * order_type therefore has no effect on the number returned.
     */
    public int countSongs(String keyword, int cateId, int languageId, int singerId, int genderId, int order_type) {
        synchronized (this) {
            boolean _isHasCondition = false;

            openAndConnectDB(true);
            String sql = "";

            String condition = "";
            if (order_type == 1) // hot_hit
            {
                condition += " ORDER BY ";
                condition += "hothit";
                condition += " DESC, ";
            } else if (order_type == 2) // top
            {
                condition += " ORDER BY ";
                condition += "no";
                condition += " DESC, ";
            } else if (order_type == 3) // new
            {
                condition += " ORDER BY ";

                condition += "date";
                condition += " DESC, ";
            } else {
                condition += " ORDER BY ";
            }
            condition += "ordering";

            condition += " DESC, ";

            condition += "name_alias";
            condition += " ASC";

            condition += ", ";
            condition += "lengthes";
            condition += " ASC";

            String whereCondition = "";

            // The keyword handling is the same as in getSongs. Any change to the matching rules
            // must be made in both places, or counts and pages will differ.
            if (keyword != null && !keyword.isEmpty()) {
                _isHasCondition = true;

                // quoted SQL literal, single quotes in the keyword are escaped
                keyword = StringHelper.convertVnToAscii(" '" + keyword.toUpperCase().replace("'", "''") + "'");

                whereCondition = "((" + "qindex" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) " + " OR " + "id" + " = " + keyword
                        + " OR (" + "name_alias" + " BETWEEN " + keyword + " AND + " + keyword + " || char(65535)) ";

                DatabaseInfo info = getDatabaseInfo();
                if (info != null && info.getSchema_version() == 1 && info.getIndexes_version() == 1) {
                    String extraIndexCondition = "OR (" + "qindex" + "1" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) OR (" + "qindex" + "2"
                            + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)) OR " + "(" + "qindex" + "3" + " BETWEEN " + keyword + " AND "
                            + keyword + " || char(65535)) OR (" + "qindex" + "4" + " BETWEEN " + keyword + " AND " + keyword + " || char(65535)))" + "";

                    whereCondition += extraIndexCondition;
                } else {
                    whereCondition += ")";
                }
            }

            if (cateId > 0) {
                if (_isHasCondition)
                    whereCondition += " AND ";

                whereCondition += "(" + "cat_id" + " = " + cateId + ") ";
                _isHasCondition = true;
            }

            if (languageId >= 0) {
                if (_isHasCondition)
                    whereCondition += " AND ";

                whereCondition += "(" + "language_id" + " = " + languageId + ") ";
            }

            if (singerId > 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += "AND (" + "singer_id" + " = " + singerId + " OR " + "singer_id2" + " = " + singerId + " OR " + "singer_id3"
                            + " = " + singerId + ") ";
                else
                    whereCondition += "(" + "singer_id" + " = " + singerId + " OR " + "singer_id2" + " = " + singerId + " OR " + "singer_id3" + " = "
                            + singerId + ") ";

            }

            if (genderId > 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += " AND ";
                whereCondition += "(" + "gender" + " = " + genderId + ") ";
            }

            // Same visibility mapping as in getSongs: both flags true means no filter,
            // undownloaded only means local = 0, otherwise local = 1.
            int isInHDD = 1;
            InternalConfig internalConfig = App.getInstance().getInternalConfig();
            boolean isShowUndownloadedSongs = internalConfig.isShowUndownloadedSongs();
            boolean isShowHddSongs = internalConfig.isShowHddSongs();

            if (isShowUndownloadedSongs == true && isShowHddSongs == true) {
                isInHDD = -1;
            } else if (isShowUndownloadedSongs == true && isShowHddSongs == false) {
                isInHDD = 0;
            }

            if (isInHDD >= 0) {
                if (!whereCondition.isEmpty())
                    whereCondition += " AND (" + "local" + " = " + isInHDD + ") ";
                else
                    whereCondition += "(" + "local" + " = " + isInHDD + ") ";
            }

            // The COUNT query has no LIMIT, so it returns the total across all pages.
            sql = "SELECT COUNT(1) FROM songs";

            sql += (whereCondition.isEmpty() ? "" : (" WHERE " + whereCondition));
            sql += condition;

            XLog.d(TAG, "sql =" + sql);

            Cursor c = mDBHelper.rawQuery(sql);

            // A null cursor yields 0.
            if (c == null) {
                return 0;
            }
            int count = 0;

            if (c.moveToFirst()) {
                count = c.getInt(0);
            }

            c.close();
            closeDB();

            return count;
        }
    }

    /**
     * Passes order_type 1, so songs are sorted by hothit first. pageNumber and countInPage are the
     * LIMIT offset and count.
     */
    public ArrayList<Song> getTopSong(int pageNumber, int countInPage) {
        synchronized (this) {
            return getSongs(null, -1, -1, -1, 0, 1, pageNumber, countInPage); // 2-top,
            // 1-hot_hit,
            // 3-newest
        }
    }

    /**
     * type picks the filtered column: 1 cat_id, 2 language_id, 3 none, 4 gender. Any other type
     * keeps the cat_id query built first. For example, value 5 with type 2 gives "SELECT COUNT (1)
     * FROM songs WHERE language_id = 5". Unlike countSongs, no keyword or local visibility filter
     * is applied.
     */
    public int countCategoryDetail(int value, int type) {
        openAndConnectDB(true);
        String sql = String.format("SELECT COUNT (1) FROM songs WHERE cat_id = %1$s", String.valueOf(value));

        if (type == 1)
            sql = String.format("SELECT COUNT (1) FROM songs WHERE cat_id = %1$s", String.valueOf(value));
        else if (type == 2)
            sql = String.format("SELECT COUNT (1) FROM songs WHERE language_id = %1$s", String.valueOf(value));
        else if (type == 3)
            sql = String.format("SELECT COUNT (1) FROM songs");
        else if (type == 4)
            sql = String.format("SELECT COUNT (1) FROM songs WHERE gender = %1$s", String.valueOf(value));

        XLog.d("sql: " + sql);

        Cursor c = mDBHelper.rawQuery(sql);
        int count = 0;

        // COUNT always returns one row; the else branch only guards a failed move.
        if (c.moveToFirst()) {
            count = c.getInt(0);
        } else {
            count = 0;
        }
        c.close();
        closeDB();
        return count;
    }

    public ArrayList<Song> getCategoryDetail(int value, int type, String searchConditionStr) {
        return null;
    }

    /**
     * Songs where singerId appears in singer_id, singer_id2 or singer_id3, paged by offset from
     * and count to.
     */
    public synchronized ArrayList<Song> getSongBySinger(int singerId, int from, int to) {
        return getSongs(null, -1, -1, singerId, 0, -1, from, to);
    }

    /**
     * Passes order_type 3, so the newest dates come first.
     */
    public synchronized ArrayList<Song> getNewSong(int from, int to) {
        return getSongs(null, -1, -1, -1, 0, 3, from, to); // 2-top, 1-hot_hit,
        // 3-newest
    }

    /**
     * Builds an "ID IN (...)" list from string ids, skipping null, empty and non-numeric entries.
     * Each entry is trimmed and parsed as a long. For example, {"12", " 7 ", "x", ""} gives " ID
     * IN (12 , 7)". Exceptions are printed and the list built so far, possibly empty, is returned.
     */
    public synchronized ArrayList<Song> getSongListId(String[] listId) {
        ArrayList<Song> songsList = new ArrayList<Song>();

        Cursor c = null;

        try {
            openAndConnectDB(true);

            String descId = " ID IN (";
            boolean flag = true;
            for (String str : listId) {
                if (str == null || str.length() == 0) {
                    continue;
                }
                long songId;
                try {
                    songId = Long.parseLong(str.trim());
                } catch (NumberFormatException nfe) {
                    continue;
                }
                // flag marks the first accepted id, which is added without a leading comma.
                if (flag) {
                    flag = false;
                    descId = descId + songId;
                    continue;
                }
                descId += " , " + songId;
            }

            String sql = "SELECT "
                    + " id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume "
                    + " FROM songs WHERE " + descId + ")";

            XLog.d("sql", sql);

            c = mDBHelper.rawQuery(sql);

            if (c == null) {
                return songsList;
            }

            if (c.getCount() == 0) {
                c.close();
                mDBHelper.close();
                return songsList;
            }

            songsList = getListSongFromCursor(c);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closes the cursor and helper whenever a cursor was obtained, including after the
            // early return for an empty result.
            if (c != null) {
                c.close();
                mDBHelper.close();
            }
        }

        return songsList;
    }

    /**
     * Counts songs by this singer in any of the three singer columns, with the same visibility
     * rule as the lists.
     */
    public int countSongBySinger(int singerId) {
        return countSongs(null, -1, -1, singerId, 0, -1);
    }

    /**
     * Same idea as getSongListId but for Integer ids, dropping ids of 0 or below. A null or empty
     * input returns null rather than an empty list, so callers must check for null. Each element
     * is unboxed, so a null element inside the list throws; the catch prints it and the method
     * returns the still-empty result.
     */
    public ArrayList<Song> getListSong(ArrayList<Integer> listId) {
        synchronized (this) {
            openAndConnectDB(true);

            Cursor c = null;

            if (listId == null || listId.size() == 0) {
                return null;
            }

            ArrayList<Song> songs = new ArrayList<Song>();

            try {

                openAndConnectDB(true);

                String descId = "ID IN (";

                boolean flag = true;

                for (Integer item : listId) {
                    int songId = item;
                    if (songId <= 0) {
                        continue;
                    }
                    if (flag) {
                        flag = false;
                        descId = descId + songId;
                        continue;
                    }
                    descId += " , " + songId;
                }

                String sql = "SELECT "
                        + " id, name, name_alias, qindex, singer_id, singer_name, singer_alias, singer_id2, singer_name2, singer_alias2, singer_id3, singer_name3, singer_alias3, gender, date, cat_id, language_id, local, ext, vocal, volume "
                        + " FROM songs WHERE " + (descId + ")");
                c = mDBHelper.rawQuery(sql);

                if (c == null) {
                    return songs;
                }

                songs = getListSongFromCursor(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The helper is closed in every path after the try starts, whether or not a cursor
                // was obtained.
                if (c != null) {
                    c.close();
                }

                mDBHelper.close();
            }
            return songs;
        }
    }

    /**
     * Reads every row of the cursor into Song objects, starting from the first row. Columns not in
     * the song SELECT list, such as lyric_id, lengthes, stroke, converted and ordering, look up as
     * -1. They are not read; the matching constructor arguments are fixed to 0 or "". The caller
     * keeps ownership of the cursor and must close it.
     */
    private ArrayList<Song> getListSongFromCursor(Cursor c) {
        ArrayList<Song> idx = new ArrayList<Song>();

        if (c.getCount() == 0) {
            return idx;
        }

        c.moveToFirst();

        int count = c.getCount();

        int idIndex = -1;
        int nameIndex = -1;
        int nameAliasIndex = -1;
        int genderIndex = -1;
        int catIDIndex = -1;
        int lyricIDIndex = -1;
        int singerIDIndex = -1;
        int singerID2Index = -1;
        int singerID3Index = -1;
        int singerNameIndex = -1;
        int singerNameAliasIndex = -1;
        int singerName2Index = -1;
        int singerName2AliasIndex = -1;
        int singerName3Index = -1;
        int singerName3AliasIndex = -1;
        int languageIndex = -1;
        int vocalIndex = -1;
        int lengthesIndex = -1;
        int qindexIndex = -1;
        int strokeIndex = -1;
        int volumeIndex = -1;
        int dateIndex = -1;
        int localIndex = -1;
        int convertedIndex = -1;
        int orderingIndex = -1;

        idIndex = c.getColumnIndex("id");
        nameIndex = c.getColumnIndex("name");
        nameAliasIndex = c.getColumnIndex("name_alias");

        catIDIndex = c.getColumnIndex("cat_id");
        lyricIDIndex = c.getColumnIndex("lyric_id");
        singerIDIndex = c.getColumnIndex("singer_id");
        singerID2Index = c.getColumnIndex("singer_id2");
        singerID3Index = c.getColumnIndex("singer_id3");
        singerNameIndex = c.getColumnIndex("singer_name");
        singerNameAliasIndex = c.getColumnIndex("singer_alias");
        singerName2Index = c.getColumnIndex("singer_name2");
        singerName2AliasIndex = c.getColumnIndex("singer_alias2");
        singerName3Index = c.getColumnIndex("singer_name3");

        singerName3AliasIndex = c.getColumnIndex("singer_alias3");
        genderIndex = c.getColumnIndex("gender");
        languageIndex = c.getColumnIndex("language_id");
        vocalIndex = c.getColumnIndex("vocal");
        lengthesIndex = c.getColumnIndex("lengthes");
        qindexIndex = c.getColumnIndex("qindex");
        strokeIndex = c.getColumnIndex("stroke");
        volumeIndex = c.getColumnIndex("volume");
        dateIndex = c.getColumnIndex("date");
        localIndex = c.getColumnIndex("local");
        convertedIndex = c.getColumnIndex("converted");
        orderingIndex = c.getColumnIndex("ordering");

        for (int i = 0; i < count; i++) {
            int id = c.getInt(idIndex);
            String name = c.getString(nameIndex);
            String nameAlias = c.getString(nameAliasIndex);

            int catID = c.getInt(catIDIndex);
            int lyricID = 0;
            int singerID = c.getInt(singerIDIndex);
            int singerID2 = c.getInt(singerID2Index);
            int singerID3 = c.getInt(singerID3Index);
            String singerName = c.getString(singerNameIndex);

            String singerNameAlias = c.getString(singerNameAliasIndex);

            String singerName2 = c.getString(singerName2Index);
            String singerName2Alias = c.getString(singerName2AliasIndex);

            String singerName3 = c.getString(singerName3Index);
            String singerName3Alias = c.getString(singerName3AliasIndex);

            int gender = c.getInt(genderIndex);
            int lang = c.getInt(languageIndex);
            String vocal = c.getString(vocalIndex);
            int lengthes = 0;
            String qindex = c.getString(qindexIndex);
            int volume = c.getInt(volumeIndex);
            int local = c.getInt(localIndex);
            int converted = 0;
            int ordering = 0;

            // The positional order must match the Song constructor exactly, because several
            // neighbouring arguments share a type and a swap would still compile.
            Song song = new Song(id, name, nameAlias, catID, lyricID, singerID, singerID2, singerID3, singerName, singerNameAlias, singerName2,
                    singerName2Alias, singerName3, singerName3Alias, gender, lang, vocal, lengthes, qindex, 0, volume, "", local, converted, ordering);

            idx.add(song);
            c.moveToNext();
        }

        return idx;
    }

    /**
     * Maps each database_info row to a DatabaseInfo holding id, schema_version and
     * indexes_version. getDatabaseInfo uses only the first element.
     */
    private ArrayList<DatabaseInfo> getListDatabaseInfoFromCursor(Cursor c) {
        ArrayList<DatabaseInfo> idx = new ArrayList<DatabaseInfo>();

        if (c.getCount() == 0) {
            return idx;
        }

        c.moveToFirst();

        int count = c.getCount();

        int idIndex = -1;
        int schemaVersionIndex = -1;
        int indexesVersionIndex = -1;

        idIndex = c.getColumnIndex("id");
        schemaVersionIndex = c.getColumnIndex("schema_version");
        indexesVersionIndex = c.getColumnIndex("indexes_version");

        for (int i = 0; i < count; i++) {
            int id = c.getInt(idIndex);
            int schemaVersion = c.getInt(schemaVersionIndex);
            int indexesVersion = c.getInt(indexesVersionIndex);

            DatabaseInfo dbInfo = new DatabaseInfo();

            dbInfo.setId(id);
            dbInfo.setSchema_version(schemaVersion);
            dbInfo.setIndexes_version(indexesVersion);

            idx.add(dbInfo);
            c.moveToNext();
        }

        return idx;
    }

    /**
     * Lists the languages table as Category objects with code 2, the same code countCategoryDetail
     * uses for a language count. parent_id is selected but not read.
     */
    public ArrayList<Category> getCategoryByLanguage() {
        openAndConnectDB(true);
        ArrayList<Category> idx = new ArrayList<Category>();

        Cursor c = mDBHelper.rawQuery("SELECT " + "id" + "," + "name" + "," + "parent_id" + " FROM " + "languages");

        if (c == null) {
            return idx;
        }

        if (c.getCount() == 0) {
            c.close();
            mDBHelper.close();
            return idx;
        }

        c.moveToFirst();

        int count = c.getCount();

        int idIndex = -1;
        int nameIndex = -1;

        idIndex = c.getColumnIndex("id");
        nameIndex = c.getColumnIndex("name");

        for (int i = 0; i < count; i++) {
            int id = c.getInt(idIndex);
            String name = c.getString(nameIndex);

            Category category = new Category(id, name, 2);
            idx.add(category);
            c.moveToNext();
        }
        c.close();
        mDBHelper.close();
        return idx;
    }

    /**
     * Lists the categories table as Category objects with code 1, the same code
     * countCategoryDetail uses for a cat_id count.
     */
    public ArrayList<Category> getCategoryByCategory() {
        openAndConnectDB(true);
        ArrayList<Category> idx = new ArrayList<Category>();

        Cursor c = mDBHelper.rawQuery("SELECT " + "id" + "," + "name" + " FROM " + "categories");

        if (c == null) {
            return idx;
        }

        if (c.getCount() == 0) {
            c.close();
            mDBHelper.close();
            return idx;
        }

        c.moveToFirst();

        int count = c.getCount();

        int idIndex = -1;
        int nameIndex = -1;

        idIndex = c.getColumnIndex("id");
        nameIndex = c.getColumnIndex("name");

        for (int i = 0; i < count; i++) {
            int id = c.getInt(idIndex);
            String name = c.getString(nameIndex);

            Category category = new Category(id, name, 1);
            idx.add(category);
            c.moveToNext();
        }

        c.close();
        mDBHelper.close();
        return idx;
    }

    /**
     * Writes vl, as a string, into the local column of the song with this id. This is the column
     * the visibility filter in getSongs and countSongs tests.
     */
    public void updateSongLocal(int id, int vl) {
        openAndConnectDB(true);
        String vls = String.valueOf(vl);
        String[] values = { vls };
        String[] fields = { "local" };
        mDBHelper.update("songs", fields, values, (" id = " + id), null);
        closeDB();
    }

    /**
     * Returns the local column of the song with this id, or -1 when no such song exists.
     */
    public int getSongLocal(int id) {
        openAndConnectDB(true);
        String sql = "SELECT * FROM " + "songs" + " WHERE " + "id" + " = " + id;
        Cursor c = mDBHelper.rawQuery(sql);
        int local = -1;
        if (c.getCount() > 0) {
            c.moveToFirst();
            local = c.getInt(c.getColumnIndex("local"));
        }
        c.close();
        closeDB();

        return local;
    }

    /**
     * Counts the categories table; a null cursor gives 0.
     */
    public int getCountCategoryByCategory() {
        openAndConnectDB(true);
        String sql = "SELECT COUNT(1) FROM " + "categories";
        Cursor c = mDBHelper.rawQuery(sql);

        if (c == null) {
            return 0;
        }
        int count = 0;

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        closeDB();

        return count;

    }

    /**
     * Counts the languages table; a null cursor gives 0.
     */
    public int getCountCategoryByLanguage() {
        openAndConnectDB(true);
        String sql = "SELECT COUNT(1) FROM " + "languages";
        Cursor c = mDBHelper.rawQuery(sql);

        if (c == null) {
            return 0;
        }
        int count = 0;

        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        c.close();
        closeDB();

        return count;

    }

}

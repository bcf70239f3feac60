package vn.os.remotehd.v2.database;

public interface IDatabaseConstants {
    /** Columns of the user song tables (FavoriteSongs, SongsPlaylist): id, song name, singer name. */
    String[] COLUMES_TABLE_USER_SONG = {"SongID", "SongName", "SingerName"};
}

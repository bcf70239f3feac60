package vn.os.remotehd.v2.stub;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The song book the stand-in box serves at /database/data.db: the app's own empty asset database
 * (src/main/assets/data.db, relative to the working directory) filled with a small made-up
 * catalogue. The catalogue is plain Java data that tests can read; only {@link #build} uses the
 * Android SQLite API, so it must run inside Robolectric.
 */
public final class SongBook {

    /** The app's asset database; it has the schema and no rows. */
    public static final File ASSET_DB = new File("src/main/assets/data.db");

    public static final int GENDER_BAND = 1;
    public static final int GENDER_MALE = 2;
    public static final int GENDER_FEMALE = 3;

    public static final int LANGUAGE_VIETNAMESE = 84;
    public static final int LANGUAGE_ENGLISH = 44;
    public static final int LOCATION_VIETNAM = 84;

    /** A row of the languages table. */
    public static final class Language {
        public final int id;
        public final String name;
        public final int parentId;

        Language(int id, String name, int parentId) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
        }
    }

    /** A row of the categories table. */
    public static final class Category {
        public final int id;
        public final String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A row of the singers table. */
    public static final class Singer {
        public final int id;
        public final String name;
        public final String nameAlias;
        public final String qindex;
        public final int gender;
        public final int locationId;
        public final int hasPic;

        Singer(int id, String name, int gender) {
            this.id = id;
            this.name = name;
            this.nameAlias = alias(name);
            this.qindex = initials(nameAlias);
            this.gender = gender;
            this.locationId = LOCATION_VIETNAM;
            this.hasPic = 1;
        }
    }

    /** A row of the songs table; author is not in the table, the box sends it in queue rows. */
    public static final class Song {
        public final int id;
        public final String name;
        public final String nameAlias;
        public final String qindex;
        public final Singer singer;
        public final String author;
        public final String date;
        public final int catId;
        public final int languageId;
        public final int local;
        public final int hothit;
        public final String vocal = "";
        public final int volume = 50;
        public final int ordering = 0;
        public final int lengthes = 0;

        public Song(int id, String name, Singer singer, String author, String date,
                    int catId, int languageId, int local, int hothit) {
            this.id = id;
            this.name = name;
            this.nameAlias = alias(name);
            this.qindex = initials(nameAlias);
            this.singer = singer;
            this.author = author;
            this.date = date;
            this.catId = catId;
            this.languageId = languageId;
            this.local = local;
            this.hothit = hothit;
        }

        /** The same song with another "local" flag (1 = on the box HDD). */
        public Song withLocal(int newLocal) {
            return new Song(id, name, singer, author, date, catId, languageId, newLocal, hothit);
        }
    }

    public static final List<Language> LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            new Language(LANGUAGE_VIETNAMESE, "Tiếng Việt", 0),
            new Language(LANGUAGE_ENGLISH, "English", 0)));

    public static final List<Category> CATEGORIES = Collections.unmodifiableList(Arrays.asList(
            new Category(1, "Nhạc Trẻ"),
            new Category(2, "Trữ Tình"),
            new Category(3, "Nhạc Quốc Tế")));

    public static final List<Singer> SINGERS = Collections.unmodifiableList(Arrays.asList(
            new Singer(101, "Hồng Nhung", GENDER_FEMALE),
            new Singer(102, "Đàm Vĩnh Hưng", GENDER_MALE),
            new Singer(103, "Mỹ Tâm", GENDER_FEMALE),
            new Singer(104, "Bức Tường", GENDER_BAND),
            new Singer(105, "Quang Dũng", GENDER_MALE),
            new Singer(106, "Sunrise Band", GENDER_BAND)));

    /** Twenty songs, ids 50001..50020; every fourth one is not on the box HDD (local 0). */
    public static final List<Song> SONGS = Collections.unmodifiableList(makeSongs());

    private SongBook() {
    }

    private static List<Song> makeSongs() {
        String[][] rows = {
                // name, singer id, author, category, language
                {"Hà Nội Mùa Thu", "101", "Vũ Thanh", "2", "84"},
                {"Chiều Trên Phố Cũ", "101", "Lê Minh", "2", "84"},
                {"Mưa Đêm Sài Gòn", "102", "Trần Quang", "2", "84"},
                {"Dòng Sông Quê Em", "102", "Phạm Hòa", "2", "84"},
                {"Em Đi Qua Cầu", "103", "Ngô Thụy", "1", "84"},
                {"Tình Khúc Mùa Đông", "103", "Vũ Thanh", "1", "84"},
                {"Đường Về Nhà", "104", "Đỗ Khang", "1", "84"},
                {"Nắng Sớm Ban Mai", "104", "Đỗ Khang", "1", "84"},
                {"Giấc Mơ Tuổi Thơ", "105", "Lê Minh", "2", "84"},
                {"Hoa Sữa Về Đêm", "105", "Trần Quang", "2", "84"},
                {"Cánh Đồng Yêu Thương", "101", "Phạm Hòa", "2", "84"},
                {"Biển Xanh Gọi Mời", "103", "Ngô Thụy", "1", "84"},
                {"Lời Ru Của Mẹ", "102", "Vũ Thanh", "2", "84"},
                {"Ngày Mai Tươi Sáng", "104", "Đỗ Khang", "1", "84"},
                {"Phố Núi Chiều Mưa", "105", "Lê Minh", "2", "84"},
                {"Quê Hương Tôi", "101", "Trần Quang", "2", "84"},
                {"Morning Light", "106", "John Miller", "3", "44"},
                {"Summer Road", "106", "John Miller", "3", "44"},
                {"Hold On Tonight", "106", "Anna Brooks", "3", "44"},
                {"Little Star", "103", "Anna Brooks", "3", "44"},
        };
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            int n = i + 1;
            songs.add(new Song(50000 + n, row[0], singer(Integer.parseInt(row[1])), row[2],
                    String.format(Locale.ROOT, "2020-01-%02d", n),
                    Integer.parseInt(row[3]), Integer.parseInt(row[4]),
                    n % 4 == 0 ? 0 : 1, rows.length - i));
        }
        return songs;
    }

    public static Singer singer(int id) {
        for (Singer singer : SINGERS) {
            if (singer.id == id) {
                return singer;
            }
        }
        throw new IllegalArgumentException("no singer " + id);
    }

    /** "Hà Nội Mùa Thu" -> "HA NOI MUA THU": diacritics stripped, upper case ASCII. */
    public static String alias(String name) {
        String decomposed = Normalizer.normalize(name, Normalizer.Form.NFD);
        String stripped = decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
        return stripped.toUpperCase(Locale.ROOT);
    }

    /** "HA NOI MUA THU" -> "HNMT": the first letter of every word. */
    public static String initials(String alias) {
        StringBuilder initials = new StringBuilder();
        for (String word : alias.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString();
    }

    /** Copies the asset database to a temporary file, fills it and returns the file's bytes. */
    public static byte[] build(List<Song> songs) throws IOException {
        File file = File.createTempFile("songbook", ".db");
        try {
            build(file, songs);
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /** Writes the asset database with the given songs and the stand-in's singers etc. to target. */
    public static void build(File target, List<Song> songs) throws IOException {
        Files.copy(ASSET_DB.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            db.beginTransaction();
            try {
                insertLanguages(db);
                insertCategories(db);
                insertSingers(db);
                insertSongs(db, songs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    private static void insertLanguages(SQLiteDatabase db) {
        for (Language language : LANGUAGES) {
            db.execSQL("INSERT INTO languages (id, name, parent_id) VALUES (?, ?, ?)",
                    new Object[]{language.id, language.name, language.parentId});
        }
    }

    private static void insertCategories(SQLiteDatabase db) {
        for (Category category : CATEGORIES) {
            db.execSQL("INSERT INTO categories (id, name) VALUES (?, ?)",
                    new Object[]{category.id, category.name});
        }
    }

    private static void insertSingers(SQLiteDatabase db) {
        for (Singer singer : SINGERS) {
            db.execSQL("INSERT INTO singers (id, name, name_alias, qindex, gender, location_id, has_pic, ordering, hothit)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{singer.id, singer.name, singer.nameAlias, singer.qindex, singer.gender,
                            singer.locationId, singer.hasPic, 0, 0});
        }
    }

    private static void insertSongs(SQLiteDatabase db, List<Song> songs) {
        for (Song song : songs) {
            db.execSQL("INSERT INTO songs (id, name, name_alias, qindex, singer_id, singer_name, singer_alias,"
                            + " gender, date, cat_id, language_id, local, vocal, volume, hothit, ordering, lengthes)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{song.id, song.name, song.nameAlias, song.qindex, song.singer.id,
                            song.singer.name, song.singer.nameAlias, song.singer.gender, song.date,
                            song.catId, song.languageId, song.local, song.vocal, song.volume,
                            song.hothit, song.ordering, song.lengthes});
        }
    }
}

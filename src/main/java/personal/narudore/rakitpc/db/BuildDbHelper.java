/*
 * Defines and migrates the on-device SQLite schema for a single build table. Each row is a saved
 * build with a name, a date, a socket, and per-component columns for text, price, count and a
 * customized flag. The constructor fixes the file name and schema version. SQLiteOpenHelper then
 * calls onCreate for a fresh database, or onUpgrade when the stored version is lower, the first
 * time a readable or writable database is requested. onCreate writes the whole current schema at
 * once, while onUpgrade replays only the column additions the stored file still lacks, so both
 * paths must end with the same set of columns.
 */
package personal.narudore.rakitpc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps no state of its own; every database access goes through the SQLiteOpenHelper base class,
 * which opens the file lazily and runs onCreate or onUpgrade inside a transaction before handing
 * the database out.
 */
public final class BuildDbHelper extends SQLiteOpenHelper {

    /**
     * Instantiates a new Build db helper.
     *
     * @param context the context
     */
    public BuildDbHelper(Context context){
        // Opens the file named "data" at schema version 16 with the default cursor factory.
        // Raising this number is what makes the helper call onUpgrade on existing installs, so a
        // new column needs both a new block in onUpgrade and an entry in onCreate.
        super(context, "data", null, 16);
    }

    /**
     * create database if the database not exist yet
     *
     * @param db the db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no version yet, so it builds the version 16 layout
        // directly and onUpgrade is not called for it. Each component has a text column, an
        // integer price, an integer count and a customized flag stored as 0 or 1 with default 0;
        // name, date and socket sit outside these groups. _id aliases SQLite's rowid and is
        // assigned on insert when left null, and an insert without a name fails the NOT NULL
        // constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS build (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT NOT NULL," +
                "date INTEGER," +
                "socket TEXT," +
                "cpu TEXT," +
                "motherboard TEXT," +
                "memory TEXT," +
                "vga TEXT," +
                "hdd_ssd TEXT," +
                "hdd_ssd2 TEXT," +
                "psu TEXT," +
                "casing TEXT," +
                "hsf TEXT," +
                "hsf2 TEXT," +
                "optical_drive TEXT," +
                "monitor TEXT," +
                "monitor2 TEXT," +
                "mouse_keyboard1 TEXT," +
                "mouse_keyboard2 TEXT," +
                "case_fan1 TEXT," +
                "case_fan2 TEXT," +
                "speaker TEXT," +
                "ups_stabilizer TEXT," +
                "headset TEXT," +
                "sound_card TEXT," +
                "thermal_paste TEXT," +
                "cpu_price INTEGER," +
                "motherboard_price INTEGER," +
                "memory_price INTEGER," +
                "vga_price INTEGER," +
                "hdd_ssd_price INTEGER," +
                "hdd_ssd2_price INTEGER," +
                "psu_price INTEGER," +
                "casing_price INTEGER," +
                "hsf_price INTEGER," +
                "hsf2_price INTEGER," +
                "optical_drive_price INTEGER," +
                "monitor_price INTEGER," +
                "monitor2_price INTEGER," +
                "mouse_keyboard1_price INTEGER," +
                "mouse_keyboard2_price INTEGER," +
                "case_fan1_price INTEGER," +
                "case_fan2_price INTEGER," +
                "speaker_price INTEGER," +
                "ups_stabilizer_price INTEGER," +
                "headset_price INTEGER," +
                "sound_card_price INTEGER," +
                "thermal_paste_price INTEGER," +
                "cpu_count INTEGER," +
                "motherboard_count INTEGER," +
                "memory_count INTEGER," +
                "vga_count INTEGER," +
                "hdd_ssd_count INTEGER," +
                "hdd_ssd2_count INTEGER," +
                "psu_count INTEGER," +
                "casing_count INTEGER," +
                "hsf_count INTEGER," +
                "hsf2_count INTEGER," +
                "optical_drive_count INTEGER," +
                "monitor_count INTEGER," +
                "monitor2_count INTEGER," +
                "mouse_keyboard1_count INTEGER," +
                "mouse_keyboard2_count INTEGER," +
                "case_fan1_count INTEGER," +
                "case_fan2_count INTEGER," +
                "speaker_count INTEGER," +
                "ups_stabilizer_count INTEGER," +
                "headset_count INTEGER," +
                "sound_card_count INTEGER," +
                "thermal_paste_count INTEGER," +
                "cpu_customized BOOLEAN NOT NULL DEFAULT 0," +
                "motherboard_customized BOOLEAN NOT NULL DEFAULT 0," +
                "memory_customized BOOLEAN NOT NULL DEFAULT 0," +
                "vga_customized BOOLEAN NOT NULL DEFAULT 0," +
                "hdd_ssd_customized BOOLEAN NOT NULL DEFAULT 0," +
                "hdd_ssd2_customized BOOLEAN NOT NULL DEFAULT 0," +
                "psu_customized BOOLEAN NOT NULL DEFAULT 0," +
                "casing_customized BOOLEAN NOT NULL DEFAULT 0," +
                "hsf_customized BOOLEAN NOT NULL DEFAULT 0," +
                "hsf2_customized BOOLEAN NOT NULL DEFAULT 0," +
                "optical_drive_customized BOOLEAN NOT NULL DEFAULT 0," +
                "monitor_customized BOOLEAN NOT NULL DEFAULT 0," +
                "monitor2_customized BOOLEAN NOT NULL DEFAULT 0," +
                "mouse_keyboard1_customized BOOLEAN NOT NULL DEFAULT 0," +
                "mouse_keyboard2_customized BOOLEAN NOT NULL DEFAULT 0," +
                "case_fan1_customized BOOLEAN NOT NULL DEFAULT 0," +
                "case_fan2_customized BOOLEAN NOT NULL DEFAULT 0," +
                "speaker_customized BOOLEAN NOT NULL DEFAULT 0," +
                "ups_stabilizer_customized BOOLEAN NOT NULL DEFAULT 0," +
                "headset_customized BOOLEAN NOT NULL DEFAULT 0," +
                "sound_card_customized BOOLEAN NOT NULL DEFAULT 0," +
                "thermal_paste_customized BOOLEAN NOT NULL DEFAULT 0)"
        );
    }

    /**
     * alter database if the database already exist but not in the current version
     * executed if there is a change between current version and the DATABASE VERSION
     *
     * @param db         the database
     * @param oldVersion the current version
     * @param newVersion the new version (DATABASE VERSION)
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //if no error run then the version now is 16
        if (oldVersion <= 1 && newVersion > 1) {
            // Each block moves the schema one version forward: the test oldVersion <= N &&
            // newVersion > N runs block N exactly when the stored version is at most N and the
            // target is beyond it. For example, upgrading from 13 to 16 skips every block up to
            // 12, then runs blocks 13, 14 and 15 in that order, adding headset, then sound_card
            // and thermal_paste, then the customized flags.
            db.execSQL("ALTER TABLE build ADD COLUMN date INTEGER");
        }

        // Blocks must stay in ascending order and each must run only once, since SQLite rejects
        // ADD COLUMN for a column that already exists. Because the base class wraps onUpgrade in a
        // transaction, such a failure rolls back every change and leaves the stored version as it
        // was.
        if (oldVersion <= 2 && newVersion > 2) {
            db.execSQL("ALTER TABLE build ADD COLUMN hsf TEXT");

            db.execSQL("ALTER TABLE build ADD COLUMN hsf_price INTEGER");
        }

        // Both mouse_keyboard slots and monitor get only their text and price columns here; their
        // count columns come later, in the version 8 block.
        if (oldVersion <= 3 && newVersion > 3) {
            db.execSQL("ALTER TABLE build ADD COLUMN mouse_keyboard1 TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN mouse_keyboard1_price INTEGER");

            db.execSQL("ALTER TABLE build ADD COLUMN mouse_keyboard2 TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN mouse_keyboard2_price INTEGER");

            db.execSQL("ALTER TABLE build ADD COLUMN monitor TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN monitor_price INTEGER");
        }

        // socket gets a single text column; unlike the components, no later block gives it a
        // price, count or customized column.
        if(oldVersion <= 4 && newVersion > 4) {
            db.execSQL("ALTER TABLE build ADD COLUMN socket TEXT");
        }

        if(oldVersion <= 5 && newVersion > 5) {
            db.execSQL("ALTER TABLE build ADD COLUMN hdd_ssd2 TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN hdd_ssd2_price INTEGER");
        }

        if(oldVersion <= 6 && newVersion > 6) {
            db.execSQL("ALTER TABLE build ADD COLUMN optical_drive TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN optical_drive_price INTEGER");
        }

        if(oldVersion <= 7 && newVersion > 7) {
            db.execSQL("ALTER TABLE build ADD COLUMN case_fan1 TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN case_fan1_price INTEGER");

            db.execSQL("ALTER TABLE build ADD COLUMN case_fan2 TEXT");
            db.execSQL("ALTER TABLE build ADD COLUMN case_fan2_price INTEGER");
        }

        if(oldVersion <= 8 && newVersion > 8) {
            // Count columns for the fifteen components listed are added in one loop. DEFAULT 1
            // makes SQLite fill every existing row with 1, so builds saved before this upgrade
            // read as one of each part rather than null.
            String[] columnNames = new String[] {
                    "cpu_count",
                    "motherboard_count",
                    "vga_count",
                    "memory_count",
                    "hdd_ssd_count",
                    "hdd_ssd2_count",
                    "psu_count",
                    "casing_count",
                    "hsf_count",
                    "mouse_keyboard1_count",
                    "mouse_keyboard2_count",
                    "monitor_count",
                    "optical_drive_count",
                    "case_fan1_count",
                    "case_fan2_count"
            };

            for (String columnName : columnNames) {
                // The column name is a fixed literal spliced into the statement with
                // String.format, because SQL cannot take a column name as a bound parameter.
                db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", columnName));
            }
        }

        // From this block on, each new component arrives with all three of its columns in one
        // step: text and price with no default, so old rows hold null there, and count with
        // DEFAULT 1, so old rows read as one unit.
        if(oldVersion <= 9 && newVersion > 9) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "speaker"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "speaker_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "speaker_count"));
        }

        if(oldVersion <= 10 && newVersion > 10) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "ups_stabilizer"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "ups_stabilizer_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "ups_stabilizer_count"));
        }

        // hsf2 here and monitor2 in the next block add second slots for parts that already have
        // columns, following the same three-column pattern.
        if(oldVersion <= 11 && newVersion > 11) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "hsf2"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "hsf2_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "hsf2_count"));
        }

        if(oldVersion <= 12 && newVersion > 12) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "monitor2"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "monitor2_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "monitor2_count"));
        }

        if (oldVersion <= 13 && newVersion > 13) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "headset"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "headset_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "headset_count"));
        }

        // This single step adds two components, sound_card and thermal_paste, each with its text,
        // price and count columns.
        if (oldVersion <= 14 && newVersion > 14) {
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "sound_card"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "sound_card_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "sound_card_count"));

            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s TEXT", "thermal_paste"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER", "thermal_paste_price"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s INTEGER DEFAULT 1", "thermal_paste_count"));
        }

        if (oldVersion <= 15 && newVersion > 15) {
            // SQLite accepts NOT NULL in ADD COLUMN only when a non-null DEFAULT is given, so the
            // DEFAULT 0 is required here. It also fills every existing row with 0, so all builds
            // saved before version 16 read as not customized for every component.
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "cpu_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "motherboard_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "memory_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "vga_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "hdd_ssd_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "hdd_ssd2_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "psu_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "casing_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "hsf_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "hsf2_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "optical_drive_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "monitor_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "monitor2_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "mouse_keyboard1_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "mouse_keyboard2_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "case_fan1_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "case_fan2_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "speaker_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "ups_stabilizer_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "headset_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "sound_card_customized"));
            db.execSQL(String.format("ALTER TABLE build ADD COLUMN %s BOOLEAN NOT NULL DEFAULT 0", "thermal_paste_customized"));
        }
    }
}

/*
 * Stores PCBuild records in the "build" SQLite table through BuildDbHelper and reads them back.
 * Each build is one row with name, date and socket columns plus four columns per part slot: name,
 * price, count and customized flag. toContentValues flattens a build by walking columnNames and a
 * parts array in the same slot order. readBuild rebuilds the build column by column and turns an
 * empty part name back into a null slot. loadAll, saveBuild, updateBuild and deleteById each open
 * the database through the helper and report success from the database result.
 */
package personal.narudore.rakitpc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;

public final class BuildRepository {
    /**
     * Provides the readable and writable databases used by every query here.
     */
    public BuildDbHelper dbHelper;

    public BuildRepository(Context context) {
        dbHelper = new BuildDbHelper(context);
    }

    /**
     * Reads the row the cursor currently points at. Columns are looked up by name, so their
     * position in the table does not matter.
     */
    private static PCBuild readBuild(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        CpuSocket socket = CpuSocket.parse(cursor.getString(cursor.getColumnIndex("socket")));
        PCBuild build = new PCBuild(id);
        build.name = name;
        build.dateMillis = date;
        // The column names passed here must match those in columnNames, or saved parts would not
        // be read back.
        return build
                .setSocket(socket)
                .setCpu(readPart(cursor, "cpu", "cpu_price", "cpu_count", "cpu_customized"))
                .setMotherboard(readPart(cursor, "motherboard", "motherboard_price", "motherboard_count", "motherboard_customized"))
                .setMemory(readPart(cursor, "memory", "memory_price", "memory_count", "memory_customized"))
                .setVga(readPart(cursor, "vga", "vga_price", "vga_count", "vga_customized"))
                .setHddSsd1(readPart(cursor, "hdd_ssd", "hdd_ssd_price", "hdd_ssd_count", "hdd_ssd_customized"))
                .setHddSsd2(readPart(cursor, "hdd_ssd2", "hdd_ssd2_price", "hdd_ssd2_count", "hdd_ssd2_customized"))
                .setPsu(readPart(cursor, "psu", "psu_price", "psu_count", "psu_customized"))
                .setCasing(readPart(cursor, "casing", "casing_price", "casing_count", "casing_customized"))
                .setHsf1(readPart(cursor, "hsf", "hsf_price", "hsf_count", "hsf_customized"))
                .setHsf2(readPart(cursor, "hsf2", "hsf2_price", "hsf2_count", "hsf2_customized"))
                .setOpticalDrive(readPart(cursor, "optical_drive", "optical_drive_price", "optical_drive_count", "optical_drive_customized"))
                .setMonitor1(readPart(cursor, "monitor", "monitor_price", "monitor_count", "monitor_customized"))
                .setMonitor2(readPart(cursor, "monitor2", "monitor2_price", "monitor2_count", "monitor2_customized"))
                .setMouseKeyboard1(readPart(cursor, "mouse_keyboard1", "mouse_keyboard1_price", "mouse_keyboard1_count", "mouse_keyboard1_customized"))
                .setMouseKeyboard2(readPart(cursor, "mouse_keyboard2", "mouse_keyboard2_price", "mouse_keyboard2_count", "mouse_keyboard2_customized"))
                .setCaseFan1(readPart(cursor, "case_fan1", "case_fan1_price", "case_fan1_count", "case_fan1_customized"))
                .setCaseFan2(readPart(cursor, "case_fan2", "case_fan2_price", "case_fan2_count", "case_fan2_customized"))
                .setSpeaker(readPart(cursor, "speaker", "speaker_price", "speaker_count", "speaker_customized"))
                .setUpsStabilizer(readPart(cursor, "ups_stabilizer", "ups_stabilizer_price", "ups_stabilizer_count", "ups_stabilizer_customized"))
                .setHeadset(readPart(cursor, "headset", "headset_price", "headset_count", "headset_customized"))
                .setSoundCard(readPart(cursor, "sound_card", "sound_card_price", "sound_card_count", "sound_card_customized"))
                .setThermalPaste(readPart(cursor, "thermal_paste", "thermal_paste_price", "thermal_paste_count", "thermal_paste_customized"));
    }

    private static Part readPart(Cursor cursor,
                                 String nameColumn,
                                 String priceColumn,
                                 String countColumn,
                                 String isCustomizedColumn) {
        // A null or empty name marks an empty slot and yields null without reading the other three
        // columns; toContentValues writes exactly that for a null part.
        String partName = cursor.getString(cursor.getColumnIndex(nameColumn));
        if (partName != null && !partName.isEmpty()) {
            long partPrice = cursor.getLong(cursor.getColumnIndex(priceColumn));
            int partCount = cursor.getInt(cursor.getColumnIndex(countColumn));
            // The flag is stored as a short 0 or 1; any value other than 1 reads as not
            // customized.
            boolean partIsCustomized = cursor.getShort(cursor.getColumnIndex(isCustomizedColumn)) == 1;
            Part part = new Part(partName, partPrice, partCount);
            part.customized = partIsCustomized;
            return part;
        }
        return null;
    }

    /**
     * Four names per slot in name, price, count, customized order, giving 88 entries for 22 slots.
     * The slot order must match the parts array in toContentValues, since the two are paired by
     * index.
     */
    private static String[] columnNames() {
        return new String[] {
                "cpu", "cpu_price", "cpu_count", "cpu_customized",
                "motherboard", "motherboard_price", "motherboard_count", "motherboard_customized",
                "memory", "memory_price", "memory_count", "memory_customized",
                "vga", "vga_price", "vga_count", "vga_customized",
                "hdd_ssd", "hdd_ssd_price", "hdd_ssd_count", "hdd_ssd_customized",
                "hdd_ssd2", "hdd_ssd2_price", "hdd_ssd2_count", "hdd_ssd2_customized",
                "psu", "psu_price", "psu_count", "psu_customized",
                "casing", "casing_price", "casing_count", "casing_customized",
                "hsf", "hsf_price", "hsf_count", "hsf_customized",
                "hsf2", "hsf2_price", "hsf2_count", "hsf2_customized",
                "optical_drive", "optical_drive_price", "optical_drive_count", "optical_drive_customized",
                "monitor", "monitor_price", "monitor_count", "monitor_customized",
                "monitor2", "monitor2_price", "monitor2_count", "monitor2_customized",
                "mouse_keyboard1", "mouse_keyboard1_price", "mouse_keyboard1_count", "mouse_keyboard1_customized",
                "mouse_keyboard2", "mouse_keyboard2_price", "mouse_keyboard2_count", "mouse_keyboard2_customized",
                "case_fan1", "case_fan1_price", "case_fan1_count", "case_fan1_customized",
                "case_fan2", "case_fan2_price", "case_fan2_count", "case_fan2_customized",
                "speaker", "speaker_price", "speaker_count", "speaker_customized",
                "ups_stabilizer", "ups_stabilizer_price", "ups_stabilizer_count", "ups_stabilizer_customized",
                "headset", "headset_price", "headset_count", "headset_customized",
                "sound_card", "sound_card_price", "sound_card_count", "sound_card_customized",
                "thermal_paste", "thermal_paste_price", "thermal_paste_count", "thermal_paste_customized",
        };
    }

    /**
     * No _id is put, so insert lets SQLite assign one and update leaves the key untouched.
     */
    public static ContentValues toContentValues(PCBuild build) {
        ContentValues values = new ContentValues();
        values.put("name", build.name);
        values.put("date", build.dateMillis);
        values.put("socket", build.socket.toString());
        String[] columnNames = columnNames();
        Part[] parts = new Part[]{
            build.cpu, build.motherboard, build.memory, build.vga,
            build.hddSsd1, build.hddSsd2, build.psu,
            build.casing, build.hsf1, build.hsf2, build.opticalDrive,
            build.monitor1, build.monitor2,
            build.mouseKeyboard1, build.mouseKeyboard2,
            build.caseFan1, build.caseFan2,
            build.speaker, build.upsStabilizer,
            build.headset, build.soundCard, build.thermalPaste,
        };
        // Advances by four per part; for example, memory, the third part, fills entries 8 to 11:
        // memory, memory_price, memory_count, memory_customized.
        int columnIndex = 0;

        // Each part fills four consecutive columns: name, price, count, customized flag
        for (Part part: parts) {
            String partName;
            long partPrice;
            int partCount;
            short isCustomized;
            // An empty slot is written as a null name, price and count of -1 and flag 0; readPart
            // sees the null name and ignores the rest.
            if (part == null) {
                partName = null;
                partPrice = -1;
                partCount = -1;
                isCustomized = 0;
            } else {
                partName = part.name;
                partPrice = part.price;
                partCount = part.count;
                isCustomized = (short) (part.customized ? 1 : 0);
            }
            values.put(columnNames[columnIndex++], partName);
            values.put(columnNames[columnIndex++], partPrice);
            values.put(columnNames[columnIndex++], partCount);
            values.put(columnNames[columnIndex++], isCustomized);
        }
        return values;
    }

    public final List<PCBuild> loadAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Passing null for the columns selects every column; rows come back newest first by date.
        Cursor cursor = db.query("build", null, null, null, null, null, "date DESC");
        List<PCBuild> builds;
        int count = cursor.getCount();
        // A table with no rows still yields an empty, non-null list.
        if (count > 0) {
            builds = new ArrayList<>(count);
            while(cursor.moveToNext()) {
                builds.add(readBuild(cursor));
            }
        } else {
            builds = new ArrayList<>(0);
        }
        // Closed only after every row has been turned into a PCBuild.
        cursor.close();
        return builds;
    }

    public final boolean deleteById(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Because the id is a long, its text in the where clause is only digits and an optional
        // minus sign. Returns true if at least one row was removed.
        return db.delete("build", "_id=" + String.valueOf(id), null) > 0;
    }

    public final boolean saveBuild(PCBuild build) {
        ContentValues values = toContentValues(build);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newBuildId = db.insert("build", null, values);
        // The id is assigned even when insert returns -1, so the return value is the only failure
        // signal.
        build.id = newBuildId;
        return newBuildId != -1;
    }

    public final boolean updateBuild(PCBuild build) {
        ContentValues values = toContentValues(build);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches the row by build.id, so the build must already have been saved or loaded.
        // Returns false when no row has that id.
        int updatedLines = db.update("build", values, "_id=" + build.id, null);
        return updatedLines > 0;
    }
}

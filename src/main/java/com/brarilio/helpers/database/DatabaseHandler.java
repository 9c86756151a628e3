/*
 * Keeps the app's local SQLite data: one shared helper creates and migrates fixed tables for
 * printers, config, fiscal settings and timing and event logs. It also offers generic id/value
 * storage tables made at runtime, and a query runner that returns JSON text. Callers run init once
 * with a Context before getInstance, which returns null until then. Every method gets the database
 * per call, so the first call runs onCreate or onUpgrade. Log writers count and trim the oldest
 * row before each insert, and log readers turn cursor rows into Gson objects through
 * processCursorOutput.
 */
package com.brarilio.helpers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Subclass of the platform open helper: the superclass owns the single database connection and
 * decides, from the stored schema version, whether onCreate or onUpgrade runs on first open.
 */
public class DatabaseHandler extends SQLiteOpenHelper implements IDatabaseHandler {

    private static final String DATABASE_NAME = "poster_manage";
    /**
     * Raising this makes the next open call onUpgrade with the stored version; onCreate must
     * already build the newest schema, because fresh installs never pass through onUpgrade.
     */
    private static final int DATABASE_VERSION = 16;

    private static final String TABLE_PRINTERS = "table_printers";
    private static final String TABLE_IPAY = "table_ipay";
    private static final String TABLE_PAYME = "table_payme";
    private static final String TABLE_CONFIG = "table_config";
    private static final String TABLE_FISCAL_PRINTER = "table_fiscal_printer";
    private static final String TABLE_TIMINGS = "timings";
    private static final String TABLE_EVENTS = "events";

    private static final String KEY_IP = "printer_ip";
    private static final String KEY_NAME = "printer_name";
    private static final String KEY_BOX_IDS = "box_ids";
    private static final String KEY_BOX_NAMES = "box_names";
    private static final String KEY_BOX_ACTIVE = "box_active";
    private static final String KEY_ISCASHBOX = "cash";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ISRING = "ring";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_EPSONTYPE = "epson_type";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";
    private static final String KEY_ID = "id";
    private static final String KEY_ACTION_NAME = "actionName";
    private static final String KEY_TIME = "time";
    private static final String KEY_ENTITY = "entityID";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_EVENT_NAME = "eventName";
    private static final String KEY_ERROR = "error";
    private static final String KEY_DATA = "data";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ENTITY_NUMBER = "entityNumber";
    private static final String KEY_SOFTWARE_VERSION = "softwareVersion";
    private static final String KEY_STACKTRACE = "stacktrace";

    /**
     * Holds the version handed to the last onUpgrade, or DATABASE_VERSION if no upgrade ran in
     * this process; it is set only once the database is first opened, not in the constructor.
     */
    private int oldVersion;
    /**
     * Process-wide instance filled by init; getInstance returns it as is, without creating one.
     */
    private static DatabaseHandler handler;

    /**
     * Only the first call builds the helper; later calls, even with another Context, keep the
     * existing instance.
     */
    public static void init(Context context) {
        if (handler == null) {
            handler = new DatabaseHandler(context);
        }
    }

    public static DatabaseHandler getInstance() {
        return handler;
    }

    /**
     * The superclass does not open the file here; opening, and thus onCreate or onUpgrade, waits
     * until the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.oldVersion = DATABASE_VERSION;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The printer IP is the primary key, so there is one row per address. This schema already
        // holds the columns that later upgrade steps add with ALTER TABLE.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_PRINTERS + "("
        + KEY_IP + " TEXT PRIMARY KEY,"
        + KEY_NAME + " TEXT,"
        + KEY_BOX_IDS + " TEXT,"
        + KEY_BOX_NAMES + " TEXT,"
        + KEY_BOX_ACTIVE + " TEXT,"
        + KEY_ISCASHBOX + " TEXT,"
        + KEY_TYPE + " TEXT,"
        + KEY_ISRING + " TEXT,"
        + KEY_WIDTH + " INTEGER,"
        + KEY_EPSONTYPE + " INTEGER" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);

        // No key is declared on this table, so each addIpay call adds a row even when the same
        // pair is already stored.
        String CREATE_IPAY_TABLE = "CREATE TABLE " + TABLE_IPAY + "("
                + KEY_PHONE + " TEXT,"
                + KEY_IMEI + " TEXT" + ")";
        db.execSQL(CREATE_IPAY_TABLE);

        // The key column is the primary key, which lets setConfigValue and the z-report methods
        // overwrite a setting in place with CONFLICT_REPLACE.
        String CREATE_CONFIG_TABLE = "CREATE TABLE " + TABLE_CONFIG + "("
                + KEY_KEY + " TEXT PRIMARY KEY,"
                + KEY_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_CONFIG_TABLE);

        String CREATE_FISCAL_TABLE = "CREATE TABLE " + TABLE_FISCAL_PRINTER + "("
                + KEY_KEY + " TEXT PRIMARY KEY,"
                + KEY_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_FISCAL_TABLE);

        // An INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without an id gets one
        // higher than the current largest; the log trimming and getLastN rely on these ascending
        // ids.
        String CREATE_TIMINGS_TABLE = "CREATE TABLE " + TABLE_TIMINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ACTION_NAME + " TEXT,"
                + KEY_TIME + " DOUBLE,"
                + KEY_ENTITY + " TEXT" + ")";
        db.execSQL(CREATE_TIMINGS_TABLE);

        // The timestamp column is declared DOUBLE, which in SQLite gives REAL affinity, so numeric
        // text stored here is kept as a floating-point number.
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TIMESTAMP + " DOUBLE,"
                + KEY_EVENT_NAME + " TEXT,"
                + KEY_ERROR + " TEXT,"
                + KEY_DATA + " TEXT,"
                + KEY_DEVICE + " TEXT,"
                + KEY_ENTITY_NUMBER + " TEXT,"
                + KEY_ENTITY + " TEXT,"
                + KEY_SOFTWARE_VERSION + " TEXT,"
                + KEY_STACKTRACE + " TEXT" + ")";
        db.execSQL(CREATE_EVENTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each following block tests oldVersion on its own, so steps run in ascending order and
        // add up. For example, a database at version 9 runs the <10, <11, <14 and <15 steps, in
        // that order.
        this.oldVersion = oldVersion;
        if (oldVersion < 6) {
            // Unlike the later steps, this ALTER is not wrapped in try, so an SQLException here
            // leaves onUpgrade and the open fails.
            db.execSQL("ALTER TABLE " + TABLE_PRINTERS + " ADD COLUMN " + KEY_TYPE + " TEXT DEFAULT 'EPSON'");
        }
        if (oldVersion < 7) {
            // If the column already exists the ALTER throws. The error is reported to Crashlytics
            // and swallowed so the remaining steps still run.
            try {
                db.execSQL("ALTER TABLE " + TABLE_PRINTERS + " ADD COLUMN " + KEY_ISRING + " TEXT DEFAULT 'false'");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_PRINTERS + " ADD COLUMN " + KEY_WIDTH + " INTEGER DEFAULT 80");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Login is the primary key, so a table built here holds at most one row per login.
        if (oldVersion < 9) {
            try {
                db.execSQL("CREATE TABLE " + TABLE_PAYME + "("
                        + KEY_LOGIN + " TEXT PRIMARY KEY,"
                        + KEY_ACCESS_TOKEN + " TEXT,"
                        + KEY_DEVICE + " TEXT" + ")");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (oldVersion < 10) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_PRINTERS + " ADD COLUMN " + KEY_EPSONTYPE + " INTEGER DEFAULT 6");
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Databases first made by an older onCreate lack the config table, so it is created here.
        // If it already exists, the CREATE throws and the error is only recorded.
        if (oldVersion < 11) {
            try {
                String CREATE_CONFIG_TABLE = "CREATE TABLE " + TABLE_CONFIG + "("
                        + KEY_KEY + " TEXT PRIMARY KEY,"
                        + KEY_VALUE + " TEXT" + ")";
                db.execSQL(CREATE_CONFIG_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Both tables are created in one try block: if the timings CREATE throws because the table
        // exists, the events CREATE below is skipped as well.
        if (oldVersion < 14) {
            try {
                String CREATE_TIMINGS_TABLE = "CREATE TABLE " + TABLE_TIMINGS + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_ACTION_NAME + " TEXT,"
                        + KEY_TIME + " DOUBLE,"
                        + KEY_ENTITY + " TEXT" + ")";
                db.execSQL(CREATE_TIMINGS_TABLE);

                String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_TIMESTAMP + " DOUBLE,"
                        + KEY_EVENT_NAME + " TEXT,"
                        + KEY_ERROR + " TEXT,"
                        + KEY_DATA + " TEXT,"
                        + KEY_DEVICE + " TEXT,"
                        + KEY_ENTITY_NUMBER + " TEXT,"
                        + KEY_ENTITY + " TEXT,"
                        + KEY_SOFTWARE_VERSION + " TEXT,"
                        + KEY_STACKTRACE + " TEXT" + ")";

                db.execSQL(CREATE_EVENTS_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (oldVersion < 15) {
            try {
                String CREATE_FISCAL_TABLE = "CREATE TABLE " + TABLE_FISCAL_PRINTER + "("
                        + KEY_KEY + " TEXT PRIMARY KEY,"
                        + KEY_VALUE + " TEXT" + ")";
                db.execSQL(CREATE_FISCAL_TABLE);
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Only meaningful after the database has been opened in this process. Before that it still
     * holds the constructor value.
     */
    public int getOldVersion() {
        return oldVersion;
    }

    /**
     * Both the type and the name are bound as arguments. Any matching row in sqlite_master means
     * the table exists, and an empty cursor falls through to false.
     */
    public boolean tableExists(String name) {
    SQLiteDatabase db = this.getWritableDatabase();
    String query = "SELECT name FROM sqlite_master WHERE type = ? AND name = ?";
    try (Cursor cursor = db.rawQuery(query, new String[]{"table", name})) {
        if (cursor.moveToFirst()) {
            return true;
        }
    }
    return false;
    }

    /**
     * Lists every table recorded in sqlite_master, not only those created by this class. A
     * NullPointerException while reading ends the loop and returns the names collected so far.
     */
    public ArrayList<String> getAllTables() { 
        ArrayList<String> tablesList = new ArrayList<>(); 
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
                if (cursor.moveToFirst()) {
                    do {
                        String tableName = cursor.getString(cursor.getColumnIndex("name"));
                        tablesList.add(tableName);
                    } while (cursor.moveToNext());
                }
            }
        } catch (NullPointerException e) {
        }
        
        return tablesList; 
    }

    /**
     * Generic storage schema used by the *FromStorage methods: a TEXT id key and a TEXT value. The
     * name is joined into the SQL unquoted, so it must be a plain table identifier. IF NOT EXISTS
     * makes repeat calls do nothing.
     */
    public void createTable(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + name + "("
                + KEY_ID + " TEXT PRIMARY KEY,"
                + KEY_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }

    public void saveToStorage(String table, String id, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_VALUE, value);
        // CONFLICT_REPLACE makes this an upsert on id. For example, saving ("t","5","a") and then
        // ("t","5","b") leaves one row whose value is "b".
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns an empty JSONObject when no row has this id. It returns null only when a
     * NullPointerException is thrown while reading.
     */
    public JSONObject getFromStorage(String table, String id) {
        JSONObject row = new JSONObject();
        String selectQuery = "SELECT * FROM " + table + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            try (Cursor cursor = db.rawQuery(selectQuery, new String[]{id})) {
                if (cursor.moveToFirst()) {
                    row.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
                    row.put(KEY_VALUE, cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                }
            }
        } catch (NullPointerException e) {
            return null;
        }
        return row;
    }

    public JSONArray getFromStorage(String table, Long from_id, Long to_id, boolean no_values) {
        JSONArray array = new JSONArray();
        // Ids are stored as TEXT but compared as numbers through CAST, and both bounds are
        // exclusive. For example, from 10 to 20 yields ids 11 through 19. The selected id is also
        // cast, so a stored "007" comes back as "7", and text that is not a number casts to 0.
        String selectQuery = "SELECT CAST(" + KEY_ID + " as INTEGER) AS " + KEY_ID + ", " + KEY_VALUE + " FROM " + table + " WHERE CAST(" + KEY_ID + " AS INTEGER) > " + from_id.toString() + " AND CAST(" + KEY_ID + " AS INTEGER) < " + to_id.toString();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The bounds are written into the SQL text, so no arguments are bound.
            try (Cursor cursor = db.rawQuery(selectQuery, new String[]{})) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject row = new JSONObject();
                        row.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
                        if (!no_values) {
                            row.put(KEY_VALUE, cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                        }
                        array.add(row);
                    } while (cursor.moveToNext());
                }
            }
        } catch (NullPointerException e) {
            return null;
        }
        return array;
    }

    /**
     * The query has no ORDER BY, so the order of rows is not guaranteed. With no_values set, each
     * object holds only its id.
     */
    public JSONArray getAllFromStorage(String table, boolean no_values) {
        JSONArray array = new JSONArray();
        String selectQuery = "SELECT  * FROM " + table;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            try (Cursor cursor = db.rawQuery(selectQuery, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject row = new JSONObject();
                        row.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
                        if (!no_values) {
                            row.put(KEY_VALUE, cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
                        }
                        array.add(row);
                    } while (cursor.moveToNext());
                }
            }
        } catch (NullPointerException e) {
            return null;
        }
        return array;
    }

    /**
     * The table name is joined into the SQL. Every row is removed, but the table itself is kept.
     */
    public void deleteAllFromStorage(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + table);
    }

    /**
     * Uses the same exclusive numeric bounds as the range reader, here bound as arguments, so
     * getCountsFromStorage with equal bounds counts exactly the rows this removes.
     */
    public void deleteFromStorage(String table, Long from_id, Long to_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, "CAST(" + KEY_ID + " AS INTEGER) > ? AND CAST(" + KEY_ID + " AS INTEGER) < ?", new String[]{from_id.toString(), to_id.toString()});
    }

    /**
     * Exact match on id. The log trimming also calls this on INTEGER id columns, where SQLite
     * converts the numeric text argument before comparing.
     */
    public void deleteFromStorage(String table, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, KEY_ID + " = ?", new String[]{id});
    }

    public void addIpay(String phone, String imei) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PHONE, phone);
        values.put(KEY_IMEI, imei);
        // Inserting Row
        db.insert(TABLE_IPAY, null, values);
    }

    /**
     * Returns only the first row as [phone, imei], in column order; any later rows are ignored. An
     * empty table gives an empty list.
     */
    public ArrayList<String> getIpay() {
        ArrayList<String> data = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_IPAY;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            try (Cursor cursor = db.rawQuery(selectQuery, null)) {
                if (cursor.moveToFirst()) {
                    data.add(cursor.getString(0));
                    data.add(cursor.getString(1));
                }
            }
        } catch (NullPointerException e) {
            return null;
        }
        return data;
    }

    /**
     * Replaces any existing value for the same key, because the key is the table's primary key.
     */
    public void setConfigValue(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        // Inserting Row
        db.insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Column 0 is read as the key and column 1 as the value, which relies on the column order in
     * the CREATE statement.
     */
    public HashMap<String, String> getConfig() {
        HashMap<String, String> config = new HashMap<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    config.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * When no row matches, value keeps its initial string. String.valueOf turns a null key into
     * the text "null", which is then looked up as a key.
     */
    public String getConfigValue(String key) {
        String value = "";
        String selectQuery = String.format("SELECT * FROM %1$s WHERE %2$s = ?", TABLE_CONFIG, KEY_KEY);
        SQLiteDatabase db = this.getWritableDatabase();

        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)})) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void deleteIpay() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_IPAY);
    }

    public void deleteConfig() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_CONFIG);
    }

    /**
     * The key is bound to a compiled statement. Android's bindString rejects a null value with an
     * IllegalArgumentException.
     */
    public void deleteConfigByKey(String key) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = String.format("DELETE FROM %s WHERE %s = ?", TABLE_CONFIG, KEY_KEY);
        try (SQLiteStatement deleteStmt = db.compileStatement(query)) {
            deleteStmt.bindString(1, key);
            deleteStmt.execute();
        }
    }

    /**
     * Clears only the ipay and config tables; printers, fiscal settings, logs and the storage
     * tables are left as they are.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_IPAY, null, null);
        db.delete(TABLE_CONFIG, null, null);
    }
    
    /**
     * Runs one statement through execSQL, which returns no rows, so it suits DDL and writes rather
     * than queries.
     */
    public void execSql(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Same exclusive numeric range as the range reader and deleter, here written into the WHERE
     * text, which is passed without the WHERE keyword.
     */
    public long getCountsFromStorage(String table, Long from_id, Long to_id) {
        String where = " CAST(" + KEY_ID + " AS INTEGER) > " + from_id.toString() + " AND CAST(" + KEY_ID + " AS INTEGER) < " + to_id.toString();
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), table, where, null);
    }

    public long getCountsFromStorage(String table) {
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), table);
    }

    /**
     * Each top-level entry becomes one key/value row, and keys already present are replaced.
     * getAsString throws on nested objects or arrays. There is no transaction, so rows written
     * before such an entry remain.
     */
    public void addFiscal(JsonObject data) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            // Creating Content
            ContentValues values = new ContentValues();
            values.put(KEY_KEY, entry.getKey());
            values.put(KEY_VALUE, entry.getValue().getAsString());
            // Inserting Row
            db.insertWithOnConflict(TABLE_FISCAL_PRINTER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Keeps the table near 4500 rows. When the count has reached 4500, the row with the lowest id
     * is deleted before the insert. For example, with ids 1 through 4500, id 1 goes and the new
     * row gets id 4501. Time is passed as text, but the DOUBLE column's affinity stores numeric
     * text as REAL.
     */
    public void addTimingLog(String actionName, String time, @Nullable String entityID) {
        ContentValues values = new ContentValues();
        values.put(KEY_ACTION_NAME, actionName);
        values.put(KEY_TIME, time);
        values.put(KEY_ENTITY, entityID);
        long nEntries = getCountsFromStorage(TABLE_TIMINGS);
        // On an empty table MIN yields NULL, which getInt reads as 0. That value is only used once
        // the count has reached the limit.
        int firstId = getFirstIdFrom(TABLE_TIMINGS);
        //Delete record if storage limit exceeded
        if (nEntries >= 4500) {
            deleteFromStorage(TABLE_TIMINGS, String.valueOf(firstId));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_TIMINGS, null, values);
    }

    /**
     * Uses the same trim-then-insert cap of 4500 rows as addTimingLog. Only the oldest row is
     * removed, and only when the limit is reached.
     */
    public void addEventLog(String timestamp, String eventName, @Nullable String error, String data, @Nullable String device,
                            @Nullable String entityNumber, String entityID, String softwareVersion, @Nullable String stacktrace) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, timestamp);
        values.put(KEY_EVENT_NAME, eventName);
        values.put(KEY_ERROR, error);
        values.put(KEY_DATA, data);
        values.put(KEY_DEVICE, device);
        values.put(KEY_ENTITY_NUMBER, entityNumber);
        values.put(KEY_ENTITY, entityID);
        values.put(KEY_SOFTWARE_VERSION, softwareVersion);
        values.put(KEY_STACKTRACE, stacktrace);
        long nEntries = getCountsFromStorage(TABLE_EVENTS);
        int firstId = getFirstIdFrom(TABLE_EVENTS);
        //Delete record if storage limit exceeded
        if (nEntries >= 4500) {
            deleteFromStorage(TABLE_EVENTS, String.valueOf(firstId));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_EVENTS, null, values);
    }

    /**
     * Turns every row into a Gson object keyed by column name. The id column is left out unless it
     * is the only column, so id-only queries still return ids. REAL values are written with three
     * decimals under the US locale, so 0.12345 becomes "0.123". Other types go through getString.
     */
    private JsonArray processCursorOutput(Cursor cursor) {
        JsonArray res = new JsonArray();
        int rows = cursor.getCount();
        Log.d("getCount", String.valueOf(rows));
        // getCount runs the query. Zero rows gives an empty array, and callers that then take
        // element 0 get an IndexOutOfBoundsException.
        if (rows > 0){
            String[] columns = new String[cursor.getColumnCount()];
            for (int i = 0; i < cursor.getColumnCount(); i++){
                columns[i] = cursor.getColumnName(i);
            }
            // moveToNext from the cursor's starting position visits every row, so the cursor must
            // not have been moved before it is passed in.
            while (cursor.moveToNext()) {
                JsonObject entry = new JsonObject();
                for (String col_name : columns) {
                    if (!col_name.equals(KEY_ID) || columns.length == 1) {
                        int index = cursor.getColumnIndex(col_name);
                        int colType = cursor.getType(index);
                        if (colType == Cursor.FIELD_TYPE_FLOAT) {
                            entry.addProperty(col_name, String.format(Locale.US, "%.3f", cursor.getDouble(index)));
                        } else {
                            entry.addProperty(col_name, cursor.getString(index));
                        }
                    }
                }
                res.add(entry);
            }
        }
        return res;
    }

    /**Get last entry from TABLE_TIMINGS*/
    public JsonObject getLastTimingLog() {
        // The highest id is looked up first and then selected. An empty table gives id 0 and no
        // row, so get(0) throws and the catch returns an empty JsonObject.
        String selectQuery = "SELECT * FROM " + TABLE_TIMINGS + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        int lastId = getLastIdFrom(TABLE_TIMINGS);
        try {
            try (Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lastId)})) {
                return processCursorOutput(cursor).get(0).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JsonObject();
        }
    }

    /**Get last entry from TABLE_EVENTS*/
    public JsonObject getLastEventLog() {
        // Same two-step lookup as getLastTimingLog. An empty events table ends in the catch below
        // and returns an empty object.
        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        int lastId = getLastIdFrom(TABLE_EVENTS);
        try {
            try (Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lastId)})) {
                return processCursorOutput(cursor).get(0).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new JsonObject();
        }
    }

    /**
     * CONFLICT_IGNORE only seeds zCounter with 0 when the key is absent, so calling this again
     * never resets a running counter. It must run before the counter is read.
     */
    public void addZreportToConfig(){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_KEY, "zCounter");
        values.put(KEY_VALUE, String.valueOf(0));
        db.insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Reads the stored counter, adds one and writes it back with REPLACE. For example, a stored 3
     * becomes 4, kept as text in the TEXT value column.
     */
    public void increseZreportCounter() {
        long newValue = getZreportCounter()+1;
        // Creating Content
        ContentValues values = new ContentValues();
        values.put(KEY_KEY, "zCounter");
        values.put(KEY_VALUE, newValue);
        // Inserting Row
        SQLiteDatabase db = this.getWritableDatabase();
        db.insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The result of moveToFirst is not checked. If no zCounter row exists, getString throws, and a
     * value that is not numeric makes parseLong throw NumberFormatException.
     */
    public long getZreportCounter() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_CONFIG + " WHERE " + KEY_KEY + " = ?";
        try (Cursor cursor = db.rawQuery(query, new String[]{"zCounter"})) {
            cursor.moveToFirst();
            return Long.parseLong(cursor.getString(1));
        }
    }

    /**Find last entry in given table*/
    private int getLastIdFrom(String tableName) {
        // MAX over an empty table is NULL, and getInt reads that as 0, so callers see 0 when there
        // are no rows.
        String query = "SELECT MAX(" + KEY_ID + ") FROM " + tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        }
    }

    /**Find first entry in given table*/
    private int getFirstIdFrom(String tableName) {
        // MIN is used by the log writers to find the oldest row to drop once the cap is reached.
        String query = "SELECT MIN(" + KEY_ID + ") FROM " + tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        }
    }

    /**
     * With idOnly set, only the id column is selected, and processCursorOutput keeps it because it
     * is the sole column. Otherwise each object leaves the id out. A null Boolean throws on
     * unboxing.
     */
    private JsonArray getAllFromTable(String tablename, Boolean idOnly) {
        String selectQuery = "SELECT " + ((idOnly) ? KEY_ID + " " : "* ") + "FROM " + tablename;
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(selectQuery, new String[] {})) {
            return processCursorOutput(cursor);
        }
    }

    /**
     * No matching row leaves the array empty, so get(0) throws IndexOutOfBoundsException. Unlike
     * the last-log getters, nothing here catches it.
     */
    private JsonObject getByID(String id, String tablename) {
        String selectQuery = "SELECT * FROM " + tablename + " WHERE " + KEY_ID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(selectQuery, new String[] {id})) {
            return processCursorOutput(cursor).get(0).getAsJsonObject();
        }
    }

    /**
     * Selects ids above maxId minus n, which assumes ids have no gaps near the top. For example,
     * maxId 100 and n 5 yield ids 96 through 100. Gaps give fewer rows, and an empty table yields
     * none.
     */
    private JsonArray getLastN(int n, String tablename) {
        int maxId = getLastIdFrom(tablename);
        String selectQuery = "SELECT * FROM " + tablename + " WHERE " + KEY_ID + " > ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(maxId-n)})) {
            return processCursorOutput(cursor);
        }
    }

    /**
     * The limit is bound as a string argument, which SQLite converts to a number. Rows with equal
     * times come in no fixed order.
     */
    public JsonArray getNLongestTimingLogs(int n) {
        String selectQuery = "SELECT * FROM " + TABLE_TIMINGS +
                " ORDER BY " + KEY_TIME + " DESC LIMIT ?";
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(n)})) {
            return processCursorOutput(cursor);
        }
    }

    /**
     * Delegates to getAllFromTable, so with idsOnly false the returned objects have no id field.
     */
    @Override
    public JsonArray getAllTimingLogs(Boolean idsOnly) {
        return getAllFromTable(TABLE_TIMINGS, idsOnly);
    }

    @Override
    public JsonArray getAllEventLogs(Boolean idsOnly) {
        return getAllFromTable(TABLE_EVENTS, idsOnly);
    }

    /**
     * Throws when no timing row has this id, because getByID does not handle a missing row.
     */
    @Override
    public JsonObject getTimingLog(String id) {
        return getByID(id, TABLE_TIMINGS);
    }

    @Override
    public JsonObject getEventLog(String id) {
        return getByID(id, TABLE_EVENTS);
    }

    /**
     * Returns up to n of the newest timing rows, counted back from the highest id.
     */
    @Override
    public JsonArray getLastNTimingLogs(int n) {
        return getLastN(n, TABLE_TIMINGS);
    }

    @Override
    public JsonArray getLastNEventsLogs(int n) {
        return getLastN(n, TABLE_EVENTS);
    }

    /**
     * Expects input with a "query" string and an "arguments" array of values bound as text. It
     * returns JSON text {"code":0,"data":[rows]} or, on any exception, {"code":1,"data":"exception
     * text"}, and records the input in Crashlytics. A missing "arguments" key yields null and ends
     * in that catch.
     */
    public String customExecute(JSONObject input) {
        JsonObject result = new JsonObject();
        JsonParser parser = new JsonParser();
        try {
            // The json-simple input is converted to Gson by printing it and parsing the text
            // again.
            JsonObject params = parser.parse(input.toJSONString()).getAsJsonObject();

            SQLiteDatabase db = this.getWritableDatabase();
            String query = params.get("query").getAsString();
            JsonArray arguments = params.getAsJsonArray("arguments");
            String[] args = new String[arguments.size()];
            for (int i = 0; i < arguments.size(); ++i) {
                args[i] = arguments.get(i).getAsString();
            }
            JsonArray data = new JsonArray();
            // Each row becomes an object keyed by column name. For example, id 3 with a NULL name
            // becomes {"id":3,"name":"null"}. REAL values are read with getFloat, so they keep
            // only float precision, and blobs become the text "blob".
            try (Cursor cursor = db.rawQuery(query, args)) {
                int columnCount = cursor.getColumnCount();
                String[] columns = new String[columnCount];
                for (int i = 0; i < columnCount; ++i) {
                    columns[i] = cursor.getColumnName(i);
                }
                while (cursor.moveToNext()) {
                    JsonObject entry = new JsonObject();
                    for (int i = 0; i < columnCount; ++i) {
                        String column = columns[i];
                        int index = cursor.getColumnIndex(column);
                        int type = cursor.getType(index);
                        switch (type) {
                            case Cursor.FIELD_TYPE_NULL:
                                entry.addProperty(column, "null");
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                entry.addProperty(column, cursor.getLong(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                entry.addProperty(column, cursor.getFloat(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                entry.addProperty(column, cursor.getString(index));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                entry.addProperty(column, "blob");
                                break;
                        }
                    }
                    data.add(entry);
                }
            }
            result.addProperty("code", 0);
            result.add("data", data);
        } catch (Exception e) {
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.setCustomKey("input", input.toJSONString());
            fc.recordException(e);
            result.addProperty("code", 1);
            result.addProperty("data", e.toString());
        }
        return result.toString();
    }

    /**
     * Returns every fiscal setting as key to value, reading column 0 as the key and column 1 as
     * the value. The key is a primary key, so no property is overwritten by a duplicate row.
     */
    public JsonObject getFiscal() {
        SQLiteDatabase db = this.getWritableDatabase();
        JsonObject data = new JsonObject();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FISCAL_PRINTER, null)) {
            while (cursor.moveToNext()) {
                data.addProperty(cursor.getString(0), cursor.getString(1));
            }
        }
        return data;
    }

}

/*
 * Supplies the concrete database behind MiniPosDatabase: its open helper creates the updateVersion
 * table and Room's master table on first open, records the database on each open and accepts any
 * schema. The DAO instance is made once, on first request.
 */
package ua.tallerex.dio.minipos.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** The Room database implementation (what Room's processor generates for MiniPosDatabase). */
public final class MiniPosDatabase_Impl extends MiniPosDatabase {
    /**
     * Written to the master table on creation and passed as both identity and legacy hash, which
     * Room checks when opening an existing database.
     */
    private static final String IDENTITY_HASH = "minipos-updateVersion-1";

    private volatile UpdateVersionDao _updateVersionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 matches the @Database version in MiniPosDatabase.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns mirror UpdateVersion's fields; the primitive long and int fields are NOT
                // NULL, and the strings other than configId may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `updateVersion` (`configId` TEXT NOT NULL, `version` TEXT, `remoteVersion` TEXT, `downloadUrl` TEXT, `downloadId` INTEGER NOT NULL, `downloadingStatus` INTEGER NOT NULL, PRIMARY KEY(`configId`))");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `updateVersion`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened database in the base class field before invalidation tracking
                // starts on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports the schema as valid without inspecting the table.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "updateVersion");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Deletes inside one transaction so the table is emptied all at once or not at all.
            beginTransaction();
            db.execSQL("DELETE FROM `updateVersion`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public UpdateVersionDao updateVersionDao() {
        // Double-checked creation gives one DAO per database instance.
        if (_updateVersionDao == null) {
            synchronized (this) {
                if (_updateVersionDao == null) _updateVersionDao = new UpdateVersionDao_Impl(this);
            }
        }
        return _updateVersionDao;
    }
}

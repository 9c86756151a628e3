/*
 * Gives the app one Room database for the update-version table, built lazily under double-checked
 * locking from the application context.
 */
package ua.tallerex.dio.minipos.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {UpdateVersion.class}, version = 1, exportSchema = false)
public abstract class MiniPosDatabase extends RoomDatabase {
    private static final String NAME = "minipos_db";
    // Volatile so a thread that sees it non-null also sees the fully built database.
    private static volatile MiniPosDatabase INSTANCE;

    public abstract UpdateVersionDao updateVersionDao();

    public static MiniPosDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (MiniPosDatabase.class) {
                // Version changes drop and recreate the tables, so stored update rows are lost
                // rather than migrated.
                if (INSTANCE == null) {
                    // UpdateConfigHelper also reads the table on the main thread.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MiniPosDatabase.class, NAME)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}

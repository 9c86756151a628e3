/*
 * Room data access for update rows: plain insert, update and delete by primary key, plus queries
 * that pick rows whose remote version differs from the installed one, filtered or counted by
 * download status.
 */
package ua.tallerex.dio.minipos.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** Implemented by UpdateVersionDao_Impl. */
@Dao
public interface UpdateVersionDao {
    @Insert
    long insert(UpdateVersion updateVersion);

    @Delete
    void delete(UpdateVersion updateVersion);

    @Update
    void update(UpdateVersion updateVersion);

    @Query("SELECT * from updateVersion WHERE configId = ?")
    UpdateVersion getUpdateVersion(String configId);

    /**
     * A row counts as having an update when both versions differ and remoteVersion is not empty;
     * in SQL a null in either version makes the comparison fail, so such rows never match.
     */
    @Query("SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' ")
    List<UpdateVersion> getDiffVersion();

    @Query("SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ")
    List<UpdateVersion> getFullDownloadsCompleted(int exceptDownloadStatusCompleted);

    @Query("SELECT * from updateVersion WHERE downloadingStatus =  ? ")
    List<UpdateVersion> getDownloadedForStatus(int downloadStatus);

    /**
     * Returns the pending row with the lowest downloadId, or null when none is left.
     */
    @Query("SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ORDER BY  downloadId ASC LIMIT 1 ")
    UpdateVersion getVersionForDownload(int exceptDownloadStatusCompleted);

    @Query("SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ")
    List<UpdateVersion> getVersionsForDownload(int exceptDownloadStatusCompleted);

    /**
     * Matches either by download id or by URL; if several rows match, Room returns the first.
     */
    @Query("SELECT * from updateVersion WHERE downloadId = ? OR downloadUrl = ? ")
    UpdateVersion getDownloadStatus(long id, String downloadUrl);

    @Query("SELECT * from updateVersion WHERE configId = ? and version <> remoteVersion and remoteVersion <> '' LIMIT 1 ")
    UpdateVersion getUpdateVersionForConfigId(String configId);

    /**
     * SQLite accepts == as equality.
     */
    @Query("SELECT COUNT(*) FROM updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus == ? ")
    Integer getTotalCountUpdates(int downloadStatus);

    @Query("SELECT * FROM updateVersion ")
    List<UpdateVersion> getAll();
}

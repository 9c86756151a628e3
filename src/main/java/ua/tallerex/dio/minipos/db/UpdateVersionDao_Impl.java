/*
 * Stores and reads rows of the `updateVersion` SQLite table as `UpdateVersion` objects,
 * implementing `UpdateVersionDao` on top of a Room database. The constructor builds three
 * statement adapters: insert, delete by `configId` and update by `configId`. The three write
 * methods each run their adapter inside a transaction of their own. Every read method acquires a
 * pooled query, binds its arguments, copies each cursor row into a new `UpdateVersion` through its
 * setters, and then closes the cursor and releases the query in `finally`. Most reads share the
 * filter "`version` differs from `remoteVersion` and `remoteVersion` is not empty", and some
 * narrow it further by `downloadingStatus`.
 */
package ua.tallerex.dio.minipos.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Warnings are suppressed because the adapter fields below are held as raw types, while the
 * anonymous classes assigned to them are typed on `UpdateVersion`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class UpdateVersionDao_Impl implements UpdateVersionDao {
  // Database that every statement and query in this class runs against; the three adapters are
  // bound to it in the constructor.
  private final RoomDatabase __db;

  // Prepares and binds the six-column INSERT; it is used only by `insert`.
  private final EntityInsertionAdapter __insertionAdapterOfUpdateVersion;

  // Binds only `configId` into a DELETE; used by `delete`, so the other fields of the passed
  // object have no effect on which row goes.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUpdateVersion;

  // Binds all six columns plus `configId` again for the WHERE clause; used by `update`.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUpdateVersion;

  // All three adapters are created once here and reuse their SQL for the life of this object, so
  // every later call only binds values.
  public UpdateVersionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the INSERT must match the bind positions 1 to 6 below; reordering one
    // without the other would write values into the wrong columns.
    this.__insertionAdapterOfUpdateVersion = new EntityInsertionAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means that a constraint conflict raises an exception instead of replacing the
        // existing row, which then unwinds the transaction in `insert`.
        return "INSERT OR ABORT INTO `updateVersion`(`configId`,`version`,`remoteVersion`,`downloadUrl`,`downloadId`,`downloadingStatus`) VALUES (?,?,?,?,?,?)";
      }

      // The four string fields bind SQL NULL when the getter returns null, since `bindString` is
      // not given a null value here; `downloadId` and `downloadingStatus` come from
      // primitive-typed getters and are always bound as integers.
      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        if (value.getRemoteVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteVersion());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadUrl());
        }
        // `downloadingStatus` is an int but SQLite statements bind integers as long, so the value
        // widens with no loss.
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getDownloadingStatus());
      }
    };
    // Deletes by key value only: two objects with the same `configId` but different versions
    // delete the same row.
    this.__deletionAdapterOfUpdateVersion = new EntityDeletionOrUpdateAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `updateVersion` WHERE `configId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        // A null `configId` binds NULL, and `configId = NULL` is never true in SQL, so that delete
        // removes nothing.
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
      }
    };
    // The WHERE clause uses the object's own `configId`, so this rewrites the row that already has
    // that id rather than moving a row to a new id.
    this.__updateAdapterOfUpdateVersion = new EntityDeletionOrUpdateAdapter<UpdateVersion>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so the whole update in `update` is rolled
        // back instead of partly applied.
        return "UPDATE OR ABORT `updateVersion` SET `configId` = ?,`version` = ?,`remoteVersion` = ?,`downloadUrl` = ?,`downloadId` = ?,`downloadingStatus` = ? WHERE `configId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateVersion value) {
        // Positions 1 to 6 fill the SET list in the same column order as the INSERT above.
        if (value.getConfigId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getConfigId());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        if (value.getRemoteVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteVersion());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadUrl());
        }
        stmt.bindLong(5, value.getDownloadId());
        stmt.bindLong(6, value.getDownloadingStatus());
        // Position 7 is the WHERE argument; it repeats `configId`, so position 1 sets the column
        // to the value it already has. With a null `configId`, no row matches and nothing changes.
        if (value.getConfigId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getConfigId());
        }
      }
    };
  }

  // Returns the rowid that SQLite assigned to the new row; a conflict throws out of this method
  // instead of returning a value.
  @Override
  public long insert(UpdateVersion updateVersion) {
    // The transaction wraps a single statement so that an exception leaves the database unchanged:
    // `endTransaction` without `setTransactionSuccessful` rolls back.
    __db.beginTransaction();
    try {
      // The id has to be read before the commit step, because it comes back from executing the
      // statement itself.
      long _result = __insertionAdapterOfUpdateVersion.insertAndReturnId(updateVersion);
      // Only reached when the insert did not throw; that is what marks the work for commit.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, committing or rolling back; skipping it would leave the
      // transaction open on this connection.
      __db.endTransaction();
    }
  }

  // Removes the row whose `configId` equals the object's `configId`; if no row matches, the call
  // completes without error.
  @Override
  public void delete(UpdateVersion updateVersion) {
    __db.beginTransaction();
    try {
      // The number of deleted rows that `handle` reports is discarded, so callers cannot tell
      // whether anything was removed.
      __deletionAdapterOfUpdateVersion.handle(updateVersion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the row matching `configId` with the object's current values, so a
  // field left unset on the object is written as null or 0, not kept.
  @Override
  public void update(UpdateVersion updateVersion) {
    __db.beginTransaction();
    try {
      // The affected-row count is discarded as well; an update that matched no row looks like one
      // that succeeded.
      __updateAdapterOfUpdateVersion.handle(updateVersion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up one row by exact `configId` and returns null when none exists.
  @Override
  public UpdateVersion getUpdateVersion(String configId) {
    // No version filter applies here, unlike `getUpdateVersionForConfigId`, so rows whose versions
    // already match are returned too.
    final String _sql = "SELECT * from updateVersion WHERE configId = ?";
    // The second argument is the number of `?` placeholders; it must match the SQL or binding
    // position 1 fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `configId = NULL` matches nothing, so a null argument always
    // yields a null result.
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, configId);
    }
    // The query runs at once on the calling thread, and the cursor must be closed in `finally`
    // below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read; a renamed column
      // makes this throw instead of returning wrong data.
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final UpdateVersion _result;
      // Only the first row is read; if more than one row shared a `configId`, the rest would be
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _result.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _result.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        // `downloadId` and `downloadingStatus` go into primitives, so a stored NULL cannot come
        // back as null for these two fields.
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result.setDownloadingStatus(_tmpDownloadingStatus);
      } else {
        // An empty cursor is the not-found case and gives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the statement to the pool happen even when mapping
      // throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose known remote version differs from the local one, whatever its download
  // status.
  @Override
  public List<UpdateVersion> getDiffVersion() {
    // Comparisons with NULL are never true in SQL, so a row with NULL in `version` or
    // `remoteVersion` is excluded. For example, `version` "1.0" with `remoteVersion` "1.1"
    // matches; "1.1" with "1.1", or an empty `remoteVersion`, does not.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      // Sizing the list from `getCount` makes the cursor count its rows first, so the list does
      // not need to grow while filling.
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      // `moveToNext` starts before the first row, so this loop visits each row once and returns an
      // empty list when nothing matches.
      while(_cursor.moveToNext()) {
        final UpdateVersion _item;
        _item = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _item.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item.setDownloadingStatus(_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same version filter as `getDiffVersion`, but it also drops rows whose `downloadingStatus`
  // equals the argument; its SQL and result are the same as those of `getVersionsForDownload`.
  @Override
  public List<UpdateVersion> getFullDownloadsCompleted(int exceptDownloadStatusCompleted) {
    // With an argument of 2, rows at status 0 or 1 that have a newer remote version are returned,
    // while those at 2 are left out.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long to bind against the integer status column.
    _statement.bindLong(_argIndex, exceptDownloadStatusCompleted);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpdateVersion _item;
        _item = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _item.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item.setDownloadingStatus(_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Unlike the other status queries, this one has no version filter: every row whose status equals
  // the argument is returned.
  @Override
  public List<UpdateVersion> getDownloadedForStatus(int downloadStatus) {
    // Rows with a NULL `downloadingStatus` never match, because `= NULL` is not true.
    final String _sql = "SELECT * from updateVersion WHERE downloadingStatus =  ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpdateVersion _item;
        _item = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _item.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item.setDownloadingStatus(_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Picks a single pending row, using the same filter as `getVersionsForDownload`, and returns
  // null when none qualifies.
  @Override
  public UpdateVersion getVersionForDownload(int exceptDownloadStatusCompleted) {
    // Ordering by `downloadId` makes the choice deterministic: if two qualifying rows have
    // `downloadId` 7 and 3, the row with 3 is returned.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ORDER BY  downloadId ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, exceptDownloadStatusCompleted);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final UpdateVersion _result;
      if(_cursor.moveToFirst()) {
        _result = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _result.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _result.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result.setDownloadingStatus(_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists every row that has a differing, non-empty remote version and a status different from the
  // argument, in whatever order SQLite returns them.
  @Override
  public List<UpdateVersion> getVersionsForDownload(int exceptDownloadStatusCompleted) {
    // This is the filter of `getVersionForDownload` without the ordering and limit, so that method
    // returns the member of this list with the lowest `downloadId`.
    final String _sql = "SELECT * from updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus <> ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, exceptDownloadStatusCompleted);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpdateVersion _item;
        _item = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _item.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item.setDownloadingStatus(_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds a row by either its download id or its URL, whichever matches first; null when neither
  // does.
  @Override
  public UpdateVersion getDownloadStatus(long id, String downloadUrl) {
    // OR means one matching condition is enough; with no ORDER BY, which row comes first among
    // several matches is not defined.
    final String _sql = "SELECT * from updateVersion WHERE downloadId = ? OR downloadUrl = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null URL binds NULL, which never equals anything, so the lookup then relies only on
    // `downloadId`.
    if (downloadUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadUrl);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final UpdateVersion _result;
      // Only the first matching row is mapped, so a row matched by id and a different row matched
      // by URL cannot both be returned.
      if(_cursor.moveToFirst()) {
        _result = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _result.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _result.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result.setDownloadingStatus(_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row for one `configId` only if it still has a different, non-empty remote version;
  // otherwise null.
  @Override
  public UpdateVersion getUpdateVersionForConfigId(String configId) {
    // LIMIT 1 combined with the single-row read below returns at most one object even if several
    // rows shared the id.
    final String _sql = "SELECT * from updateVersion WHERE configId = ? and version <> remoteVersion and remoteVersion <> '' LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, configId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      final UpdateVersion _result;
      if(_cursor.moveToFirst()) {
        _result = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _result.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _result.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _result.setDownloadingStatus(_tmpDownloadingStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows that have a differing, non-empty remote version and exactly the given status.
  @Override
  public Integer getTotalCountUpdates(int downloadStatus) {
    // `==` is accepted by SQLite as equality, so this matches the same rows as `=`.
    final String _sql = "SELECT COUNT(*) FROM updateVersion WHERE version <> remoteVersion and remoteVersion <> '' and downloadingStatus == ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // COUNT(*) yields exactly one row, so the result is a number even when nothing matches: 0
      // for no rows, 3 for three.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // Column 0 is the only column of the COUNT query; a NULL there maps to a null `Integer`
        // instead of 0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row of the table with no filter, as a list that is empty when the table is.
  @Override
  public List<UpdateVersion> getAll() {
    // With no ORDER BY, the order of the returned list is whatever SQLite produces and should not
    // be relied on.
    final String _sql = "SELECT * FROM updateVersion ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("downloadUrl");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
      final int _cursorIndexOfDownloadingStatus = _cursor.getColumnIndexOrThrow("downloadingStatus");
      // Rows are mapped the same way as in the other list queries: one new `UpdateVersion` per
      // cursor row, filled column by column.
      final List<UpdateVersion> _result = new ArrayList<UpdateVersion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpdateVersion _item;
        _item = new UpdateVersion();
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _item.setConfigId(_tmpConfigId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getString(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpDownloadingStatus;
        _tmpDownloadingStatus = _cursor.getInt(_cursorIndexOfDownloadingStatus);
        _item.setDownloadingStatus(_tmpDownloadingStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

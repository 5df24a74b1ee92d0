package com.renrolor.game.data.local.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renrolor.game.data.local.database.entity.FireworkCollectionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the firework_collection table. Writes run in a transaction on a coroutine, and
 * reads are offered either as one-shot suspend calls or as Flows that re-query whenever the table
 * changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FireworkCollectionDao_Impl implements FireworkCollectionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FireworkCollectionEntity> __insertionAdapterOfFireworkCollectionEntity;

  // Every insert goes through the single adapter built here, so all writes share one SQL
  // statement.
  public FireworkCollectionDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFireworkCollectionEntity = new EntityInsertionAdapter<FireworkCollectionEntity>(__db) {
      @Override
      protected String createQuery() {
        // A zero id becomes NULL through nullif, so SQLite assigns a new rowid. For example, an
        // entity with id 0 is stored under the next free rowid, while an entity with id 7 replaces
        // whatever row 7 held. OR REPLACE deletes any conflicting row before inserting, so a
        // caller never gets a constraint error here.
        return "INSERT OR REPLACE INTO `firework_collection` (`id`,`fireworkId`,`isUnlocked`,`totalLaunches`,`firstUnlockedAt`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final FireworkCollectionEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getFireworkId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFireworkId());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers treat any
        // non-zero value as true.
        final int _tmp = entity.isUnlocked() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getTotalLaunches());
        statement.bindLong(5, entity.getFirstUnlockedAt());
      }
    };
  }

  @Override
  public Object insertOrUpdate(final FireworkCollectionEntity firework,
      final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction executor. The explicit transaction
    // below also has to commit before the suspend call returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls the
        // write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFireworkCollectionEntity.insert(firework);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<FireworkCollectionEntity> fireworks,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list commits or rolls back as one unit. A failure on any element discards
        // every row from this call. An empty list commits nothing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFireworkCollectionEntity.insert(fireworks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<FireworkCollectionEntity>> getCollectionFlow() {
    final String _sql = "SELECT * FROM firework_collection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow is tied to firework_collection only, so changes to other tables do not re-emit.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"firework_collection"}, new Callable<List<FireworkCollectionEntity>>() {
      @Override
      public List<FireworkCollectionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * must still expose every entity column. A renamed or dropped column throws
          // here instead of returning partial entities.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFireworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "fireworkId");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfTotalLaunches = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLaunches");
          final int _cursorIndexOfFirstUnlockedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUnlockedAt");
          // The list is sized from the row count, and an empty table yields an empty list, never
          // null.
          final List<FireworkCollectionEntity> _result = new ArrayList<FireworkCollectionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FireworkCollectionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFireworkId;
            // A NULL fireworkId stays null rather than being read as a string.
            if (_cursor.isNull(_cursorIndexOfFireworkId)) {
              _tmpFireworkId = null;
            } else {
              _tmpFireworkId = _cursor.getString(_cursorIndexOfFireworkId);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final long _tmpTotalLaunches;
            _tmpTotalLaunches = _cursor.getLong(_cursorIndexOfTotalLaunches);
            final long _tmpFirstUnlockedAt;
            _tmpFirstUnlockedAt = _cursor.getLong(_cursorIndexOfFirstUnlockedAt);
            _item = new FireworkCollectionEntity(_tmpId,_tmpFireworkId,_tmpIsUnlocked,_tmpTotalLaunches,_tmpFirstUnlockedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // A Flow re-runs this query each time the table changes, so the statement must outlive any
      // single run. It is released only when the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getCollectionOneShot(
      final Continuation<? super List<FireworkCollectionEntity>> $completion) {
    final String _sql = "SELECT * FROM firework_collection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FireworkCollectionEntity>>() {
      @Override
      public List<FireworkCollectionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFireworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "fireworkId");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfTotalLaunches = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLaunches");
          final int _cursorIndexOfFirstUnlockedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUnlockedAt");
          final List<FireworkCollectionEntity> _result = new ArrayList<FireworkCollectionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FireworkCollectionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFireworkId;
            if (_cursor.isNull(_cursorIndexOfFireworkId)) {
              _tmpFireworkId = null;
            } else {
              _tmpFireworkId = _cursor.getString(_cursorIndexOfFireworkId);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final long _tmpTotalLaunches;
            _tmpTotalLaunches = _cursor.getLong(_cursorIndexOfTotalLaunches);
            final long _tmpFirstUnlockedAt;
            _tmpFirstUnlockedAt = _cursor.getLong(_cursorIndexOfFirstUnlockedAt);
            _item = new FireworkCollectionEntity(_tmpId,_tmpFireworkId,_tmpIsUnlocked,_tmpTotalLaunches,_tmpFirstUnlockedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query runs exactly once, so its statement is released right after the
          // cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits null while no row has this fireworkId, and emits again on any change to the table, even
  // when this row did not change.
  @Override
  public Flow<FireworkCollectionEntity> getFireworkFlow(final String fireworkId) {
    final String _sql = "SELECT * FROM firework_collection WHERE fireworkId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL, "fireworkId = NULL" never matches a row. A null argument therefore always yields no
    // row and a null result.
    if (fireworkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fireworkId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"firework_collection"}, new Callable<FireworkCollectionEntity>() {
      @Override
      public FireworkCollectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFireworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "fireworkId");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfTotalLaunches = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLaunches");
          final int _cursorIndexOfFirstUnlockedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUnlockedAt");
          final FireworkCollectionEntity _result;
          // LIMIT 1 means only the first row is read. An empty result leaves the cursor unmoved
          // and produces null rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFireworkId;
            if (_cursor.isNull(_cursorIndexOfFireworkId)) {
              _tmpFireworkId = null;
            } else {
              _tmpFireworkId = _cursor.getString(_cursorIndexOfFireworkId);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final long _tmpTotalLaunches;
            _tmpTotalLaunches = _cursor.getLong(_cursorIndexOfTotalLaunches);
            final long _tmpFirstUnlockedAt;
            _tmpFirstUnlockedAt = _cursor.getLong(_cursorIndexOfFirstUnlockedAt);
            _result = new FireworkCollectionEntity(_tmpId,_tmpFireworkId,_tmpIsUnlocked,_tmpTotalLaunches,_tmpFirstUnlockedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns null when no row has this fireworkId.
  @Override
  public Object getFireworkOneShot(final String fireworkId,
      final Continuation<? super FireworkCollectionEntity> $completion) {
    final String _sql = "SELECT * FROM firework_collection WHERE fireworkId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fireworkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fireworkId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FireworkCollectionEntity>() {
      @Override
      public FireworkCollectionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFireworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "fireworkId");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfTotalLaunches = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLaunches");
          final int _cursorIndexOfFirstUnlockedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "firstUnlockedAt");
          final FireworkCollectionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFireworkId;
            if (_cursor.isNull(_cursorIndexOfFireworkId)) {
              _tmpFireworkId = null;
            } else {
              _tmpFireworkId = _cursor.getString(_cursorIndexOfFireworkId);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final long _tmpTotalLaunches;
            _tmpTotalLaunches = _cursor.getLong(_cursorIndexOfTotalLaunches);
            final long _tmpFirstUnlockedAt;
            _tmpFirstUnlockedAt = _cursor.getLong(_cursorIndexOfFirstUnlockedAt);
            _result = new FireworkCollectionEntity(_tmpId,_tmpFireworkId,_tmpIsUnlocked,_tmpTotalLaunches,_tmpFirstUnlockedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, because every column maps to a long, a string or a 0/1 integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

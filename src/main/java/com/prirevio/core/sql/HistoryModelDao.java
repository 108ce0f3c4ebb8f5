/*
 * Maps HistoryModel entities to the HISTORY_MODEL table with greenDAO: seven columns, created and
 * dropped by the static helpers, written through bindValues and read back through
 * readKey/readEntity at a cursor offset. The deep-load methods build one SELECT that LEFT JOINs
 * MESSAGE_MODEL and USER_MODEL, then cut each joined row into three entities by column counts. The
 * DaoSession given to the two-argument constructor is shared state: attachEntity hands it to every
 * loaded entity, and the deep methods get the joined DAOs from it. The joined SELECT text is built
 * once and cached in selectDeep.
 */
package com.prirevio.core.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

public class HistoryModelDao extends AbstractDao<HistoryModel, Long> {
    public static final String TABLENAME = "HISTORY_MODEL";

    /**
     * Set only by the two-argument constructor; getSelectDeep and loadCurrentDeep dereference it,
     * so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Lazily built by getSelectDeep and reused for every deep query afterwards.
     */
    private String selectDeep;

    public HistoryModelDao(DaoConfig config) {
        super(config);
    }

    public HistoryModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement can run on every start without failing on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind indexes, which are
        // ordinal plus one.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: history_record_id
                "\"TARGET_ID\" INTEGER NOT NULL ," + // 1: targetId
                "\"MESSAGE_MODEL_ID\" INTEGER NOT NULL ," + // 2: messageModelId
                "\"USER_MODEL_ID\" INTEGER NOT NULL ," + // 3: userModelId
                "\"UN_READ_COUNT\" INTEGER NOT NULL ," + // 4: unReadCount
                "\"AT\" INTEGER NOT NULL ," + // 5: at
                "\"RESERVE\" TEXT);"); // 6: reserve
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryModel entity) {
        // Statements are reused across entities, and a null id or reserve skips its bind, so
        // clearing stops the previous entity's value from leaking into that column.
        stmt.clearBindings();

        Long history_record_id = entity.getHistory_record_id();
        // A null id stays unbound, so SQLite assigns a fresh rowid that updateKeyAfterInsert then
        // writes back.
        if (history_record_id != null) {
            stmt.bindLong(1, history_record_id);
        }
        // Index is ordinal plus one: targetId has ordinal 1, so it binds at 2.
        stmt.bindLong(2, entity.getTargetId());
        stmt.bindLong(3, entity.getMessageModelId());
        stmt.bindLong(4, entity.getUserModelId());
        stmt.bindLong(5, entity.getUnReadCount());
        stmt.bindLong(6, entity.getAt());
 
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(7, reserve);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryModel entity) {
        // Same binding as the DatabaseStatement overload; both must change together when a column
        // changes.
        stmt.clearBindings();

        Long history_record_id = entity.getHistory_record_id();
        if (history_record_id != null) {
            stmt.bindLong(1, history_record_id);
        }
        stmt.bindLong(2, entity.getTargetId());
        stmt.bindLong(3, entity.getMessageModelId());
        stmt.bindLong(4, entity.getUserModelId());
        stmt.bindLong(5, entity.getUnReadCount());
        stmt.bindLong(6, entity.getAt());
 
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(7, reserve);
        }
    }

    @Override
    protected final void attachEntity(HistoryModel entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its relation getters can resolve lazily after load.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when these columns sit after others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryModel readEntity(Cursor cursor, int offset) {
        HistoryModel entity = new HistoryModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // history_record_id
            cursor.getInt(offset + 1), // targetId
            cursor.getLong(offset + 2), // messageModelId
            cursor.getLong(offset + 3), // userModelId
            cursor.getInt(offset + 4), // unReadCount
            cursor.getInt(offset + 5), // at
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // reserve
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryModel entity, int offset) {
        // Overwrites an existing instance in place rather than allocating, keeping the same object
        // identity.
        entity.setHistory_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetId(cursor.getInt(offset + 1));
        entity.setMessageModelId(cursor.getLong(offset + 2));
        entity.setUserModelId(cursor.getLong(offset + 3));
        entity.setUnReadCount(cursor.getInt(offset + 4));
        entity.setAt(cursor.getInt(offset + 5));
        entity.setReserve(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HistoryModel entity, long rowId) {
        // The insert's rowId becomes the _id, so later update or delete calls on the same object
        // find its row.
        entity.setHistory_record_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryModel entity) {
        if(entity != null) {
            return entity.getHistory_record_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(HistoryModel entity) {
        // False means the entity has no _id yet, as before its first insert.
        return entity.getHistory_record_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    /** Properties of entity HistoryModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only _id is marked as primary key; every ordinal equals the column's position in the
         * CREATE TABLE.
         */
        public final static Property History_record_id = new Property(0, Long.class, "history_record_id", true, "_id");
        public final static Property TargetId = new Property(1, int.class, "targetId", false, "TARGET_ID");
        public final static Property MessageModelId = new Property(2, long.class, "messageModelId", false, "MESSAGE_MODEL_ID");
        public final static Property UserModelId = new Property(3, long.class, "userModelId", false, "USER_MODEL_ID");
        public final static Property UnReadCount = new Property(4, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property At = new Property(5, int.class, "at", false, "AT");
        public final static Property Reserve = new Property(6, String.class, "reserve", false, "RESERVE");
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns go in the order T, then T0, then T1; loadCurrentDeep relies on exactly this
            // order to compute its offsets.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMessageModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserModelDao().getAllColumns());
            builder.append(" FROM HISTORY_MODEL T");
            // LEFT JOIN keeps history rows that have no matching message or user; their joined
            // columns come back NULL.
            builder.append(" LEFT JOIN MESSAGE_MODEL T0 ON T.\"MESSAGE_MODEL_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN USER_MODEL T1 ON T.\"USER_MODEL_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected HistoryModel loadCurrentDeep(Cursor cursor, boolean lock) {
        // History columns start at 0, so with seven of them the message columns start at 7 and, if
        // the message DAO has M columns, the user columns start at 7 + M.
        HistoryModel entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        MessageModel messageModel = loadCurrentOther(daoSession.getMessageModelDao(), cursor, offset);
        // A null result is skipped, so the relation is not set from a missing joined row.
        if (messageModel != null) {
            entity.setMessageModel(messageModel);
        }
        offset += daoSession.getMessageModelDao().getAllColumns().length;

        UserModel userModel = loadCurrentOther(daoSession.getUserModelDao(), cursor, offset);
        if (userModel != null) {
            entity.setUserModel(userModel);
        }

        return entity;    
    }
    
    public HistoryModel loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? so the single key is bound as the only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws, such as when the count is 2.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because this single load does not hold the identity-scope lock
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new HistoryModel objects. */
    public List<HistoryModel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<HistoryModel> list = new ArrayList<HistoryModel>(count);
        
        // The identity scope is locked once for the whole loop, so each row is loaded with lock
        // false; finally unlocks it even if a row throws.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // Room is reserved for the cursor's full count before the rows are added.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<HistoryModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even when loading throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<HistoryModel> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space, so it must begin with WHERE (or be
        // empty) and name columns by the aliases T, T0 and T1, e.g. queryDeep("WHERE
        // T.\"TARGET_ID\"=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
     
}

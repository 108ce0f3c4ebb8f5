/*
 * Maps MessageModel objects to rows of the MESSAGE_MODEL table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity's
 * fifteen fields into a statement in column order, and readKey and the readEntity overloads turn a
 * cursor row back into fields starting at a given column offset. The deep-load methods run one
 * SELECT that left-joins the user, friend and group tables, then split each row by each DAO's
 * column count to fill the message and its three linked objects. The Properties ordinals, the
 * CREATE statement, the bind indexes and the cursor offsets must all stay in the same order.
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

/** 
 * DAO for table "MESSAGE_MODEL".
*/
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

    /**
     * The name is also written literally in createTable, dropTable and getSelectDeep, so renaming
     * the table means changing every one of them.
     */
    public static final String TABLENAME = "MESSAGE_MODEL";

    /**
     * Properties of entity MessageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position: bindValues binds it at ordinal+1 and the read
         * methods fetch it at offset+ordinal. Only this property is marked as the primary key, and
         * it maps to the "_id" column.
         */
        public final static Property Message_record_id = new Property(0, Long.class, "message_record_id", true, "_id");
        public final static Property Cmd = new Property(1, int.class, "cmd", false, "CMD");
        public final static Property ObjName = new Property(2, String.class, "objName", false, "OBJ_NAME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property SenderId = new Property(4, long.class, "senderId", false, "SENDER_ID");
        public final static Property ReceiverId = new Property(5, long.class, "receiverId", false, "RECEIVER_ID");
        public final static Property TimeStamp = new Property(6, int.class, "timeStamp", false, "TIME_STAMP");
        public final static Property MessageId = new Property(7, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property ExpireTime = new Property(9, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property UserModelId = new Property(10, long.class, "userModelId", false, "USER_MODEL_ID");
        public final static Property OrderNum = new Property(11, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property FriendModeId = new Property(12, long.class, "friendModeId", false, "FRIEND_MODE_ID");
        public final static Property GroupModelId = new Property(13, long.class, "groupModelId", false, "GROUP_MODEL_ID");
        public final static Property Reserve = new Property(14, String.class, "reserve", false, "RESERVE");
    }

    /**
     * Set only by the two-argument constructor. attachEntity passes it to every entity, and the
     * deep-load methods call its DAO getters, so those methods need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Join SELECT text, built on first use by getSelectDeep and reused after that.
     */
    private String selectDeep;

    public MessageModelDao(DaoConfig config) {
        super(config);
    }
    
    public MessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is AUTOINCREMENT, so SQLite assigns it when the key is bound as NULL. Text
        // columns may hold NULL, while every other numeric column is NOT NULL, which matches the
        // primitive getters that are bound without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: message_record_id
                "\"CMD\" INTEGER NOT NULL ," + // 1: cmd
                "\"OBJ_NAME\" TEXT," + // 2: objName
                "\"CONTENT\" TEXT," + // 3: content
                "\"SENDER_ID\" INTEGER NOT NULL ," + // 4: senderId
                "\"RECEIVER_ID\" INTEGER NOT NULL ," + // 5: receiverId
                "\"TIME_STAMP\" INTEGER NOT NULL ," + // 6: timeStamp
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 7: messageId
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"EXPIRE_TIME\" INTEGER NOT NULL ," + // 9: expireTime
                "\"USER_MODEL_ID\" INTEGER NOT NULL ," + // 10: userModelId
                "\"ORDER_NUM\" TEXT," + // 11: orderNum
                "\"FRIEND_MODE_ID\" INTEGER NOT NULL ," + // 12: friendModeId
                "\"GROUP_MODEL_ID\" INTEGER NOT NULL ," + // 13: groupModelId
                "\"RESERVE\" TEXT);"); // 14: reserve
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageModel entity) {
        // The statement is reused, and a null string or null key skips its bind. Clearing first
        // makes that slot NULL instead of leaving the previous entity's value in it.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 as NULL, so on insert the AUTOINCREMENT column takes the
        // next id.
        Long message_record_id = entity.getMessage_record_id();
        if (message_record_id != null) {
            stmt.bindLong(1, message_record_id);
        }
        stmt.bindLong(2, entity.getCmd());
 
        String objName = entity.getObjName();
        if (objName != null) {
            stmt.bindString(3, objName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        // Primitive fields are bound unconditionally because their columns are NOT NULL; int
        // fields such as timeStamp are widened to long.
        stmt.bindLong(5, entity.getSenderId());
        stmt.bindLong(6, entity.getReceiverId());
        stmt.bindLong(7, entity.getTimeStamp());
        stmt.bindLong(8, entity.getMessageId());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getExpireTime());
        stmt.bindLong(11, entity.getUserModelId());
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(12, orderNum);
        }
        stmt.bindLong(13, entity.getFriendModeId());
        stmt.bindLong(14, entity.getGroupModelId());
 
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(15, reserve);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageModel entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement. A
        // change to one overload must be made to the other as well.
        stmt.clearBindings();
 
        Long message_record_id = entity.getMessage_record_id();
        if (message_record_id != null) {
            stmt.bindLong(1, message_record_id);
        }
        stmt.bindLong(2, entity.getCmd());
 
        String objName = entity.getObjName();
        if (objName != null) {
            stmt.bindString(3, objName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getSenderId());
        stmt.bindLong(6, entity.getReceiverId());
        stmt.bindLong(7, entity.getTimeStamp());
        stmt.bindLong(8, entity.getMessageId());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getExpireTime());
        stmt.bindLong(11, entity.getUserModelId());
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(12, orderNum);
        }
        stmt.bindLong(13, entity.getFriendModeId());
        stmt.bindLong(14, entity.getGroupModelId());
 
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(15, reserve);
        }
    }

    @Override
    protected final void attachEntity(MessageModel entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session. The session is null when the DAO was built with the
        // one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0. isNull is checked first so that a NULL key becomes null instead
        // of whatever getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageModel readEntity(Cursor cursor, int offset) {
        // Reading at offset+ordinal lets the same code decode rows where the message columns do
        // not start at 0; getSelectDeep places them at 0. Only the key and the text columns are
        // null-checked, because the schema marks the other columns NOT NULL.
        MessageModel entity = new MessageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // message_record_id
            cursor.getInt(offset + 1), // cmd
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // objName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getLong(offset + 4), // senderId
            cursor.getLong(offset + 5), // receiverId
            cursor.getInt(offset + 6), // timeStamp
            cursor.getLong(offset + 7), // messageId
            cursor.getInt(offset + 8), // status
            cursor.getLong(offset + 9), // expireTime
            cursor.getLong(offset + 10), // userModelId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // orderNum
            cursor.getLong(offset + 12), // friendModeId
            cursor.getLong(offset + 13), // groupModelId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // reserve
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageModel entity, int offset) {
        // Overwrites every field of an existing object in place, using the same column order as
        // the constructing overload.
        entity.setMessage_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCmd(cursor.getInt(offset + 1));
        entity.setObjName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSenderId(cursor.getLong(offset + 4));
        entity.setReceiverId(cursor.getLong(offset + 5));
        entity.setTimeStamp(cursor.getInt(offset + 6));
        entity.setMessageId(cursor.getLong(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setExpireTime(cursor.getLong(offset + 9));
        entity.setUserModelId(cursor.getLong(offset + 10));
        entity.setOrderNum(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFriendModeId(cursor.getLong(offset + 12));
        entity.setGroupModelId(cursor.getLong(offset + 13));
        entity.setReserve(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MessageModel entity, long rowId) {
        // The rowid returned by the insert becomes the key, because SQLite makes an INTEGER
        // PRIMARY KEY column an alias for the rowid.
        entity.setMessage_record_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageModel entity) {
        // A null entity yields null instead of an exception, unlike hasKey, which dereferences its
        // argument.
        if(entity != null) {
            return entity.getMessage_record_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MessageModel entity) {
        // A null key marks the entity as not yet stored; greenDAO's save uses this to choose
        // between insert and update.
        return entity.getMessage_record_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds "SELECT <T cols>,<T0 cols>,<T1 cols>,<T2 cols> FROM MESSAGE_MODEL T LEFT JOIN ...".
     * The column order here sets the offsets that loadCurrentDeep reads from.
     */
    protected String getSelectDeep() {
        // Built once per DAO instance; later changes to the joined DAOs' column lists are not
        // picked up.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFriendModelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getGroupModelDao().getAllColumns());
            builder.append(" FROM MESSAGE_MODEL T");
            // LEFT JOIN keeps a message whose linked id matches no row; that table's columns then
            // come back as NULL.
            builder.append(" LEFT JOIN USER_MODEL T0 ON T.\"USER_MODEL_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN FRIEND_MODEL T1 ON T.\"FRIEND_MODE_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN GROUP_MODEL T2 ON T.\"GROUP_MODEL_ID\"=T2.\"_id\"");
            // The trailing space lets loadDeep append WHERE, and queryDeep append the caller's
            // clause, without a separator.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row: the message from column 0, then each linked object from where the
     * previous table's columns end. Example: with 15 message columns and N user columns, user
     * columns start at 15 and friend columns at 15+N.
     */
    protected MessageModel loadCurrentDeep(Cursor cursor, boolean lock) {
        // The lock flag tells loadCurrent whether to lock the identity scope for this read.
        // loadAllDeepFromCursor passes false because it already holds the lock around its whole
        // loop.
        MessageModel entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // loadCurrentOther gives null when the joined key is NULL, meaning the LEFT JOIN found no
        // match. The setter is then skipped, and the entity's link is left as it was.
        UserModel userModel = loadCurrentOther(daoSession.getUserModelDao(), cursor, offset);
        if (userModel != null) {
            entity.setUserModel(userModel);
        }
        // The offset advances even when the user was null, because the joined columns are in the
        // row either way.
        offset += daoSession.getUserModelDao().getAllColumns().length;

        FriendModel friendModel = loadCurrentOther(daoSession.getFriendModelDao(), cursor, offset);
        if (friendModel != null) {
            entity.setFriendModel(friendModel);
        }
        offset += daoSession.getFriendModelDao().getAllColumns().length;

        GroupModel groupModel = loadCurrentOther(daoSession.getGroupModelDao(), cursor, offset);
        if (groupModel != null) {
            entity.setGroupModel(groupModel);
        }

        return entity;    
    }
    
    /**
     * Returns null for a null key or when no row matches.
     */
    public MessageModel loadDeep(Long key) {
        // Throws unless the table has exactly one primary-key column, because the WHERE binds a
        // single value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? built from the primary-key columns; keyArray fills the placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as its decimal string, e.g. 42L binds "42". The INTEGER affinity of
        // the _id column makes the comparison numeric.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read runs outside any identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MessageModel objects. */
    public List<MessageModel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<MessageModel> list = new ArrayList<MessageModel>(count);
        
        // An empty cursor returns an empty list without touching the identity scope. The cursor
        // stays open here; loadDeepAllAndCloseCursor closes it.
        if (cursor.moveToFirst()) {
            // The scope is locked once for all rows and sized for count entries, which is why
            // loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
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
    
    /**
     * Takes ownership of the cursor and closes it even if reading throws.
     */
    protected List<MessageModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MessageModel> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the join SELECT, so it must start with its own
        // keyword and use the aliases T, T0, T1 and T2. selectionArg fills its ? marks, e.g.
        // queryDeep("WHERE T.SENDER_ID=?", "7").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}

/*
 * Maps FriendModel objects to rows of the FRIEND_MODEL SQLite table through greenDAO's
 * AbstractDao. The static createTable and dropTable manage the schema, bindValues copies an
 * entity's fields into an insert or update statement, and readKey and the two readEntity methods
 * rebuild entities from a cursor at a given offset. After an insert, updateKeyAfterInsert writes
 * the new row id back onto the entity, and attachEntity hands the entity this DAO's session. The
 * deep-load path builds one cached SELECT that LEFT JOINs USER_MODEL, reads the FriendModel
 * columns first and the UserModel columns after them, and sets the joined UserModel on the entity.
 * Deep loads work only on a DAO built with a DaoSession.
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
 * greenDAO access object for FriendModel rows, keyed by the nullable Long friend_record_id stored
 * in "_id". Column order in Properties, createTable, bindValues and readEntity follows the
 * FriendModel constructor and must stay identical, because binding and reading go by position.
 */
public class FriendModelDao extends AbstractDao<FriendModel, Long> {

    /**
     * The same name appears quoted in createTable and dropTable and in the FROM clause of
     * getSelectDeep, so all of them must change together.
     */
    public static final String TABLENAME = "FRIEND_MODEL";

    /**
     * Properties of entity FriendModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0..24 are cursor offsets, and ordinal + 1 is the bind index.
         */
        public final static Property Friend_record_id = new Property(0, Long.class, "friend_record_id", true, "_id");
        /**
         * Primitive int properties map to INTEGER NOT NULL columns and are always bound, so an
         * unset value is stored as 0 rather than NULL.
         */
        public final static Property Friend_id = new Property(1, int.class, "friend_id", false, "FRIEND_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Is_collect = new Property(5, int.class, "is_collect", false, "IS_COLLECT");
        public final static Property Is_back = new Property(6, int.class, "is_back", false, "IS_BACK");
        public final static Property Alias = new Property(7, String.class, "alias", false, "ALIAS");
        public final static Property Mail = new Property(8, String.class, "mail", false, "MAIL");
        /**
         * The column is named FROM, which is a SQL keyword. That is why createTable quotes every
         * column name, and hand-written WHERE text must quote it too, as in T."FROM".
         */
        public final static Property From = new Property(9, String.class, "from", false, "FROM");
        public final static Property Display_phone = new Property(10, String.class, "display_phone", false, "DISPLAY_PHONE");
        public final static Property Mobile = new Property(11, String.class, "mobile", false, "MOBILE");
        public final static Property Create_at = new Property(12, int.class, "create_at", false, "CREATE_AT");
        public final static Property Is_pass = new Property(13, int.class, "is_pass", false, "IS_PASS");
        public final static Property Is_friend = new Property(14, int.class, "is_friend", false, "IS_FRIEND");
        public final static Property Is_me = new Property(15, int.class, "is_me", false, "IS_ME");
        public final static Property User_id = new Property(16, int.class, "user_id", false, "USER_ID");
        public final static Property Display_id = new Property(17, String.class, "display_id", false, "DISPLAY_ID");
        /**
         * This property is typed long, unlike the int-valued id columns around it, and the cursor
         * read at offset + 18 uses getLong to match.
         */
        public final static Property Friend_chat_id = new Property(18, long.class, "friend_chat_id", false, "FRIEND_CHAT_ID");
        public final static Property Message_retention = new Property(19, int.class, "message_retention", false, "MESSAGE_RETENTION");
        public final static Property Message_disturb = new Property(20, int.class, "message_disturb", false, "MESSAGE_DISTURB");
        public final static Property Sex = new Property(21, int.class, "sex", false, "SEX");
        public final static Property Sign = new Property(22, String.class, "sign", false, "SIGN");
        /**
         * Foreign key to the USER_MODEL table's "_id". getSelectDeep joins on this column.
         */
        public final static Property UserModelId = new Property(23, long.class, "userModelId", false, "USER_MODEL_ID");
        /**
         * Reserve is the last column, at ordinal 24, so a FriendModel spans 25 cursor columns;
         * loadCurrentDeep depends on that count to find where the joined UserModel columns begin.
         */
        public final static Property Reserve = new Property(24, String.class, "reserve", false, "RESERVE");
    }

    /**
     * Only the two-argument constructor sets this field. attachEntity passes it to every entity,
     * and every deep-load method calls daoSession.getUserModelDao(), so those methods need a DAO
     * that was built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by getSelectDeep and kept for reuse.
     */
    private String selectDeep;

    /**
     * daoSession stays null with this constructor.
     */
    public FriendModelDao(DaoConfig config) {
        super(config);
    }

    public FriendModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The "_id" INTEGER PRIMARY KEY AUTOINCREMENT column lets SQLite assign the key when
        // bindValues leaves parameter 1 unbound. AUTOINCREMENT also keeps SQLite from reusing the
        // ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: friend_record_id
                "\"FRIEND_ID\" INTEGER NOT NULL ," + // 1: friend_id
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"REMARK\" TEXT," + // 4: remark
                "\"IS_COLLECT\" INTEGER NOT NULL ," + // 5: is_collect
                "\"IS_BACK\" INTEGER NOT NULL ," + // 6: is_back
                "\"ALIAS\" TEXT," + // 7: alias
                "\"MAIL\" TEXT," + // 8: mail
                "\"FROM\" TEXT," + // 9: from
                "\"DISPLAY_PHONE\" TEXT," + // 10: display_phone
                "\"MOBILE\" TEXT," + // 11: mobile
                "\"CREATE_AT\" INTEGER NOT NULL ," + // 12: create_at
                "\"IS_PASS\" INTEGER NOT NULL ," + // 13: is_pass
                "\"IS_FRIEND\" INTEGER NOT NULL ," + // 14: is_friend
                "\"IS_ME\" INTEGER NOT NULL ," + // 15: is_me
                "\"USER_ID\" INTEGER NOT NULL ," + // 16: user_id
                "\"DISPLAY_ID\" TEXT," + // 17: display_id
                "\"FRIEND_CHAT_ID\" INTEGER NOT NULL ," + // 18: friend_chat_id
                "\"MESSAGE_RETENTION\" INTEGER NOT NULL ," + // 19: message_retention
                "\"MESSAGE_DISTURB\" INTEGER NOT NULL ," + // 20: message_disturb
                "\"SEX\" INTEGER NOT NULL ," + // 21: sex
                "\"SIGN\" TEXT," + // 22: sign
                "\"USER_MODEL_ID\" INTEGER NOT NULL ," + // 23: userModelId
                "\"RESERVE\" TEXT);"); // 24: reserve
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendModel entity) {
        // Statements are reused between rows, so old bindings must be cleared first.
        stmt.clearBindings();

        // A null key leaves parameter 1 unbound, so NULL is bound. In an INTEGER PRIMARY KEY
        // column that makes SQLite choose the next row id on insert, and updateKeyAfterInsert then
        // copies that id back onto the entity.
        Long friend_record_id = entity.getFriend_record_id();
        if (friend_record_id != null) {
            stmt.bindLong(1, friend_record_id);
        }
        // Example: Friend_id has ordinal 1, so it is bound at index 2 and read back at offset + 1.
        stmt.bindLong(2, entity.getFriend_id());

        // A null string is skipped rather than bound, so its column receives NULL; the TEXT
        // columns have no NOT NULL constraint that would reject it.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getIs_collect());
        stmt.bindLong(7, entity.getIs_back());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(8, alias);
        }

        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(9, mail);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(10, from);
        }

        String display_phone = entity.getDisplay_phone();
        if (display_phone != null) {
            stmt.bindString(11, display_phone);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
        stmt.bindLong(13, entity.getCreate_at());
        stmt.bindLong(14, entity.getIs_pass());
        stmt.bindLong(15, entity.getIs_friend());
        stmt.bindLong(16, entity.getIs_me());
        stmt.bindLong(17, entity.getUser_id());

        String display_id = entity.getDisplay_id();
        if (display_id != null) {
            stmt.bindString(18, display_id);
        }
        stmt.bindLong(19, entity.getFriend_chat_id());
        stmt.bindLong(20, entity.getMessage_retention());
        stmt.bindLong(21, entity.getMessage_disturb());
        stmt.bindLong(22, entity.getSex());

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(23, sign);
        }
        // userModelId is a primitive long, so a FriendModel with no UserModel still stores a
        // number, 0 unless it was set. The LEFT JOIN in getSelectDeep then finds no user for that
        // friend unless a USER_MODEL row has that id.
        stmt.bindLong(24, entity.getUserModelId());

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(25, reserve);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendModel entity) {
        // Same binding as the DatabaseStatement overload, so keep the two in sync.
        stmt.clearBindings();

        Long friend_record_id = entity.getFriend_record_id();
        if (friend_record_id != null) {
            stmt.bindLong(1, friend_record_id);
        }
        stmt.bindLong(2, entity.getFriend_id());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getIs_collect());
        stmt.bindLong(7, entity.getIs_back());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(8, alias);
        }

        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(9, mail);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(10, from);
        }

        String display_phone = entity.getDisplay_phone();
        if (display_phone != null) {
            stmt.bindString(11, display_phone);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
        stmt.bindLong(13, entity.getCreate_at());
        stmt.bindLong(14, entity.getIs_pass());
        stmt.bindLong(15, entity.getIs_friend());
        stmt.bindLong(16, entity.getIs_me());
        stmt.bindLong(17, entity.getUser_id());

        String display_id = entity.getDisplay_id();
        if (display_id != null) {
            stmt.bindString(18, display_id);
        }
        stmt.bindLong(19, entity.getFriend_chat_id());
        stmt.bindLong(20, entity.getMessage_retention());
        stmt.bindLong(21, entity.getMessage_disturb());
        stmt.bindLong(22, entity.getSex());

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(23, sign);
        }
        stmt.bindLong(24, entity.getUserModelId());

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(25, reserve);
        }
    }

    @Override
    protected final void attachEntity(FriendModel entity) {
        super.attachEntity(entity);
        // Attaching the session lets the entity resolve its to-one UserModel later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0 and returns null for a NULL _id, which matches the nullable
        // Long key. Taking an offset lets the same reader work when the FriendModel columns do not
        // start the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FriendModel readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order.
        FriendModel entity = new FriendModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // friend_record_id
                cursor.getInt(offset + 1), // friend_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
                cursor.getInt(offset + 5), // is_collect
                cursor.getInt(offset + 6), // is_back
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // alias
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mail
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // from
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // display_phone
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mobile
                cursor.getInt(offset + 12), // create_at
                cursor.getInt(offset + 13), // is_pass
                cursor.getInt(offset + 14), // is_friend
                cursor.getInt(offset + 15), // is_me
                cursor.getInt(offset + 16), // user_id
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // display_id
                cursor.getLong(offset + 18), // friend_chat_id
                cursor.getInt(offset + 19), // message_retention
                cursor.getInt(offset + 20), // message_disturb
                cursor.getInt(offset + 21), // sex
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // sign
                cursor.getLong(offset + 23), // userModelId
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // reserve
        );
        // Nullable text columns become null through isNull, while NOT NULL numeric columns are
        // read directly with getInt or getLong.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendModel entity, int offset) {
        // Overwrites every field of an existing entity in place, including its key, from the same
        // offsets the constructing readEntity uses.
        entity.setFriend_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriend_id(cursor.getInt(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_collect(cursor.getInt(offset + 5));
        entity.setIs_back(cursor.getInt(offset + 6));
        entity.setAlias(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFrom(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDisplay_phone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMobile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreate_at(cursor.getInt(offset + 12));
        entity.setIs_pass(cursor.getInt(offset + 13));
        entity.setIs_friend(cursor.getInt(offset + 14));
        entity.setIs_me(cursor.getInt(offset + 15));
        entity.setUser_id(cursor.getInt(offset + 16));
        entity.setDisplay_id(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Index 18 is read with getLong to match the long friend_chat_id field; getInt would
        // truncate values above Integer.MAX_VALUE.
        entity.setFriend_chat_id(cursor.getLong(offset + 18));
        entity.setMessage_retention(cursor.getInt(offset + 19));
        entity.setMessage_disturb(cursor.getInt(offset + 20));
        entity.setSex(cursor.getInt(offset + 21));
        entity.setSign(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUserModelId(cursor.getLong(offset + 23));
        entity.setReserve(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    @Override
    protected final Long updateKeyAfterInsert(FriendModel entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Writing it into friend_record_id gives a
        // key to an entity that was inserted with null, so later updates and deletes can find its
        // row.
        entity.setFriend_record_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FriendModel entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getFriend_record_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FriendModel entity) {
        // A non-null friend_record_id counts as already having a row. Unlike getKey, this method
        // expects a non-null entity.
        return entity.getFriend_record_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Selects all FriendModel columns as T, then all UserModel columns as T0.
            StringBuilder builder = new StringBuilder("SELECT ");
            // T's columns come first, so cursor indexes 0 to 24 belong to FriendModel and the
            // UserModel columns follow from index 25, the offset that loadCurrentDeep computes.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserModelDao().getAllColumns());
            builder.append(" FROM FRIEND_MODEL T");
            // The LEFT JOIN keeps friends whose USER_MODEL_ID matches no user; for those rows
            // every T0 column is NULL.
            builder.append(" LEFT JOIN USER_MODEL T0 ON T.\"USER_MODEL_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a clause directly, as loadDeep does with
            // "WHERE " and queryDeep does with its where argument.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected FriendModel loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the FriendModel part starting at offset 0. The lock flag tells loadCurrent whether
        // to take the identity-scope lock itself; loadAllDeepFromCursor passes false because it
        // already holds that lock for the whole loop.
        FriendModel entity = loadCurrent(cursor, 0, lock);
        // Example: 25 FriendModel columns give an offset of 25, which is the index of the first T0
        // column.
        int offset = getAllColumns().length;

        // loadCurrentOther yields null when the joined key column is NULL, which means no
        // USER_MODEL row matched. In that case the entity's UserModel is left as it was.
        UserModel userModel = loadCurrentOther(daoSession.getUserModelDao(), cursor, offset);
         if(userModel != null) {
            entity.setUserModel(userModel);
        }

        return entity;
    }

    public FriendModel loadDeep(Long key) {
        // Throws unless FriendModel has exactly one primary-key column, because the WHERE clause
        // below binds a single key value.
        assertSinglePk();
        if (key == null) {
            // A null key cannot match any row, so no query runs.
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? for the key column, and the key is passed as a bound argument.
        // Example: key 42 gives ...WHERE T."_id"=? with the argument "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows returns null and more than one row throws with the row count. The finally
            // block closes the cursor on every path, including the throw.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because this single row is not read under an identity-scope lock
            // that is already held.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new FriendModel objects. */
    public List<FriendModel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized to the row count up front. For an empty cursor, moveToFirst returns
        // false, no locking happens and this empty list is returned.
        List<FriendModel> list = new ArrayList<FriendModel>(count);

        if (cursor.moveToFirst()) {
            // Locks the identity scope once for all rows and reserves room for count entries,
            // which is why each loadCurrentDeep call passes false for lock.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even when reading a row throws, so the scope is never left locked by
                // this loop.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<FriendModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the caller's cursor after reading, whether loading succeeds or throws;
            // loadAllDeepFromCursor on its own leaves the cursor open.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FriendModel> queryDeep(String where, String... selectionArg) {
        // where is appended exactly as given, after the deep SELECT's trailing space. It must
        // therefore carry its own keyword and name columns through the T and T0 aliases, for
        // example WHERE T."IS_FRIEND"=? with the argument "1"; selectionArg fills the ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}

/*
 * Maps GroupModel entities to rows of the GROUP_MODEL SQLite table on top of greenDAO's
 * AbstractDao, keyed by the nullable Long group_record_id stored in "_id". Column order is shared
 * by Properties, createTable, both bindValues overloads and both readEntity overloads: a field at
 * ordinal n is bound to parameter n+1 and read from cursor column offset+n. The two list fields
 * pass through converters owned by this DAO, becoming TEXT on write and lists on read. The
 * deep-loading methods build one cached SELECT that LEFT JOINs USER_MODEL on USER_MODEL_ID, read
 * the group columns first and the user columns right after them, and need the DaoSession that only
 * the two-argument constructor stores.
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

public class GroupModelDao extends AbstractDao<GroupModel, Long> {

    /**
     * Turns the List<Integer> of has_able_invite into the HAS_ABLE_INVITE TEXT value and back;
     * both bindValues overloads and both readEntity overloads use this one instance.
     */
    private final GroupModel.ListIntConverter has_able_inviteConverter = new GroupModel.ListIntConverter();

    /**
     * Same role for the list of GroupModel.One in AVATAR_LIST; it is called only for non-null
     * values, since null lists map to SQL NULL in both directions.
     */
    private final GroupModel.ListOneConverter avatar_listConverter = new GroupModel.ListOneConverter();

    public static final String TABLENAME = "GROUP_MODEL";

    /**
     * Properties of entity GroupModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal that the bind indexes (ordinal+1) and
         * cursor offsets (offset+ordinal) below depend on; only this property is flagged as
         * primary key.
         */
        public final static Property Group_record_id = new Property(0, Long.class, "group_record_id", true, "_id");
        public final static Property Group_name = new Property(1, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Last_active_at = new Property(2, int.class, "last_active_at", false, "LAST_ACTIVE_AT");
        /**
         * GID and USER_MODEL_ID hold long values, while the other numeric columns map to int
         * fields and are read back with getInt.
         */
        public final static Property Gid = new Property(3, long.class, "gid", false, "GID");
        public final static Property Create_user_id = new Property(4, int.class, "create_user_id", false, "CREATE_USER_ID");
        public final static Property Id = new Property(5, int.class, "id", false, "ID");
        public final static Property Chat_group_id = new Property(6, int.class, "chat_group_id", false, "CHAT_GROUP_ID");
        public final static Property User_id = new Property(7, int.class, "user_id", false, "USER_ID");
        public final static Property Create_at = new Property(8, int.class, "create_at", false, "CREATE_AT");
        public final static Property Alias = new Property(9, String.class, "alias", false, "ALIAS");
        public final static Property Message_disturb = new Property(10, int.class, "message_disturb", false, "MESSAGE_DISTURB");
        public final static Property Is_admin = new Property(11, int.class, "is_admin", false, "IS_ADMIN");
        public final static Property Is_invite = new Property(12, int.class, "is_invite", false, "IS_INVITE");
        public final static Property Has_able_invite = new Property(13, String.class, "has_able_invite", false, "HAS_ABLE_INVITE");
        public final static Property Is_communication = new Property(14, int.class, "is_communication", false, "IS_COMMUNICATION");
        public final static Property From = new Property(15, int.class, "from", false, "FROM");
        public final static Property Status = new Property(16, int.class, "status", false, "STATUS");
        public final static Property Signout_at = new Property(17, int.class, "signout_at", false, "SIGNOUT_AT");
        public final static Property Kickout_at = new Property(18, int.class, "kickout_at", false, "KICKOUT_AT");
        public final static Property Group_count = new Property(19, int.class, "group_count", false, "GROUP_COUNT");
        public final static Property Avatar_list = new Property(20, String.class, "avatar_list", false, "AVATAR_LIST");
        public final static Property Share_code = new Property(21, String.class, "share_code", false, "SHARE_CODE");
        /**
         * Join column for getSelectDeep, matched against the "_id" column of USER_MODEL.
         */
        public final static Property UserModelId = new Property(22, long.class, "userModelId", false, "USER_MODEL_ID");
        public final static Property Reserve = new Property(23, String.class, "reserve", false, "RESERVE");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity then hands entities a
     * null session, and the deep-query methods need it to reach the UserModel DAO.
     */
    private DaoSession daoSession;

    /**
     * The deep SELECT prefix, built on first use by getSelectDeep and reused for the life of this
     * DAO.
     */
    private String selectDeep;

    public GroupModelDao(DaoConfig config) {
        super(config);
    }

    public GroupModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "GROUP_MODEL";
        // with false, creating an existing table raises an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every name is double-quoted, which also lets the SQL keyword FROM serve as a column
        // name; reference-typed fields get nullable columns, and primitive fields get INTEGER NOT
        // NULL, matching the bind code that skips only nullable values.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: group_record_id
                "\"GROUP_NAME\" TEXT," + // 1: group_name
                "\"LAST_ACTIVE_AT\" INTEGER NOT NULL ," + // 2: last_active_at
                "\"GID\" INTEGER NOT NULL ," + // 3: gid
                "\"CREATE_USER_ID\" INTEGER NOT NULL ," + // 4: create_user_id
                "\"ID\" INTEGER NOT NULL ," + // 5: id
                "\"CHAT_GROUP_ID\" INTEGER NOT NULL ," + // 6: chat_group_id
                "\"USER_ID\" INTEGER NOT NULL ," + // 7: user_id
                "\"CREATE_AT\" INTEGER NOT NULL ," + // 8: create_at
                "\"ALIAS\" TEXT," + // 9: alias
                "\"MESSAGE_DISTURB\" INTEGER NOT NULL ," + // 10: message_disturb
                "\"IS_ADMIN\" INTEGER NOT NULL ," + // 11: is_admin
                "\"IS_INVITE\" INTEGER NOT NULL ," + // 12: is_invite
                "\"HAS_ABLE_INVITE\" TEXT," + // 13: has_able_invite
                "\"IS_COMMUNICATION\" INTEGER NOT NULL ," + // 14: is_communication
                "\"FROM\" INTEGER NOT NULL ," + // 15: from
                "\"STATUS\" INTEGER NOT NULL ," + // 16: status
                "\"SIGNOUT_AT\" INTEGER NOT NULL ," + // 17: signout_at
                "\"KICKOUT_AT\" INTEGER NOT NULL ," + // 18: kickout_at
                "\"GROUP_COUNT\" INTEGER NOT NULL ," + // 19: group_count
                "\"AVATAR_LIST\" TEXT," + // 20: avatar_list
                "\"SHARE_CODE\" TEXT," + // 21: share_code
                "\"USER_MODEL_ID\" INTEGER NOT NULL ," + // 22: userModelId
                "\"RESERVE\" TEXT);"); // 23: reserve
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the IF EXISTS variant is silent when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupModel entity) {
        // A reused statement keeps old bindings, so clearing first makes every skipped null field
        // bind as SQL NULL instead of a value left over from the previous entity.
        stmt.clearBindings();

        // A null key is left unbound, so SQLite assigns the next AUTOINCREMENT id and
        // updateKeyAfterInsert copies it back into the entity.
        Long group_record_id = entity.getGroup_record_id();
        if (group_record_id != null) {
            stmt.bindLong(1, group_record_id);
        }

        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(2, group_name);
        }
        // The int getters are widened to long for bindLong; these primitive fields are bound
        // unconditionally, which the NOT NULL columns require.
        stmt.bindLong(3, entity.getLast_active_at());
        stmt.bindLong(4, entity.getGid());
        stmt.bindLong(5, entity.getCreate_user_id());
        stmt.bindLong(6, entity.getId());
        stmt.bindLong(7, entity.getChat_group_id());
        stmt.bindLong(8, entity.getUser_id());
        stmt.bindLong(9, entity.getCreate_at());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(10, alias);
        }
        stmt.bindLong(11, entity.getMessage_disturb());
        stmt.bindLong(12, entity.getIs_admin());
        stmt.bindLong(13, entity.getIs_invite());

        // The list becomes the converter's string; readEntity turns that string back into a list
        // only when the column is not NULL.
        List<Integer> has_able_invite = entity.getHas_able_invite();
        if (has_able_invite != null) {
            stmt.bindString(14, has_able_inviteConverter.convertToDatabaseValue(has_able_invite));
        }
        stmt.bindLong(15, entity.getIs_communication());
        stmt.bindLong(16, entity.getFrom());
        stmt.bindLong(17, entity.getStatus());
        stmt.bindLong(18, entity.getSignout_at());
        stmt.bindLong(19, entity.getKickout_at());
        stmt.bindLong(20, entity.getGroup_count());

        List<GroupModel.One> avatar_list = entity.getAvatar_list();
        if (avatar_list != null) {
            stmt.bindString(21, avatar_listConverter.convertToDatabaseValue(avatar_list));
        }

        String share_code = entity.getShare_code();
        if (share_code != null) {
            stmt.bindString(22, share_code);
        }
        // USER_MODEL_ID is written on every insert, so a group row always carries some value in
        // the column that getSelectDeep joins on.
        stmt.bindLong(23, entity.getUserModelId());

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(24, reserve);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupModel entity) {
        stmt.clearBindings();

        Long group_record_id = entity.getGroup_record_id();
        if (group_record_id != null) {
            stmt.bindLong(1, group_record_id);
        }

        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(2, group_name);
        }
        stmt.bindLong(3, entity.getLast_active_at());
        stmt.bindLong(4, entity.getGid());
        stmt.bindLong(5, entity.getCreate_user_id());
        stmt.bindLong(6, entity.getId());
        stmt.bindLong(7, entity.getChat_group_id());
        stmt.bindLong(8, entity.getUser_id());
        stmt.bindLong(9, entity.getCreate_at());

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(10, alias);
        }
        stmt.bindLong(11, entity.getMessage_disturb());
        stmt.bindLong(12, entity.getIs_admin());
        stmt.bindLong(13, entity.getIs_invite());

        List<Integer> has_able_invite = entity.getHas_able_invite();
        if (has_able_invite != null) {
            stmt.bindString(14, has_able_inviteConverter.convertToDatabaseValue(has_able_invite));
        }
        stmt.bindLong(15, entity.getIs_communication());
        stmt.bindLong(16, entity.getFrom());
        stmt.bindLong(17, entity.getStatus());
        stmt.bindLong(18, entity.getSignout_at());
        stmt.bindLong(19, entity.getKickout_at());
        stmt.bindLong(20, entity.getGroup_count());

        List<GroupModel.One> avatar_list = entity.getAvatar_list();
        if (avatar_list != null) {
            stmt.bindString(21, avatar_listConverter.convertToDatabaseValue(avatar_list));
        }

        String share_code = entity.getShare_code();
        if (share_code != null) {
            stmt.bindString(22, share_code);
        }
        stmt.bindLong(23, entity.getUserModelId());

        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(24, reserve);
        }
    }

    @Override
    protected final void attachEntity(GroupModel entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it receives this DAO's session, which is what
        // its relation getters and active operations resolve through.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, 0 for plain queries and later
        // in joined ones; a NULL "_id" yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GroupModel readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity in Properties order: NULL TEXT columns become null, converted
        // columns are decoded only when present, and NOT NULL integer columns are read straight
        // into primitives.
        GroupModel entity = new GroupModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // group_record_id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_name
                cursor.getInt(offset + 2), // last_active_at
                cursor.getLong(offset + 3), // gid
                cursor.getInt(offset + 4), // create_user_id
                cursor.getInt(offset + 5), // id
                cursor.getInt(offset + 6), // chat_group_id
                cursor.getInt(offset + 7), // user_id
                cursor.getInt(offset + 8), // create_at
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // alias
                cursor.getInt(offset + 10), // message_disturb
                cursor.getInt(offset + 11), // is_admin
                cursor.getInt(offset + 12), // is_invite
                cursor.isNull(offset + 13) ? null : has_able_inviteConverter.convertToEntityProperty(cursor.getString(offset + 13)), // has_able_invite
                cursor.getInt(offset + 14), // is_communication
                cursor.getInt(offset + 15), // from
                cursor.getInt(offset + 16), // status
                cursor.getInt(offset + 17), // signout_at
                cursor.getInt(offset + 18), // kickout_at
                cursor.getInt(offset + 19), // group_count
                cursor.isNull(offset + 20) ? null : avatar_listConverter.convertToEntityProperty(cursor.getString(offset + 20)), // avatar_list
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // share_code
                cursor.getLong(offset + 22), // userModelId
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // reserve
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupModel entity, int offset) {
        // Overwrites every field of an existing instance, for example during refresh, using the
        // same offsets as the constructor path so both stay consistent.
        entity.setGroup_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLast_active_at(cursor.getInt(offset + 2));
        entity.setGid(cursor.getLong(offset + 3));
        entity.setCreate_user_id(cursor.getInt(offset + 4));
        entity.setId(cursor.getInt(offset + 5));
        entity.setChat_group_id(cursor.getInt(offset + 6));
        entity.setUser_id(cursor.getInt(offset + 7));
        entity.setCreate_at(cursor.getInt(offset + 8));
        entity.setAlias(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessage_disturb(cursor.getInt(offset + 10));
        entity.setIs_admin(cursor.getInt(offset + 11));
        entity.setIs_invite(cursor.getInt(offset + 12));
        entity.setHas_able_invite(cursor.isNull(offset + 13) ? null : has_able_inviteConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setIs_communication(cursor.getInt(offset + 14));
        entity.setFrom(cursor.getInt(offset + 15));
        entity.setStatus(cursor.getInt(offset + 16));
        entity.setSignout_at(cursor.getInt(offset + 17));
        entity.setKickout_at(cursor.getInt(offset + 18));
        entity.setGroup_count(cursor.getInt(offset + 19));
        entity.setAvatar_list(cursor.isNull(offset + 20) ? null : avatar_listConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setShare_code(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserModelId(cursor.getLong(offset + 22));
        entity.setReserve(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupModel entity, long rowId) {
        // The rowId SQLite returned becomes group_record_id, so later update, delete or refresh
        // calls address the same row.
        entity.setGroup_record_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupModel entity) {
        // A null entity yields a null key, whereas hasKey below dereferences its argument and
        // expects a non-null entity.
        if (entity != null) {
            return entity.getGroup_record_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupModel entity) {
        return entity.getGroup_record_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh for this entity type.
        return true;
    }

    protected String getSelectDeep() {
        // The result looks like SELECT T."_id",…,T0."_id",… FROM GROUP_MODEL T LEFT JOIN
        // USER_MODEL T0 ON T."USER_MODEL_ID"=T0."_id" with a trailing space, so callers can append
        // a WHERE clause directly; the LEFT JOIN keeps groups with no matching user row, leaving
        // their T0 columns NULL.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserModelDao().getAllColumns());
            builder.append(" FROM GROUP_MODEL T");
            builder.append(" LEFT JOIN USER_MODEL T0 ON T.\"USER_MODEL_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected GroupModel loadCurrentDeep(Cursor cursor, boolean lock) {
        // The group part starts at column 0; lock is passed through to loadCurrent so a single-row
        // load can take the identity-scope lock itself.
        GroupModel entity = loadCurrent(cursor, 0, lock);
        // The user columns start right after this table's 24 columns, so the offset here is 24.
        int offset = getAllColumns().length;

        // The null check matters because setUserModel on the entity is not called when no user
        // object comes back for the joined columns.
        UserModel userModel = loadCurrentOther(daoSession.getUserModelDao(), cursor, offset);
         if(userModel != null) {
            entity.setUserModel(userModel);
        }

        return entity;
    }

    public GroupModel loadDeep(Long key) {
        // Throws unless the table has exactly one primary-key column, since the WHERE below binds
        // a single value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=?, whose single placeholder is filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows returns null, more than one row throws, and exactly one row is turned into
            // an entity with its user attached.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GroupModel objects. */
    public List<GroupModel> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count, so an empty cursor returns an empty list.
        int count = cursor.getCount();
        List<GroupModel> list = new ArrayList<GroupModel>(count);
        
        if (cursor.moveToFirst()) {
            // The lock is taken once for the whole loop and room is reserved for count entries,
            // which is why each row is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                // do-while because moveToFirst has already positioned the cursor on the first row.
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
     * Takes ownership of the cursor and closes it, whereas loadAllDeepFromCursor leaves closing to
     * its caller.
     */
    protected List<GroupModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GroupModel> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the prefix's trailing space, so it must supply its own
        // keyword and the T or T0 aliases, for example WHERE T."GID"=?; selectionArg fills the ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}

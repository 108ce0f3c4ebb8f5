/*
 * Maps GroupMember objects to the GROUP_MEMBER SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues copies an entity's twelve fields into a
 * prepared statement by position, and readKey and the two readEntity methods copy them back from a
 * cursor at a given offset. Inserts start with a null member_record_id; updateKeyAfterInsert
 * writes the new row id back, and attachEntity gives the entity this DAO's session. Column
 * positions 0 to 11 tie together Properties, createTable, both bindValues overloads and both
 * readEntity methods.
 */
package com.prirevio.core.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * Table name used by createTable and dropTable; the quoted name in their SQL must stay the
     * same as this.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal passed to each Property is its column position. It must match the order of
         * columns in createTable, the bind indexes (ordinal + 1) and the cursor reads (offset +
         * ordinal).
         */
        public final static Property Member_record_id = new Property(0, Long.class, "member_record_id", true, "_id");
        public final static Property Friend_id = new Property(1, int.class, "friend_id", false, "FRIEND_ID");
        public final static Property Chat_id = new Property(2, long.class, "chat_id", false, "CHAT_ID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Is_me = new Property(6, int.class, "is_me", false, "IS_ME");
        public final static Property Is_admin = new Property(7, int.class, "is_admin", false, "IS_ADMIN");
        public final static Property Is_friend = new Property(8, int.class, "is_friend", false, "IS_FRIEND");
        public final static Property Is_collect = new Property(9, int.class, "is_collect", false, "IS_COLLECT");
        /**
         * GroupModelId points at GROUP_MODEL's "_id" and UserModelId at USER_MODEL's "_id"; a
         * member row belongs to one group of one logged-in user.
         */
        public final static Property GroupModelId = new Property(10, long.class, "groupModelId", false, "GROUP_MODEL_ID");
        public final static Property UserModelId = new Property(11, long.class, "userModelId", false, "USER_MODEL_ID");
    }

    /**
     * Only the two-argument constructor sets this field. attachEntity hands it to each entity, and
     * the entity derives its myDao from it.
     */
    private DaoSession daoSession;

    /**
     * daoSession stays null with this constructor, so attached entities get a null session and a
     * null myDao.
     */
    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The AUTOINCREMENT primary key receives the row id SQLite assigns when bindValues leaves
        // index 1 unbound. Every int and long field maps to an INTEGER NOT NULL column, and only
        // the three text fields may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: member_record_id
                "\"FRIEND_ID\" INTEGER NOT NULL ," + // 1: friend_id
                "\"CHAT_ID\" INTEGER NOT NULL ," + // 2: chat_id
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"ALIAS\" TEXT," + // 4: alias
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"IS_ME\" INTEGER NOT NULL ," + // 6: is_me
                "\"IS_ADMIN\" INTEGER NOT NULL ," + // 7: is_admin
                "\"IS_FRIEND\" INTEGER NOT NULL ," + // 8: is_friend
                "\"IS_COLLECT\" INTEGER NOT NULL ," + // 9: is_collect
                "\"GROUP_MODEL_ID\" INTEGER NOT NULL ," + // 10: groupModelId
                "\"USER_MODEL_ID\" INTEGER NOT NULL);"); // 11: userModelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // The statement is reused across entities, so clearing matters: a skipped null string
        // would otherwise keep the previous entity's value.
        stmt.clearBindings();

        // A null key binds nothing at index 1, so the insert stores NULL and SQLite assigns the
        // next id.
        Long member_record_id = entity.getMember_record_id();
        if (member_record_id != null) {
            stmt.bindLong(1, member_record_id);
        }
        // Example: Chat_id has ordinal 2, so it is bound at index 3 and read back at offset + 2.
        stmt.bindLong(2, entity.getFriend_id());
        stmt.bindLong(3, entity.getChat_id());

        // Null strings stay unbound and are stored as NULL, which the TEXT columns allow.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        stmt.bindLong(7, entity.getIs_me());
        stmt.bindLong(8, entity.getIs_admin());
        stmt.bindLong(9, entity.getIs_friend());
        stmt.bindLong(10, entity.getIs_collect());
        // Both links are bound as plain numbers, 0 when they were never set.
        stmt.bindLong(11, entity.getGroupModelId());
        stmt.bindLong(12, entity.getUserModelId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // Must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();

        Long member_record_id = entity.getMember_record_id();
        if (member_record_id != null) {
            stmt.bindLong(1, member_record_id);
        }
        stmt.bindLong(2, entity.getFriend_id());
        stmt.bindLong(3, entity.getChat_id());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        stmt.bindLong(7, entity.getIs_me());
        stmt.bindLong(8, entity.getIs_admin());
        stmt.bindLong(9, entity.getIs_friend());
        stmt.bindLong(10, entity.getIs_collect());
        stmt.bindLong(11, entity.getGroupModelId());
        stmt.bindLong(12, entity.getUserModelId());
    }

    @Override
    protected final void attachEntity(GroupMember entity) {
        super.attachEntity(entity);
        // Passing the session lets the entity set its myDao from daoSession.getGroupMemberDao().
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id so the result matches the nullable Long key field.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 to offset + 11 in constructor order. Nullable text goes through
        // isNull, while NOT NULL numbers are read directly, with getLong used for the long fields
        // chat_id, groupModelId and userModelId.
        GroupMember entity = new GroupMember( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // member_record_id
                cursor.getInt(offset + 1), // friend_id
                cursor.getLong(offset + 2), // chat_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alias
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
                cursor.getInt(offset + 6), // is_me
                cursor.getInt(offset + 7), // is_admin
                cursor.getInt(offset + 8), // is_friend
                cursor.getInt(offset + 9), // is_collect
                cursor.getLong(offset + 10), // groupModelId
                cursor.getLong(offset + 11) // userModelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Refreshes an existing object in place from the same offsets, overwriting its key as
        // well.
        entity.setMember_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriend_id(cursor.getInt(offset + 1));
        entity.setChat_id(cursor.getLong(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_me(cursor.getInt(offset + 6));
        entity.setIs_admin(cursor.getInt(offset + 7));
        entity.setIs_friend(cursor.getInt(offset + 8));
        entity.setIs_collect(cursor.getInt(offset + 9));
        entity.setGroupModelId(cursor.getLong(offset + 10));
        entity.setUserModelId(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // Stores SQLite's row id on the entity so that a member inserted with a null key can be
        // updated or deleted afterwards.
        entity.setMember_record_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMember entity) {
        // Returns null for a null entity as well as for a member that has not been inserted yet.
        if(entity != null) {
            return entity.getMember_record_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GroupMember entity) {
        // Unlike getKey, this method reads from entity directly, so it expects a non-null
        // argument.
        return entity.getMember_record_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps UserModel objects to and from rows of the USER_MODEL SQLite table for greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the bind indexes in both
 * bindValues overloads and the cursor offsets in both readEntity overloads all describe the same
 * 34 columns in the same order. A property at ordinal n is bound at parameter n+1 and read at
 * cursor column offset+n. The _id column is the key: readKey, getKey and hasKey read it, and
 * updateKeyAfterInsert copies the row id that SQLite assigns back into the entity. Adding, moving
 * or removing a column means changing all of these places together.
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
 * DAO for table "USER_MODEL".
*/
public class UserModelDao extends AbstractDao<UserModel, Long> {

    /**
     * Matches the quoted table name written directly into createTable and dropTable, so renaming
     * it in one place alone would make them refer to different tables.
     */
    public static final String TABLENAME = "USER_MODEL";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only primary key (fourth argument true), and its column is "_id", not a
         * name derived from the field; user_record_id is bound at parameter 1 and read at cursor
         * column offset+0.
         */
        public final static Property User_record_id = new Property(0, Long.class, "user_record_id", true, "_id");
        /**
         * Properties with primitive types (int, long, double) match NOT NULL columns in
         * createTable and are always bound and read without a null check; String and Long
         * properties may hold null.
         */
        public final static Property Id = new Property(1, int.class, "id", false, "ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Balance = new Property(5, double.class, "balance", false, "BALANCE");
        public final static Property Score = new Property(6, int.class, "score", false, "SCORE");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property First_password = new Property(8, int.class, "first_password", false, "FIRST_PASSWORD");
        public final static Property Sex = new Property(9, int.class, "sex", false, "SEX");
        public final static Property Sign = new Property(10, String.class, "sign", false, "SIGN");
        public final static Property Mail = new Property(11, String.class, "mail", false, "MAIL");
        public final static Property Check_add_me = new Property(12, int.class, "check_add_me", false, "CHECK_ADD_ME");
        public final static Property Display_id = new Property(13, String.class, "display_id", false, "DISPLAY_ID");
        public final static Property Message_notification = new Property(14, int.class, "message_notification", false, "MESSAGE_NOTIFICATION");
        public final static Property Message_notification_type = new Property(15, int.class, "message_notification_type", false, "MESSAGE_NOTIFICATION_TYPE");
        public final static Property Is_online = new Property(16, int.class, "is_online", false, "IS_ONLINE");
        public final static Property Is_pc_online = new Property(17, int.class, "is_pc_online", false, "IS_PC_ONLINE");
        public final static Property Is_pc_online_show = new Property(18, int.class, "is_pc_online_show", false, "IS_PC_ONLINE_SHOW");
        public final static Property Token = new Property(19, String.class, "token", false, "TOKEN");
        public final static Property User_id = new Property(20, int.class, "user_id", false, "USER_ID");
        public final static Property Createtime = new Property(21, int.class, "createtime", false, "CREATETIME");
        public final static Property Expiretime = new Property(22, int.class, "expiretime", false, "EXPIRETIME");
        public final static Property Channel = new Property(23, String.class, "channel", false, "CHANNEL");
        public final static Property Expires_in = new Property(24, int.class, "expires_in", false, "EXPIRES_IN");
        public final static Property Chat_token = new Property(25, String.class, "chat_token", false, "CHAT_TOKEN");
        /**
         * Chat_id and Sync_key are the only long-typed properties besides the key, so they are
         * bound and read as 64-bit values; every other integer column goes through getInt and
         * would be cut to 32 bits.
         */
        public final static Property Chat_id = new Property(26, long.class, "chat_id", false, "CHAT_ID");
        public final static Property Push_token = new Property(27, String.class, "push_token", false, "PUSH_TOKEN");
        public final static Property Realname = new Property(28, String.class, "realname", false, "REALNAME");
        public final static Property Id_no = new Property(29, String.class, "id_no", false, "ID_NO");
        public final static Property Ali_account = new Property(30, String.class, "ali_account", false, "ALI_ACCOUNT");
        public final static Property Last_refund = new Property(31, String.class, "last_refund", false, "LAST_REFUND");
        public final static Property Sync_key = new Property(32, long.class, "sync_key", false, "SYNC_KEY");
        /**
         * Reserve is the last of the 34 properties, matching bind parameter 34 and cursor column
         * offset+33.
         */
        public final static Property Reserve = new Property(33, String.class, "reserve", false, "RESERVE");
    }


    /**
     * Builds the DAO without a session; all table, column and key details come from the DaoConfig
     * passed to AbstractDao.
     */
    public UserModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the other constructor, but also hands the DaoSession to AbstractDao.
     */
    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space lets the prefix sit directly before the table name; when ifNotExists
        // is false and the table already exists, SQLite rejects the statement and execSQL fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order. Because _id is declared INTEGER PRIMARY KEY, it stands
        // for the SQLite rowid, and AUTOINCREMENT stops the ids of deleted rows from being handed
        // out again. Primitive-backed columns are NOT NULL, so a row that leaves one of them
        // unbound is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: user_record_id
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"MOBILE\" TEXT," + // 3: mobile
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"BALANCE\" REAL NOT NULL ," + // 5: balance
                "\"SCORE\" INTEGER NOT NULL ," + // 6: score
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"FIRST_PASSWORD\" INTEGER NOT NULL ," + // 8: first_password
                "\"SEX\" INTEGER NOT NULL ," + // 9: sex
                "\"SIGN\" TEXT," + // 10: sign
                "\"MAIL\" TEXT," + // 11: mail
                "\"CHECK_ADD_ME\" INTEGER NOT NULL ," + // 12: check_add_me
                "\"DISPLAY_ID\" TEXT," + // 13: display_id
                "\"MESSAGE_NOTIFICATION\" INTEGER NOT NULL ," + // 14: message_notification
                "\"MESSAGE_NOTIFICATION_TYPE\" INTEGER NOT NULL ," + // 15: message_notification_type
                "\"IS_ONLINE\" INTEGER NOT NULL ," + // 16: is_online
                "\"IS_PC_ONLINE\" INTEGER NOT NULL ," + // 17: is_pc_online
                "\"IS_PC_ONLINE_SHOW\" INTEGER NOT NULL ," + // 18: is_pc_online_show
                "\"TOKEN\" TEXT," + // 19: token
                "\"USER_ID\" INTEGER NOT NULL ," + // 20: user_id
                "\"CREATETIME\" INTEGER NOT NULL ," + // 21: createtime
                "\"EXPIRETIME\" INTEGER NOT NULL ," + // 22: expiretime
                "\"CHANNEL\" TEXT," + // 23: channel
                "\"EXPIRES_IN\" INTEGER NOT NULL ," + // 24: expires_in
                "\"CHAT_TOKEN\" TEXT," + // 25: chat_token
                "\"CHAT_ID\" INTEGER NOT NULL ," + // 26: chat_id
                "\"PUSH_TOKEN\" TEXT," + // 27: push_token
                "\"REALNAME\" TEXT," + // 28: realname
                "\"ID_NO\" TEXT," + // 29: id_no
                "\"ALI_ACCOUNT\" TEXT," + // 30: ali_account
                "\"LAST_REFUND\" TEXT," + // 31: last_refund
                "\"SYNC_KEY\" INTEGER NOT NULL ," + // 32: sync_key
                "\"RESERVE\" TEXT);"); // 33: reserve
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // The statement may be reused for many entities, and a null String below is skipped
        // instead of bound. Clearing first makes each skipped parameter NULL; without it, the
        // value from the previous entity would stay at that index and be written into this row.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 NULL, so SQLite assigns a fresh _id on insert; a non-null
        // key writes the row under that exact id.
        Long user_record_id = entity.getUser_record_id();
        if (user_record_id != null) {
            stmt.bindLong(1, user_record_id);
        }
        // Primitive getters have no null case, so the value is always bound; a default of 0 is
        // stored as 0, not NULL.
        stmt.bindLong(2, entity.getId());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        // Balance is the only double and is bound with bindDouble to the REAL column; every other
        // number goes through bindLong.
        stmt.bindDouble(6, entity.getBalance());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getFirst_password());
        stmt.bindLong(10, entity.getSex());
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(11, sign);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(12, mail);
        }
        stmt.bindLong(13, entity.getCheck_add_me());
 
        String display_id = entity.getDisplay_id();
        if (display_id != null) {
            stmt.bindString(14, display_id);
        }
        stmt.bindLong(15, entity.getMessage_notification());
        stmt.bindLong(16, entity.getMessage_notification_type());
        stmt.bindLong(17, entity.getIs_online());
        stmt.bindLong(18, entity.getIs_pc_online());
        stmt.bindLong(19, entity.getIs_pc_online_show());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(20, token);
        }
        // The int getters are widened to long for bindLong, so negative values keep their sign;
        // for example, -1 is stored as -1.
        stmt.bindLong(21, entity.getUser_id());
        stmt.bindLong(22, entity.getCreatetime());
        stmt.bindLong(23, entity.getExpiretime());
 
        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(24, channel);
        }
        stmt.bindLong(25, entity.getExpires_in());
 
        String chat_token = entity.getChat_token();
        if (chat_token != null) {
            stmt.bindString(26, chat_token);
        }
        stmt.bindLong(27, entity.getChat_id());
 
        String push_token = entity.getPush_token();
        if (push_token != null) {
            stmt.bindString(28, push_token);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(29, realname);
        }
 
        String id_no = entity.getId_no();
        if (id_no != null) {
            stmt.bindString(30, id_no);
        }
 
        String ali_account = entity.getAli_account();
        if (ali_account != null) {
            stmt.bindString(31, ali_account);
        }
 
        String last_refund = entity.getLast_refund();
        if (last_refund != null) {
            stmt.bindString(32, last_refund);
        }
        // Sync_key is already a long and goes in unchanged at parameter 33, one ahead of its
        // ordinal 32.
        stmt.bindLong(33, entity.getSync_key());
 
        // Reserve is the last parameter, 34; a statement prepared with fewer placeholders would
        // fail at this bind.
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(34, reserve);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, written for Android's SQLiteStatement; both
     * overloads must keep identical indexes, or the stored row will depend on which statement type
     * AbstractDao passes in.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserModel entity) {
        // Clears bindings for the same reason as the other overload: skipped nulls must not
        // inherit values left from an earlier entity.
        stmt.clearBindings();
 
        Long user_record_id = entity.getUser_record_id();
        if (user_record_id != null) {
            stmt.bindLong(1, user_record_id);
        }
        stmt.bindLong(2, entity.getId());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        stmt.bindDouble(6, entity.getBalance());
        stmt.bindLong(7, entity.getScore());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getFirst_password());
        stmt.bindLong(10, entity.getSex());
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(11, sign);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(12, mail);
        }
        stmt.bindLong(13, entity.getCheck_add_me());
 
        String display_id = entity.getDisplay_id();
        if (display_id != null) {
            stmt.bindString(14, display_id);
        }
        stmt.bindLong(15, entity.getMessage_notification());
        stmt.bindLong(16, entity.getMessage_notification_type());
        stmt.bindLong(17, entity.getIs_online());
        stmt.bindLong(18, entity.getIs_pc_online());
        stmt.bindLong(19, entity.getIs_pc_online_show());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(20, token);
        }
        stmt.bindLong(21, entity.getUser_id());
        stmt.bindLong(22, entity.getCreatetime());
        stmt.bindLong(23, entity.getExpiretime());
 
        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(24, channel);
        }
        stmt.bindLong(25, entity.getExpires_in());
 
        String chat_token = entity.getChat_token();
        if (chat_token != null) {
            stmt.bindString(26, chat_token);
        }
        stmt.bindLong(27, entity.getChat_id());
 
        String push_token = entity.getPush_token();
        if (push_token != null) {
            stmt.bindString(28, push_token);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(29, realname);
        }
 
        String id_no = entity.getId_no();
        if (id_no != null) {
            stmt.bindString(30, id_no);
        }
 
        String ali_account = entity.getAli_account();
        if (ali_account != null) {
            stmt.bindString(31, ali_account);
        }
 
        String last_refund = entity.getLast_refund();
        if (last_refund != null) {
            stmt.bindString(32, last_refund);
        }
        stmt.bindLong(33, entity.getSync_key());
 
        String reserve = entity.getReserve();
        if (reserve != null) {
            stmt.bindString(34, reserve);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset is the index where this entity's columns begin in the
        // cursor, so with offset 5 the key is column 5 and nickname is column 7. A NULL key comes
        // back as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must match UserModel's constructor
        // parameters. Nullable columns are checked with isNull so a NULL key stays null rather
        // than becoming 0. Primitive columns are read directly, which depends on the NOT NULL
        // constraints in createTable.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_record_id
            cursor.getInt(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.getDouble(offset + 5), // balance
            cursor.getInt(offset + 6), // score
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // first_password
            cursor.getInt(offset + 9), // sex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sign
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mail
            cursor.getInt(offset + 12), // check_add_me
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // display_id
            cursor.getInt(offset + 14), // message_notification
            cursor.getInt(offset + 15), // message_notification_type
            cursor.getInt(offset + 16), // is_online
            cursor.getInt(offset + 17), // is_pc_online
            cursor.getInt(offset + 18), // is_pc_online_show
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // token
            cursor.getInt(offset + 20), // user_id
            cursor.getInt(offset + 21), // createtime
            cursor.getInt(offset + 22), // expiretime
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // channel
            cursor.getInt(offset + 24), // expires_in
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // chat_token
            cursor.getLong(offset + 26), // chat_id
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // push_token
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // realname
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // id_no
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // ali_account
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // last_refund
            cursor.getLong(offset + 32), // sync_key
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // reserve
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Overwrites every field of an existing entity from the current cursor row, nulls
        // included, so no stale value survives a refresh. It must use the same offsets as the
        // constructor-based readEntity above.
        entity.setUser_record_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getInt(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBalance(cursor.getDouble(offset + 5));
        entity.setScore(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setFirst_password(cursor.getInt(offset + 8));
        entity.setSex(cursor.getInt(offset + 9));
        entity.setSign(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCheck_add_me(cursor.getInt(offset + 12));
        entity.setDisplay_id(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMessage_notification(cursor.getInt(offset + 14));
        entity.setMessage_notification_type(cursor.getInt(offset + 15));
        entity.setIs_online(cursor.getInt(offset + 16));
        entity.setIs_pc_online(cursor.getInt(offset + 17));
        entity.setIs_pc_online_show(cursor.getInt(offset + 18));
        entity.setToken(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUser_id(cursor.getInt(offset + 20));
        entity.setCreatetime(cursor.getInt(offset + 21));
        entity.setExpiretime(cursor.getInt(offset + 22));
        entity.setChannel(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setExpires_in(cursor.getInt(offset + 24));
        entity.setChat_token(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // getLong keeps chat_id's full 64-bit value; reading it with getInt like its neighbours
        // would cut it to 32 bits.
        entity.setChat_id(cursor.getLong(offset + 26));
        entity.setPush_token(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setRealname(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setId_no(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAli_account(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setLast_refund(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // Sync_key is read as a long at offset+32 for the same reason as chat_id.
        entity.setSync_key(cursor.getLong(offset + 32));
        entity.setReserve(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Because _id stands for the rowid, the rowId from the insert is the new key. For example,
        // an entity inserted with a null key that gets rowId 42 now returns 42 from
        // getUser_record_id() and from getKey.
        entity.setUser_record_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserModel entity) {
        // Accepts null and returns null both for a null entity and for one that has never been
        // inserted, because an unsaved entity's key is null.
        if(entity != null) {
            return entity.getUser_record_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserModel entity) {
        // Unlike getKey, this needs a non-null entity, since it calls the getter directly; a null
        // argument throws NullPointerException. The result is false only while the key is null.
        return entity.getUser_record_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that rows of this table may be changed through update
        // calls, in addition to insert and delete.
        return true;
    }
    
}

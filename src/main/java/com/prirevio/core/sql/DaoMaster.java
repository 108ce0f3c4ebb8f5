/*
 * Sets up the SQLite schema of six entity tables and hands out sessions over it. Tables are
 * created and dropped through each DAO's static methods in a fixed order. The constructor
 * registers the same six DAO classes, so their configs land in the inherited map that newSession
 * passes on. OpenHelper creates the tables when a database file is first made, and DevOpenHelper
 * handles an upgrade by dropping and recreating every table. newDevSession chains helper, writable
 * database, master and session in one call.
 */
package com.prirevio.core.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it sends an existing database
     * through onUpgrade on its next open, which with DevOpenHelper empties all tables.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FriendModelDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        GroupModelDao.createTable(db, ifNotExists);
        HistoryModelDao.createTable(db, ifNotExists);
        MessageModelDao.createTable(db, ifNotExists);
        UserModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FriendModelDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        GroupModelDao.dropTable(db, ifExists);
        HistoryModelDao.dropTable(db, ifExists);
        MessageModelDao.dropTable(db, ifExists);
        UserModelDao.dropTable(db, ifExists);
    }
    
    /**
     * Declared abstract, so callers open the database through a subclass such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only when the database file is new, so the tables are created without the
            // if-not-exists guard.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * On any upgrade all six tables are dropped, with absent ones ignored, and then rebuilt
         * through onCreate, so every stored row is lost.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so both constructors
        // share the registration below.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registered class gets a DaoConfig in daoConfigMap; DaoSession looks up these six by
        // class, so a DAO left out here would fail there.
        super(db, SCHEMA_VERSION);
        registerDaoClass(FriendModelDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(GroupModelDao.class);
        registerDaoClass(HistoryModelDao.class);
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(UserModelDao.class);
    }

    public DaoSession newSession() {
        // Uses session identity scope, so within the returned session, loading the same key twice
        // yields the same object instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Builds a new helper on each call and keeps only the session, and that helper drops all
     * tables on an upgrade.
     */
    public static DaoSession newDevSession(Context context, String name){
        OpenHelper helper = new DaoMaster.DevOpenHelper(context, name);
        Database db = helper.getWritableDb();
        DaoMaster master = new DaoMaster(db);
        return master.newSession();
    }
}

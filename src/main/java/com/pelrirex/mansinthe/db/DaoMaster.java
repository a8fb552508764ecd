/*
 * Entry point to the greenDAO schema. It fixes the schema version, creates or drops the five
 * tables it lists through their DAOs' static methods, and registers each DAO class so that
 * sessions can be built from the resulting configs. The OpenHelper subclasses hook table creation
 * into SQLiteOpenHelper's lifecycle.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, and raising it
     * runs onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        OfflineObjectDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        CounselorEventDao.createTable(db, ifNotExists);
        CounselorEventImgDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        OfflineObjectDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        ChatDao.dropTable(db, ifExists);
        CounselorEventDao.dropTable(db, ifExists);
        CounselorEventImgDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses; onCreate builds each table with
     * ifNotExists false, which suits a freshly created database.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping comes first because onCreate creates with ifNotExists false and would fail
            // on tables that still exist; any stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, and DaoSession looks every one
        // up by class and clones it, so a DAO missing here would make that lookup return null.
        registerDaoClass(CityDao.class);
        registerDaoClass(ScenicDao.class);
        registerDaoClass(OfflineObjectDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(CounselorEventDao.class);
        registerDaoClass(CounselorEventImgDao.class);
    }
    
    /**
     * Defaults to IdentityScopeType.Session, so each session caches loaded entities by key.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

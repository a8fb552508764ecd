/*
 * Maps CounselorEventImg objects to the counselor_event_img table, which stores a URL and a PID
 * string under an auto-incremented integer _id. SQLite assigns the key on insert, and
 * updateKeyAfterInsert copies it back into the entity. The same object can then be updated or
 * looked up by id.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CounselorEventImgDao extends AbstractDao<CounselorEventImg, Long> {

    public static final String TABLENAME = "counselor_event_img";

    public static class Properties {
        /**
         * The key column is named _id, the column name Android's CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Pid = new Property(2, String.class, "pid", false, "PID");
    }


    public CounselorEventImgDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void readEntity(Cursor cursor, CounselorEventImg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, unlike a plain INTEGER
        // PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "'counselor_event_img' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'URL' TEXT," + // 1: url
                "'PID' TEXT);"); // 2: pid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'counselor_event_img'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, CounselorEventImg entity) {
        stmt.clearBindings();
 
        // A null id is left unbound, so the auto-increment column gets a new id from SQLite; an id
        // that is already set is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(3, pid);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public CounselorEventImg readEntity(Cursor cursor, int offset) {
        CounselorEventImg entity = new CounselorEventImg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pid
        );
        return entity;
    }
    
    /**
     * Copies the new row id into the entity before returning it; for example, an insert that
     * SQLite assigns row 7 leaves entity.getId() equal to 7.
     */
    protected Long updateKeyAfterInsert(CounselorEventImg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(CounselorEventImg entity) {
        // Returns null both for a null entity and for one not yet inserted, whose id is still
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}

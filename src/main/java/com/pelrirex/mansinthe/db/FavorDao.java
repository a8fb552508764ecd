/*
 * Converts Favor objects to and from rows of the favor table, which is keyed by the text PID
 * column with a TIME column beside it. Reads and binds both use pid at position 0 and time at 1,
 * with statement parameters one higher.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class FavorDao extends AbstractDao<Favor, String> {

    public static final String TABLENAME = "favor";


    public static class Properties {
        public final static Property Pid = new Property(0, String.class, "pid", true, "PID");
        public final static Property Time = new Property(1, String.class, "time", false, "TIME");
    }


    protected FavorDao() {
        super(null, null);
    }

    /**
     * Overwrites both fields of an existing entity, setting either to null when its column is
     * NULL.
     */
    @Override
    protected void readEntity(Cursor cursor, Favor entity, int offset) {
        entity.setPid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * clearBindings comes first because null fields are skipped, and a reused statement would
     * otherwise keep the last entity's values.
     */
    protected void bindValues(SQLiteStatement stmt, Favor entity) {
        stmt.clearBindings();
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(1, pid);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Favor readEntity(Cursor cursor, int offset) {
        Favor entity = new Favor( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // time
        );
        return entity;
    }
    
    /**
     * The key is the entity's own pid, so the SQLite row id is not used and the entity is left as
     * it is.
     */
    protected String updateKeyAfterInsert(Favor entity, long rowId) {
        return entity.getPid();
    }
    
    public String getKey(Favor entity) {
        if(entity != null) {
            return entity.getPid();
        } else {
            return null;
        }
    }

}

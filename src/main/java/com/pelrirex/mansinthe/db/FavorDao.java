package com.pelrirex.mansinthe.db;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Not registered in DaoMaster or DaoSession, and its only constructor passes null config and
 * session.
 */
public class FavorDao extends a_2 {

    public static final String TABLENAME = "favor";


    public static class Properties {
        /**
         * pid is the string primary key, so a second favor with the same pid takes the same key.
         */
        public final static g Pid = new g(0, String.class, "pid", true, "PID");
        public final static g Time = new g(1, String.class, "time", false, "TIME");
    }


    protected FavorDao() {
        super(null, null);
    }

    @Override
    public Object a(Object entity) {
        return getKey((Favor) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((Favor) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Favor) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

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
     * The key is the pid the caller supplied, and the SQLite rowId is ignored.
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

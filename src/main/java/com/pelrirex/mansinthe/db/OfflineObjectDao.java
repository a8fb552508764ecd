package com.pelrirex.mansinthe.db;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for "offline_object", whose integer _id is the SQLite row id and can be left null so the
 * database assigns it.
 */
public class OfflineObjectDao extends a_2 {

    public static final String TABLENAME = "offline_object";

    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g Oj_name = new g(1, String.class, "oj_name", false, "OJ_NAME");
        public final static g Oj_value = new g(2, byte[].class, "oj_value", false, "OJ_VALUE");
        public final static g Oj_create_time = new g(3, Long.class, "oj_create_time", false, "OJ_CREATE_TIME");
        public final static g Oj_tag = new g(4, String.class, "oj_tag", false, "OJ_TAG");
    }


    public OfflineObjectDao(a.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    // Untyped entry points of the base DAO, delegating to the typed methods below
    @Override
    public Object a(Object o) {
        return getKey((OfflineObject) o);
    }

    @Override
    protected Object a(Object o, long l) {
        return updateKeyAfterInsert((OfflineObject) o, l);
    }

    @Override
    protected void a(SQLiteStatement statement, Object o) {
        bindValues(statement, (OfflineObject) o);
    }

    @Override
    public Object c(Cursor cursor, int i) {
        return readKey(cursor, i);
    }

    @Override
    public Object d(Cursor cursor, int i) {
        return readEntity(cursor, i);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is an alias for the row id, which is why an unbound id
        // gets a fresh value on insert.
        db.execSQL("CREATE TABLE " + constraint + "'offline_object' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OJ_NAME' TEXT," + // 1: name
                "'OJ_VALUE' BLOB," + // 2: value
                "'OJ_CREATE_TIME' INTEGER," + // 3: createTime
                "'OJ_TAG' TEXT);"); // 4: tag
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'offline_object'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, OfflineObject entity) {
        // Null fields are skipped rather than bound to NULL, so clearing old bindings keeps values
        // from a previous entity from leaking into this row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Binding an existing id makes an insert target that exact row id instead of a new
            // one.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        byte[] value = entity.getValue();
        if (value != null) {
            stmt.bindBlob(3, value);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public OfflineObject readEntity(Cursor cursor, int offset) {
        OfflineObject entity = new OfflineObject( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // value
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // tag
        );
        return entity;
    }

    /**
     * Writes the database-assigned row id back into the entity, so after an insert getId() matches
     * the stored row.
     */
    protected Long updateKeyAfterInsert(OfflineObject entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(OfflineObject entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}

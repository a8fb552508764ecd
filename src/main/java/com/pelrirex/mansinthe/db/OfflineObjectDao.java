/*
 * Maps OfflineObject instances to rows of an SQLite table through greenDAO's AbstractDao, using
 * the id as a Long key stored in the _id column. Writes go through bindValues and reads through
 * the two readEntity variants and readKey, and all of them use one fixed column order: id, name,
 * value, create time, tag. After an insert, updateKeyAfterInsert copies the new row id onto the
 * entity, so getKey can then return it for later updates and deletes.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class OfflineObjectDao extends AbstractDao<OfflineObject, Long> {

    public static final String TABLENAME = "offline_object";

    /**
     * Ordinals 0 to 4 are the cursor offsets read in readEntity and are one less than the bind
     * positions in bindValues. The last argument is the SQL column name, and only Id is marked as
     * primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oj_name = new Property(1, String.class, "oj_name", false, "OJ_NAME");
        public final static Property Oj_value = new Property(2, byte[].class, "oj_value", false, "OJ_VALUE");
        public final static Property Oj_create_time = new Property(3, Long.class, "oj_create_time", false, "OJ_CREATE_TIME");
        public final static Property Oj_tag = new Property(4, String.class, "oj_tag", false, "OJ_TAG");
    }


    public OfflineObjectDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void readEntity(Cursor cursor, OfflineObject entity, int offset) {
        // Refills an existing entity; offset is the index of the _id column within the cursor row,
        // so the five columns can sit anywhere in a wider result. Each SQL NULL becomes a Java
        // null, not 0 or an empty value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order must match the Properties ordinals and the offsets used by readEntity
        // and bindValues.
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
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'offline_object'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, OfflineObject entity) {
        // A null field is never bound, so clearing first leaves that parameter NULL instead of
        // keeping a value bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // Bind positions are 1-based. A null id leaves _id unbound, so SQLite picks a new row id
        // for the INTEGER PRIMARY KEY.
        if (id != null) {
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

    /**
     * The key is the first of the five columns, so it is read at offset + 0.
     */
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
     * Because _id is an INTEGER PRIMARY KEY, rowId equals the key. For example, inserting an
     * entity with a null id that lands as row 7 leaves the entity with id 7.
     */
    protected Long updateKeyAfterInsert(OfflineObject entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for an entity that has not been inserted yet.
     */
    public Long getKey(OfflineObject entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}

/*
 * Maps CounselorEvent objects to the counselor_event table, whose ten TEXT columns are keyed by a
 * caller-supplied ID string. createTable and dropTable issue the DDL that DaoMaster runs for the
 * whole schema, while the cursor and statement methods convert between a row and an entity one
 * column at a time. Both directions follow the Properties ordinals 0 to 9, so the table
 * definition, the reads and the binds must keep that one order.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CounselorEventDao extends AbstractDao<CounselorEvent, String> {

    public static final String TABLENAME = "counselor_event";

    public static class Properties {
        /**
         * Id is the only property flagged as primary key, and the key type is String, so
         * greenDAO's identity scope and load-by-key look entities up by this text.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property CUid = new Property(3, String.class, "cUid", false, "C_UID");
        public final static Property TypeIcon = new Property(4, String.class, "typeIcon", false, "TYPE_ICON");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property ExtTitle = new Property(8, String.class, "extTitle", false, "EXT_TITLE");
        public final static Property ExtLink = new Property(9, String.class, "extLink", false, "EXT_LINK");
    }


    public CounselorEventDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Refreshes an existing entity in place by overwriting all ten fields, so a NULL column resets
     * the matching field to null rather than keeping its old value.
     */
    @Override
    protected void readEntity(Cursor cursor, CounselorEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtLink(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'counselor_event'
        // and does nothing when the table exists; with false SQLite raises an error if the table
        // is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'counselor_event' (" + //
                "'ID' TEXT PRIMARY KEY ASC NOT NULL ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'UID' TEXT," + // 2: uid
                "'C_UID' TEXT," + // 3: cUid
                "'TYPE_ICON' TEXT," + // 4: typeIcon
                "'TIME' TEXT," + // 5: time
                "'TITLE' TEXT," + // 6: title
                "'CONTENT' TEXT," + // 7: content
                "'EXT_TITLE' TEXT," + // 8: extTitle
                "'EXT_LINK' TEXT);"); // 9: extLink
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Likewise, ifExists false makes the drop fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'counselor_event'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, CounselorEvent entity) {
        // Bindings are cleared first because each null field is skipped; a reused statement would
        // otherwise carry the last entity's value into that parameter.
        stmt.clearBindings();
 
        String id = entity.getId();
        // The parameter index is the property ordinal plus one: extLink, for example, has ordinal
        // 9 and binds at 10. A null id leaves parameter 1 NULL, which the ID column's NOT NULL
        // constraint rejects on insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String cUid = entity.getCUid();
        if (cUid != null) {
            stmt.bindString(4, cUid);
        }
 
        String typeIcon = entity.getTypeIcon();
        if (typeIcon != null) {
            stmt.bindString(5, typeIcon);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String extTitle = entity.getExtTitle();
        if (extTitle != null) {
            stmt.bindString(9, extTitle);
        }
 
        String extLink = entity.getExtLink();
        if (extLink != null) {
            stmt.bindString(10, extLink);
        }
    }

    /**
     * Returns the ID text at the row's offset, or null when that column is NULL, without building
     * an entity.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public CounselorEvent readEntity(Cursor cursor, int offset) {
        CounselorEvent entity = new CounselorEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cUid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeIcon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extTitle
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // extLink
        );
        return entity;
    }
    
    /**
     * The key is the entity's own ID text, so the SQLite row id from the insert is ignored and the
     * entity is left unchanged.
     */
    protected String updateKeyAfterInsert(CounselorEvent entity, long rowId) {
        return entity.getId();
    }
    
    /**
     * A null entity yields a null key instead of throwing.
     */
    public String getKey(CounselorEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}

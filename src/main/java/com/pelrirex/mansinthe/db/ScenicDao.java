/*
 * Maps Scenic entities to an SQLite table through greenDAO without a primary key, so the key type
 * is Void and every key method yields null. Rows can be read into new Scenic objects and bound for
 * inserts in the column order title, small picture, zone id, hits. Refreshing an entity in place
 * is rejected.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class ScenicDao extends AbstractDao<Scenic, Void> {

    public static final String TABLENAME = "jingdian";

    /**
     * Ordinals match the cursor offsets read in readEntity, and none is marked as primary key.
     */
    public static class Properties {
        public final static Property Title = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Smallpic = new Property(1, String.class, "smallpic", false, "SMALLPIC");
        public final static Property Zone_id = new Property(2, String.class, "zone_id", false, "ZONE_ID");
        public final static Property Hits = new Property(3, Integer.class, "hits", false, "HITS");
    }


    public ScenicDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void readEntity(Cursor cursor, Scenic entity, int offset) {
        // The jingdian table has no key, so greenDAO never refreshes an entity in place.
        throw new UnsupportedOperationException("jingdian has no key");
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    protected void bindValues(SQLiteStatement stmt, Scenic entity) {
        // Cleared first so that a null field leaves its parameter NULL instead of keeping an
        // earlier bound value. Positions 1 to 4 are the Properties ordinals plus one.
        stmt.clearBindings();

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }

        String smallpic = entity.getSmallpic();
        if (smallpic != null) {
            stmt.bindString(2, smallpic);
        }

        String zone_id = entity.getZone_id();
        if (zone_id != null) {
            stmt.bindString(3, zone_id);
        }

        Integer hits = entity.getHits();
        if (hits != null) {
            // The Integer is widened to long, which is the only integer width SQLiteStatement
            // binds.
            stmt.bindLong(4, hits);
        }
    }

    /**
     * Always null, because there is no key column to read.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Each SQL NULL column becomes null in the constructor; hits is read with getInt and boxed to
     * an Integer.
     */
    public Scenic readEntity(Cursor cursor, int offset) {
        Scenic entity = new Scenic( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // smallpic
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // zone_id
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // hits
        );
        return entity;
    }

    /**
     * Without a key, the row id SQLite reports for the insert is discarded and the entity is left
     * unchanged.
     */
    protected Void updateKeyAfterInsert(Scenic entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    public Void getKey(Scenic entity) {
        return null;
    }

}

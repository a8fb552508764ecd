/*
 * Maps City objects to rows of the keyless zone table through greenDAO, with Void as the key type,
 * so every key method returns null. Reading builds a fresh City from five consecutive cursor
 * columns starting at the given offset. Binding writes the same five fields to statement
 * parameters 1 to 5, in the order the Properties ordinals declare.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class CityDao extends AbstractDao<City, Void> {

    public static final String TABLENAME = "zone";

    /**
     * Each ordinal equals the cursor offset readEntity uses and is one less than the parameter
     * index bindValues uses, so reordering a property means changing all three together.
     */
    public static class Properties {
        public final static Property Zone_id = new Property(0, String.class, "zone_id", false, "ZONE_ID");
        public final static Property Cn = new Property(1, String.class, "cn", false, "CN");
        public final static Property Affiliation = new Property(2, String.class, "affiliation", false, "AFFILIATION");
        public final static Property Letter = new Property(3, String.class, "letter", false, "LETTER");
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "RANK");
    }


    public CityDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void readEntity(Cursor cursor, City entity, int offset) {
        // The zone table has no key, so greenDAO never refreshes an entity in place.
        throw new UnsupportedOperationException("zone has no key");
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * clearBindings runs first because a null field is skipped rather than bound; without it a
     * reused statement would keep the previous City's value in that slot instead of NULL.
     */
    protected void bindValues(SQLiteStatement stmt, City entity) {
        stmt.clearBindings();
 
        String zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindString(1, zoneId);
        }
 
        String cn = entity.getCn();
        if (cn != null) {
            stmt.bindString(2, cn);
        }
 
        String affiliation = entity.getAffiliation();
        if (affiliation != null) {
            stmt.bindString(3, affiliation);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(4, letter);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(5, rank);
        }
    }

	// 如果updateKeyAfterInsert返回null，则readKey也返回null
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * With offset 0 this reads columns 0 to 4; a query that places the zone columns after five
     * others passes offset 5 and reads columns 5 to 9.
     */
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // zoneId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // affiliation
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // letter
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }
    
    protected Void updateKeyAfterInsert(City entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    public Void getKey(City entity) {
        return null;
    }


}

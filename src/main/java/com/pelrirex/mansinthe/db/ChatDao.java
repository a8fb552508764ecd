/*
 * Maps Chat objects to rows of the chat table for greenDAO. Properties fixes each column's
 * position. That position is the cursor offset in readEntity and, plus one, the parameter index in
 * bindValues, so all three must list columns in the same order as createTable. Inserts leave
 * NUMBER unbound for SQLite to fill, and updateKeyAfterInsert copies the new rowid back into the
 * entity so that getKey treats it as stored from then on.
 */
package com.pelrirex.mansinthe.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for the "chat" table. The key is the local sequence NUMBER that SQLite assigns; the server id
 * is an ordinary column, which OfflineDataStore matches with its own SQL. Column order follows the
 * Chat constructor.
 */
public class ChatDao extends AbstractDao<Chat, Long> {

    public static final String TABLENAME = "chat";

    public static class Properties {
        /**
         * Number is the only primary-key property. It maps to an int field even though the DAO's
         * key type is Long.
         */
        public final static Property Number = new Property(0, int.class, "number", true, "NUMBER");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Tuid = new Property(2, String.class, "tuid", false, "TUID");
        public final static Property Cuid = new Property(3, String.class, "cuid", false, "CUID");
        public final static Property Ct = new Property(4, String.class, "ct", false, "CT");
        public final static Property Fr = new Property(5, String.class, "fr", false, "FR");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property St = new Property(7, String.class, "st", false, "ST");
        public final static Property St_local = new Property(8, String.class, "st_local", false, "ST_LOCAL");
        public final static Property Mty = new Property(9, String.class, "mty", false, "MTY");
        public final static Property Mtyt = new Property(10, String.class, "mtyt", false, "MTYT");
        public final static Property Link = new Property(11, String.class, "link", false, "LINK");
        public final static Property Linkt = new Property(12, String.class, "linkt", false, "LINKT");
        public final static Property Mt = new Property(13, String.class, "mt", false, "MT");
        public final static Property Img = new Property(14, String.class, "img", false, "IMG");
        public final static Property Id_local = new Property(15, String.class, "id_local", false, "ID_LOCAL");
    }

    public ChatDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // AUTOINCREMENT makes SQLite hand out numbers above any number ever used, so a deleted
        // chat's number is not reused. All other columns are nullable text.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'chat' (" + "'NUMBER' INTEGER PRIMARY KEY AUTOINCREMENT ," + "'ID' TEXT," + "'TUID' TEXT," + "'CUID' TEXT," + "'CT' TEXT," + "'FR' TEXT," + "'TIME' TEXT," + "'ST' TEXT," + "'ST_LOCAL' TEXT," + "'MTY' TEXT," + "'MTYT' TEXT," + "'LINK' TEXT," + "'LINKT' TEXT," + "'MT' TEXT," + "'IMG' TEXT," + "'ID_LOCAL' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, IF EXISTS is added, so dropping a table that does not exist does
        // not fail.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'chat'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // Clearing first means that any parameter not bound below is NULL, rather than a value
        // left over from an earlier binding.
        stmt.clearBindings();
        // Number 0 means the chat has no row yet; left unbound, SQLite assigns the next number.
        if (entity.getNumber() != 0) {
            stmt.bindLong(1, entity.getNumber());
        }
        // The order matches Properties 1 to 15. values[0], the id, binds to parameter 2 and
        // values[14], id_local, binds to parameter 16, because parameter 1 is NUMBER.
        String[] values = {entity.getId(), entity.getTuid(), entity.getCuid(), entity.getCt(), entity.getFr(), entity.getTime(), entity.getSt(), entity.getSt_local(), entity.getMty(), entity.getMtyt(), entity.getLink(), entity.getLinkt(), entity.getMt(), entity.getImg(), entity.getId_local()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is null only for a row whose NUMBER is NULL. The offset lets the chat columns
        // start at any position in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Chat readEntity(Cursor cursor, int offset) {
        Chat entity = new Chat();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Chat entity, int offset) {
        // A NULL NUMBER reads as 0, which is the same value getKey treats as having no key.
        entity.setNumber(cursor.isNull(offset + 0) ? 0 : cursor.getInt(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSt_local(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMty(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMtyt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLink(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLinkt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImg(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setId_local(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Writing the rowid back is what lets a later update or delete of the same object find its
        // row.
        entity.setNumber((int) rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Chat entity) {
        // A null entity or a number of 0 gives a null key. This is the same state in which
        // bindValues lets SQLite assign the number.
        return entity != null && entity.getNumber() != 0 ? Long.valueOf(entity.getNumber()) : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

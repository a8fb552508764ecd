/*
 * Opens the "offline_db" database through greenDAO's DevOpenHelper and, on first run, fills it
 * from the bundled "offline.db" asset. The constructor tries to open the file read-only. If that
 * fails, it opens the database once so the file exists, closes it, and overwrites it with the
 * asset bytes. Any failure there becomes an Error.
 */
package com.pelrirex.mansinthe.utils.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelrirex.mansinthe.db.DaoMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OfflineDbHelper extends DaoMaster.DevOpenHelper {

    private File databaseFile;
    private Context context;

    // Logging is disabled.
    private void logMessage(String message) {
    }

    public OfflineDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
        // The path is fixed to "offline_db" whatever name is passed in; it matches the name
        // getDaoMaster uses.
        databaseFile = context.getDatabasePath("offline_db");
        if (!databaseExists()) {
            try {
                // Opening once creates the database directory and file before FileOutputStream
                // writes over them.
                super.getReadableDatabase().close();
                copyDatabaseFromAssets();
            } catch (Exception e) {
                logMessage("error :" + e);
                throw new Error("create db error");
            }
        }
        logMessage("DatabaseOpenHelper");
    }

    private SQLiteDatabase copyDatabaseFromAssets() throws IOException {
        InputStream input = context.getAssets().open("offline.db");
        OutputStream output = new FileOutputStream(databaseFile);
        copyStream(input, output);
        return super.getWritableDatabase();
    }

    /**
     * True only if the file opens as an SQLite database in read-only mode; a failure is printed
     * and counts as missing.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (db != null) {
            db.close();
        }

        return db != null;
    }

    /**
     * Copies 4 KB at a time, closes both streams, and returns the number of bytes copied.
     */
    private static int copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead;
        int totalCopied = 0;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
            totalCopied += bytesRead;
        }
        in.close();
        out.close();

        return totalCopied;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}

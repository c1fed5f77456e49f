/*
 * Finds and opens the app's SQLite files through the SQLite Android bindings, whose native library
 * is loaded in the static block before any use. The files live under getFilesDir()/databases, not
 * the platform's database folder.
 */
package com.melvarix.apps.fuoricasello.classes;

import android.content.Context;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class SQLiteDbWrapper extends SQLiteOpenHelper {
    static {
        System.loadLibrary("sqliteX");
    }
    public static final String DATABASE_NAME = Costanti.K_DATABASE_FILE_NAME;
    private static final int DATABASE_VERSION = 2;

    Context ctx;
    private SQLiteDatabase database;
    private SQLiteDatabase oldDatabase;

    public File getDatabaseFile() {
        // The folder is created on every call so that a copy into the returned path can succeed.
        // Nothing checks that the file itself exists.
        File dir = ctx.getFilesDir();
        File subDir = new File(dir, "databases");
        subDir.mkdirs();
        File dbFile = new File(subDir, DATABASE_NAME);
        return dbFile;

    }
    public File getOldDatabaseFile() {
        File dir = ctx.getFilesDir();
        File subDir = new File(dir, "databases");
        subDir.mkdirs();
        File dbFile = new File(subDir, Costanti.K_DATABASE_FILE_NAME_OLD);
        return dbFile;
    }

    public SQLiteDbWrapper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = ctx;
    }
    public SQLiteDatabase getDatabase(){
        // Opens the file by path and caches one handle per wrapper, so the helper's onCreate and
        // onUpgrade never run for these handles. Each new wrapper opens its own handle, which the
        // caller closes.
        if (database == null){
            this.database = SQLiteDatabase.openDatabase(this.getDatabaseFile().toString(), null, 0);
        }
        return this.database;
    }
    public SQLiteDatabase getOldDatabase(){
        if (oldDatabase == null){
            this.oldDatabase = SQLiteDatabase.openDatabase(this.getOldDatabaseFile().toString(), null, 0);
        }
        return this.oldDatabase;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

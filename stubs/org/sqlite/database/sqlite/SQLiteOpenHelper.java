/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteOpenHelper of the SQLite Android bindings
 * (sqliteX): only the constructor and the two callbacks that SQLiteDbWrapper overrides; the
 * project opens its database through SQLiteDatabase.openDatabase.
 */
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

/*
 * Abstract hooks: one creates the tables on a new database, and the other migrates them when the
 * schema version moves from oldVersion to newVersion.
 */
package lesson;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the app database's tables for app.DatabaseHelper.
 */
public abstract class DatabaseHandler {

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

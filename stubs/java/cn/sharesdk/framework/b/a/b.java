// Stands in for ShareSDK: the SQLite database behind the message log (e).
package cn.sharesdk.framework.b.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class b extends SQLiteOpenHelper {
    private static b instance;
    private final Context context;

    private b(Context context) {
        super(context, "share_message.db", null, 1);
        this.context = context;
    }

    /** One helper per application (a new application, as in each test, gets a new one). */
    public static synchronized b a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new b(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message(_id INTEGER PRIMARY KEY AUTOINCREMENT, post_time INTEGER, message_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a row; returns its id, or -1. */
    public long a(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /** Deletes the matching rows; returns how many. */
    public long a(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    /** Returns the table's row count. */
    public long a(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    public Cursor a(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}

/*
 * A singleton SQLite helper that passes schema creation and upgrades to the ApiConfig's database
 * handler, plus a reflective object mapper. columnFields picks the mapped fields and column names
 * them. saveOrUpdate turns field values into ContentValues and tries an update before an insert.
 * query builds one object per cursor row through the no-argument constructor, and read converts
 * each column back according to the field's type. getInstance reads AppContext's context and
 * ApiConfig on its first call, so both must be set by then.
 */
package app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.lesson.AppContext;
import common.IntEnum;
import lesson.ApiConfig;

/**
 * The app database. Its version and tables come from the ApiConfig given to AppContext.set.
 * saveOrUpdate and query map a model's fields to the columns of the table named after its class:
 * a field to the column of the same name, an IntEnum field to its lower-cased name holding toInt().
 * Their Context argument goes unused: the database is opened on AppContext's context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final ApiConfig apiConfig;

    private DatabaseHelper(Context context, ApiConfig apiConfig) {
        // Raising the ApiConfig's version makes SQLiteOpenHelper call onUpgrade with the old and
        // new numbers when the database is next opened.
        super(context, "babel.db", null, apiConfig.getVersion());
        this.apiConfig = apiConfig;
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(AppContext.getContext(), AppContext.getApiConfig());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        apiConfig.getDatabaseHandler().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        apiConfig.getDatabaseHandler().onUpgrade(db, oldVersion, newVersion);
    }

    public SQLiteDatabase getDatabase(boolean writable) {
        return writable ? getWritableDatabase() : getReadableDatabase();
    }

    /**
     * Updates the rows whose keyCols equal keyVals with the item's fields, or inserts the item
     * when there is none.
     */
    public <T> void saveOrUpdate(Context context, T item, String[] keyCols, String[] keyVals) {
        ContentValues values = new ContentValues();
        try {
            // Every mapped field is written, nulls included, so an update overwrites a column with
            // null wherever the item's field is null.
            for (Field field : columnFields(item.getClass())) {
                Object value = field.get(item);
                String col = column(field);
                if (value instanceof IntEnum) {
                    values.put(col, ((IntEnum) value).toInt());
                } else if (value instanceof Number) {
                    // Every Number is stored as a long, so a float or double field loses its
                    // fraction: 2.7 is stored as 2.
                    values.put(col, ((Number) value).longValue());
                } else {
                    // Anything else, booleans included, is stored as its toString text.
                    values.put(col, value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder where = new StringBuilder();
        // Builds, for example, "unitId=? AND lessonId=?"; keyVals must supply one value per key
        // column, in the same order.
        for (String col : keyCols) {
            where.append(where.length() == 0 ? "" : " AND ").append(col).append("=?");
        }
        String table = item.getClass().getSimpleName();
        SQLiteDatabase db = getDatabase(true);
        // update returns the number of rows it changed; the item is inserted only when no row
        // matched, so saving again with the same keys updates instead of adding a row.
        if (db.update(table, values, where.toString(), keyVals) == 0) {
            db.insert(table, null, values);
        }
    }

    /**
     * The rows of cls's table matching where/args, as new cls objects; orderBy and limit may be null.
     */
    public <T> List<T> query(Context context, String where, String[] args, String orderBy, String limit,
                             Class<T> cls) {
        List<T> items = new ArrayList<T>();
        // A null column list selects every column; fields with no matching column are left at
        // their defaults below.
        Cursor cursor = getDatabase(false).query(cls.getSimpleName(), null, where, args, null, null, orderBy, limit);
        try {
            List<Field> fields = columnFields(cls);
            while (cursor.moveToNext()) {
                // The class needs a no-argument constructor, which may be private thanks to
                // setAccessible; without one the reflective exception is rethrown as
                // IllegalStateException.
                Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                T item = constructor.newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndex(column(field));
                    // Null columns are skipped, leaving the constructor's value rather than
                    // setting null, which a primitive field could not take.
                    if (i >= 0 && !cursor.isNull(i)) {
                        field.set(item, read(cursor, i, field.getType()));
                    }
                }
                items.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Converts one column according to the field's type. IntEnum types go through their static
     * valueOf(int), int and long (boxed or not) are read directly, and everything else is read as
     * a String, so only those field types round-trip.
     */
    private static Object read(Cursor cursor, int i, Class<?> type) throws ReflectiveOperationException {
        if (IntEnum.class.isAssignableFrom(type)) {
            // The IntEnum type must declare a public static valueOf(int); the null target works
            // because the method is static.
            return type.getMethod("valueOf", int.class).invoke(null, cursor.getInt(i));
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        return cursor.getString(i);
    }

    /**
     * getDeclaredFields returns only the class's own fields, so inherited fields are neither saved
     * nor loaded.
     */
    private static List<Field> columnFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Marking a field static or transient keeps it out of the table.
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String column(Field field) {
        // saveOrUpdate and query both go through this, so the naming agrees in both directions: an
        // IntEnum field named actType maps to the column acttype.
        return IntEnum.class.isAssignableFrom(field.getType()) ? field.getName().toLowerCase() : field.getName();
    }
}

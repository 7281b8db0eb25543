/*
 * Singleton holding the SQL for the four tables of a fresh database; onCreate runs each statement
 * in turn on the given connection.
 */
package lesson;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app database's tables. Sentence and UserLesson have a column per model field (the act type
 * as its code); courses and user courses are kept whole as JSON.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        // A sentence is keyed by id and act type together, so one id may be stored once per act
        // type. Inserting the same id and type twice breaks the primary key.
        db.execSQL("CREATE TABLE Sentence (id TEXT, text TEXT, spokenText TEXT, translatedText TEXT,"
                + " avatarFilename TEXT, ipaText TEXT, role TEXT, lessonId TEXT, actId TEXT,"
                + " acttype INTEGER, PRIMARY KEY (id, acttype))");
        db.execSQL("CREATE TABLE Course (id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE UserCourse (courseId TEXT PRIMARY KEY, json TEXT)");
        // One row per lesson of a unit, keyed by both ids, holding that lesson's score.
        db.execSQL("CREATE TABLE UserLesson (unitId TEXT, lessonId TEXT, score INTEGER,"
                + " PRIMARY KEY (unitId, lessonId))");
    }
}

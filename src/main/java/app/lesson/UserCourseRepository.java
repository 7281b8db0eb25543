/*
 * Stores one course's progress as a Gson-serialised UserCourse in a single row keyed by course id,
 * and reads it back. It also offers a deferred save of the server's answer as an Rx Observable,
 * which converts, writes and emits on subscription.
 */
package app.lesson;

import android.database.Cursor;

import com.google.gson.Gson;
import com.liulishuo.block.cms.model.UserCourse;

import java.util.concurrent.Callable;

import app.DatabaseHelper;

import rx.Observable;

/**
 * The user's progress per course, as JSON in the UserCourse table (one row per course id).
 */
public class UserCourseRepository {
    private static UserCourseRepository instance;
    private final Gson gson = new Gson();

    public static synchronized UserCourseRepository getInstance() {
        if (instance == null) {
            instance = new UserCourseRepository();
        }
        return instance;
    }

    /**
     * Stores the progress the server answered when subscribed, then emits it.
     */
    public Observable<UserCourse> saveUserCourseResponse(final UserCourseResponse response) {
        // fromCallable defers the work: nothing is converted or written until something
        // subscribes, and each new subscription writes again. An exception thrown during the write
        // reaches the subscriber's onError.
        return Observable.fromCallable(new Callable<UserCourse>() {
            @Override
            public UserCourse call() {
                UserCourse userCourse = response.toUserCourse();
                saveUserCourse(userCourse);
                return userCourse;
            }
        });
    }

    /**
     * The stored progress in the course, or a new one with nothing finished.
     */
    public UserCourse getUserCourse(String courseId) {
        Cursor cursor = DatabaseHelper.getInstance().getDatabase(false)
                .rawQuery("SELECT json FROM UserCourse WHERE courseId = ?", new String[]{courseId});
        // The finally closes the cursor on the found path, on the not-found path, and when Gson
        // throws on malformed JSON.
        try {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read.
                return gson.fromJson(cursor.getString(0), UserCourse.class);
            }
        } finally {
            cursor.close();
        }
        // A missing row gives a fresh UserCourse for this id, with a finished count of 0 and no
        // units. It is not stored until saveUserCourse is called.
        UserCourse userCourse = new UserCourse();
        userCourse.setCourseId(courseId);
        return userCourse;
    }

    public void saveUserCourse(UserCourse userCourse) {
        // When courseId is the table's unique key, INSERT OR REPLACE overwrites the existing row
        // instead of failing. Saving twice therefore keeps only the latest JSON.
        DatabaseHelper.getInstance().getDatabase(true).execSQL(
                "INSERT OR REPLACE INTO UserCourse (courseId, json) VALUES (?, ?)",
                new Object[]{userCourse.getCourseId(), gson.toJson(userCourse)});
    }
}

/*
 * Reads and writes courses as Gson JSON in the Course table. Every write goes through one helper
 * that binds the JSON first and the id second. The three write kinds differ only in their SQL:
 * replace, update an existing row, or insert only when the id is new. getCourses and saveCourse do
 * nothing until subscribed, then run on the subscribing thread.
 */
package app.lesson;

import android.database.Cursor;

import com.google.gson.Gson;
import com.liulishuo.block.cms.model.Course;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.DatabaseHelper;

import rx.Observable;

/**
 * The courses kept on the device, as JSON in the Course table (one row per course id).
 */
public class CourseRepository {
    private static CourseRepository instance;
    private final Gson gson = new Gson();

    public static synchronized CourseRepository getInstance() {
        if (instance == null) {
            instance = new CourseRepository();
        }
        return instance;
    }

    /**
     * Emits the stored courses, read when subscribed.
     */
    public Observable<List<Course>> getCourses() {
        // fromCallable defers the query to subscription, and each subscriber reads the table
        // afresh.
        return Observable.fromCallable(new Callable<List<Course>>() {
            @Override
            public List<Course> call() {
                List<Course> courses = new ArrayList<Course>();
                Cursor cursor = DatabaseHelper.getInstance().getDatabase(false)
                        .rawQuery("SELECT json FROM Course ORDER BY rowid", null);
                // The cursor is closed even if a row's JSON cannot be parsed.
                try {
                    while (cursor.moveToNext()) {
                        courses.add(gson.fromJson(cursor.getString(0), Course.class));
                    }
                } finally {
                    cursor.close();
                }
                return courses;
            }
        });
    }

    /**
     * Writes the course now, replacing any stored copy.
     */
    public void storeCourse(Course course) {
        // A course whose id is already stored is replaced by this one.
        write("INSERT OR REPLACE INTO Course (json, id) VALUES (?, ?)", course);
    }

    /**
     * Writes the course over its stored copy; a course not stored yet is left out.
     */
    public void updateCourse(Course course) {
        // Zero rows match a course that is not stored yet, so nothing is written.
        write("UPDATE Course SET json = ? WHERE id = ?", course);
    }

    /**
     * Stores the course when subscribed, then emits it.
     */
    public Observable<Course> saveCourse(final Course course) {
        return Observable.fromCallable(new Callable<Course>() {
            @Override
            public Course call() {
                storeCourse(course);
                return course;
            }
        });
    }

    /**
     * Keeps a copy of the course unless one is stored already.
     */
    public void cacheCourse(Course course) {
        // An existing row wins, so a stored copy is never overwritten by this call.
        write("INSERT OR IGNORE INTO Course (json, id) VALUES (?, ?)", course);
    }

    private void write(String sql, Course course) {
        // All three statements take the JSON first and the id second, which is why one argument
        // order serves them all.
        DatabaseHelper.getInstance().getDatabase(true).execSQL(sql, new Object[]{gson.toJson(course), course.getId()});
    }
}

/*
 * Process-wide holder of the current course and the user's course progress, shared between screens
 * through getInstance.
 */
package app.lesson;

import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.UserCourse;

/**
 * The course on screen and the user's progress in it, in memory.
 */
public class CourseManager {
    private static CourseManager instance;
    /**
     * Volatile fields show a new value to every thread, but the two are set separately, so a
     * reader may see one updated before the other.
     */
    private volatile Course course;
    private volatile UserCourse userCourse;

    public static synchronized CourseManager getInstance() {
        if (instance == null) {
            instance = new CourseManager();
        }
        return instance;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public UserCourse getUserCourse() {
        return userCourse;
    }

    public void setUserCourse(UserCourse userCourse) {
        this.userCourse = userCourse;
    }

    /**
     * Called on logout so no course from the last user stays in memory.
     */
    public void clear() {
        course = null;
        userCourse = null;
    }
}

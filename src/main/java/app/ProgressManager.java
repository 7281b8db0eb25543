/*
 * refresh reads CourseManager's current course and user course. When only the course is set, it
 * loads the user course from UserCourseRepository by the course id. It does nothing without a
 * course or when progress is already loaded, so calling it repeatedly is harmless.
 */
package app;

import com.liulishuo.block.cms.model.Course;

import app.lesson.CourseManager;
import app.lesson.UserCourseRepository;

/**
 * Keeps the learner's progress in memory in step with the stored one.
 */
public class ProgressManager {
    private static ProgressManager instance;

    public static synchronized ProgressManager getInstance() {
        if (instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    /**
     * Loads the stored progress of the current course when a course is shown without it.
     */
    public void refresh() {
        Course course = CourseManager.getInstance().getCourse();
        if (course != null && CourseManager.getInstance().getUserCourse() == null) {
            CourseManager.getInstance().setUserCourse(UserCourseRepository.getInstance().getUserCourse(course.getId()));
        }
    }
}

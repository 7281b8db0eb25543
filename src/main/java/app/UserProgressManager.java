/*
 * saveActResult changes a UserLesson and a UserCourse in memory and persists both: the lesson
 * through DatabaseHelper's keyed save, and the course through UserCourseRepository. The course
 * structure comes from CourseManager's current course, which must be set and must contain the
 * lesson's unit. Callers pass in the objects to update, so they see the new score, step and count
 * at once.
 */
package app;

import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.cms.model.UserUnit;

import java.util.ArrayList;
import java.util.List;

import app.lesson.AppContext;
import app.lesson.CourseManager;
import app.lesson.UserCourseRepository;

/**
 * Records the outcome of a lesson's dialog in the learner's progress.
 */
public class UserProgressManager {
    /** The lowest dialog score that passes a lesson, as on the result page. */
    public static final int PASS_SCORE = 60;
    private static UserProgressManager instance;

    public static synchronized UserProgressManager getInstance() {
        if (instance == null) {
            instance = new UserProgressManager();
        }
        return instance;
    }

    /**
     * Keeps the lesson's best score. A pass unlocks the next lesson of the unit (the unit's step),
     * and passing the unit's last lesson opens the next unit (the finished-units count). Of the
     * dialog, its sentences and the flag, nothing is kept: the result's average score stands for them.
     */
    public void saveActResult(UserActDialog result, ActDialog dialog, ArrayList<UserSentence> sentences,
                              UserCourse userCourse, UserLesson userLesson, boolean flag) {
        int score = result.getScore();
        // Math.max keeps the best score: a stored 80 and a new 65 stay 80, yet 65 still passes the
        // check below, which tests this attempt's score.
        userLesson.setScore(Math.max(userLesson.getScore(), score));
        // Saved before the pass check, so a failed attempt is still written, though it changes
        // nothing unless it beats the old score.
        DatabaseHelper.getInstance().saveOrUpdate(AppContext.getContext(), userLesson,
                new String[]{"unitId", "lessonId"}, new String[]{userLesson.getUnitId(), userLesson.getLessonId()});
        if (score < PASS_SCORE) {
            return;
        }
        Course course = CourseManager.getInstance().getCourse();
        Unit unit = course.getUnit(userLesson.getUnitId());
        List<Lesson> lessons = unit.getLessons();
        // indexOf gives -1 when the lesson is not in the unit; max then leaves the step unchanged.
        int lessonIndex = lessons.indexOf(unit.getLesson(userLesson.getLessonId()));
        UserUnit userUnit = userCourse.getOrCreateUserUnit(unit.getId());
        // The step never goes down: passing index 2, the third lesson, raises it to at least 3.
        userUnit.setStep(Math.max(userUnit.getStep(), lessonIndex + 1));
        // In a 4-lesson unit the last lesson is index 3; passing it raises the finished count to
        // at least the unit's index + 1.
        if (lessonIndex == lessons.size() - 1) {
            int unitIndex = course.getUnits().indexOf(unit);
            userCourse.setFinishedUnitsCount(Math.max(userCourse.getFinishedUnitsCount(), unitIndex + 1));
        }
        // The course is saved even when neither the step nor the count changed.
        UserCourseRepository.getInstance().saveUserCourse(userCourse);
    }
}

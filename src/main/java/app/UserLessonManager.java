/*
 * getUserLesson looks up the row for a unit and lesson through DatabaseHelper's reflective query.
 * When there is none, it falls back to a new object carrying those ids. The fallback is not
 * stored; it reaches the table only when a caller saves it, as UserProgressManager does keyed on
 * unitId and lessonId.
 */
package app;

import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserLesson;

import java.util.List;

import app.lesson.AppContext;

/**
 * The learner's lesson records, in the UserLesson table.
 */
public class UserLessonManager {
    private static UserLessonManager instance;

    public static synchronized UserLessonManager getInstance() {
        if (instance == null) {
            instance = new UserLessonManager();
        }
        return instance;
    }

    /**
     * The stored record of the lesson, or a new one with score 0.
     */
    public UserLesson getUserLesson(Unit unit, String lessonId) {
        List<UserLesson> found = DatabaseHelper.getInstance().query(AppContext.getContext(),
                "unitId=? AND lessonId=?", new String[]{unit.getId(), lessonId}, null, "1", UserLesson.class);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        UserLesson userLesson = new UserLesson();
        userLesson.setUnitId(unit.getId());
        userLesson.setLessonId(lessonId);
        return userLesson;
    }
}

/*
 * getByActivityId walks CourseManager's current course unit by unit, lesson by lesson and act by
 * act. It returns the first act whose id equals the argument, cast to ActDialog. A course must be
 * set, since getCourse() is used without a null check.
 */
package app.lesson;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;

/**
 * Finds dialog acts in the current course.
 */
public class ActDialogHandler {
    private static ActDialogHandler instance;

    public static synchronized ActDialogHandler getInstance() {
        if (instance == null) {
            instance = new ActDialogHandler();
        }
        return instance;
    }

    /**
     * The dialog of the act with this id in CourseManager's course, or null.
     */
    public ActDialog getByActivityId(String activityId) {
        for (Unit unit : CourseManager.getInstance().getCourse().getUnits()) {
            for (Lesson lesson : unit.getLessons()) {
                for (Act act : lesson.getActList()) {
                    // equals is called on the act's id, so every act needs a non-null id; a null
                    // activityId matches nothing and gives null.
                    if (act.getId().equals(activityId)) {
                        // The act type is not checked, so callers must pass the id of a dialog
                        // act.
                        return (ActDialog) act.getItem();
                    }
                }
            }
        }
        return null;
    }
}

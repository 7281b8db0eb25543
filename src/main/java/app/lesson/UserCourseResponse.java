/*
 * The server's progress answer. toUserCourse copies it into the UserCourse model that the
 * repository stores.
 */
package app.lesson;

import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserUnit;

import java.util.List;

/**
 * The answer of POST /user_courses/{courseId}: the user's progress in that course.
 */
public class UserCourseResponse {
    private String courseId;
    private int finishedUnitsCount;
    private List<UserUnit> units;

    public UserCourse toUserCourse() {
        UserCourse userCourse = new UserCourse();
        userCourse.setCourseId(courseId);
        userCourse.setFinishedUnitsCount(finishedUnitsCount);
        // A missing units list leaves the new UserCourse with its own empty list.
        // setFinishedUnitsCount above also pushes the count to that object's observers.
        if (units != null) {
            userCourse.getUnits().addAll(units);
        }
        return userCourse;
    }
}

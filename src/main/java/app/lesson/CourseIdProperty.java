/*
 * An analytics parameter carrying a course id under "course_id".
 */
package app.lesson;

public class CourseIdProperty extends EventParam {

    public CourseIdProperty(String courseId) {
        super("course_id", courseId);
    }
}

/*
 * An analytics parameter carrying a lesson id under "lesson_id".
 */
package app.lesson;

public class IdParam extends EventParam {

    public IdParam(String lessonId) {
        super("lesson_id", lessonId);
    }
}

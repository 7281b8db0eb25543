/*
 * Compares the first cached course with the server's course list by id and version. It blocks the
 * caller on both the repository read and the network call. A failed request becomes a null result,
 * so the method simply returns.
 */
package lesson;

import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.llsframe.api.APIManager;

import java.util.List;

import app.lesson.CourseRepository;
import app.lesson.UserSession;

import rx.functions.Func1;

/**
 * Checks the cached course against the server's course list.
 */
public class SyncManager {
    private static SyncManager instance;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Flags the cached course needUpdate, and stores it, when the server lists another version of
     * it. Runs on the calling thread (MyApplication's late start-up), before the home screen loads
     * the course; without a synced user, a cached course or the server, nothing changes.
     */
    public void start() {
        if (!UserSession.getInstance().isSynced()) {
            return;
        }
        List<Course> cached = CourseRepository.getInstance().getCourses().toBlocking().first();
        if (cached.isEmpty()) {
            return;
        }
        // Any failure of the request, network or HTTP, becomes null through onErrorReturn, so a
        // failed request does not throw here; the empty string is passed as the call's argument.
        TmodelList<Course> list = APIManager.Instance.getService(APIService.class).getCoursesObservable("")
                .onErrorReturn(new Func1<Throwable, TmodelList<Course>>() {
                    @Override
                    public TmodelList<Course> call(Throwable e) {
                        return null;
                    }
                }).toBlocking().first();
        if (list == null || list.getItems() == null) {
            return;
        }
        // Only the first cached course is checked; any others are not compared.
        Course course = cached.get(0);
        for (Course remote : list.getItems()) {
            // A difference in either direction counts, so cached version 3 with remote version 2
            // still flags an update.
            if (remote.getId().equals(course.getId()) && remote.getVersion() != course.getVersion()) {
                course.setNeedUpdate(true);
                // The course is stored at once, so the flag survives a restart.
                CourseRepository.getInstance().updateCourse(course);
            }
        }
    }
}

/*
 * Logs the user out on the server and then in memory, ending with the same cleanup whatever the
 * server answered.
 */
package app.lesson;

import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Logs out on the server, then locally whatever the server answered. The local part is handed to
 * the main thread when the answer comes (observeOn could run it earlier, at subscription), so it
 * runs after the forced logout that a 401 answer posts there first, which needs the user still
 * logged in.
 */
public class LogoutManager {

    /**
     * Emits the server's answer (null when it failed) once the local user, session and course are
     * cleared, then completes.
     */
    public static Observable<Object> logout() {
        return APIManager.Instance.getService(APIService.class, true).logoutObservable()
                .onErrorReturn(new Func1<Throwable, Object>() {
                    @Override
                    public Object call(Throwable e) {
                        return null;
                    }
                })
                .delay(0, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object answer) {
                        // The user, the sync flag and the course are cleared together on the main
                        // thread, before the answer is emitted.
                        UserManager.getInstance().setUser(null);
                        UserSession.getInstance().setSynced(false);
                        CourseManager.getInstance().clear();
                        return answer;
                    }
                });
    }
}

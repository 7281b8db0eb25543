package app.lesson;

import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import rx.Observable;
import rx.functions.Func1;

/**
 * Logs out on the server, then locally whatever the server answered.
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
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object answer) {
                        UserManager.getInstance().setUser(null);
                        UserSession.getInstance().setSynced(false);
                        CourseManager.getInstance().clear();
                        return answer;
                    }
                });
    }
}

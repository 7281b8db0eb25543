/*
 * Keeps the current user in memory, mirrors it to a private SharedPreferences file as Gson JSON,
 * and broadcasts each change through a BehaviorSubject. The constructor loads the stored user
 * once. saveUser and setUser then write preferences, swap the in-memory field and emit, all under
 * the instance lock, so two writers cannot interleave.
 */
package app.lesson;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.liulishuo.block.cms.model.User;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The logged-in user, kept in SharedPreferences as JSON. When logged out it is an empty User
 * (null id), never null.
 */
public class UserManager {
    private static final String KEY = "user";
    private static UserManager instance;
    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final BehaviorSubject<User> subject;
    /**
     * volatile, so getUser, which is not synchronized, sees the latest assignment made on another
     * thread.
     */
    private volatile User user;

    private UserManager() {
        prefs = AppContext.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String json = prefs.getString(KEY, null);
        user = json == null ? new User() : gson.fromJson(json, User.class);
        // Seeded with the loaded user, so a subscriber receives a user even before any save
        // happens.
        subject = BehaviorSubject.create(user);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    /**
     * Stores the user and makes it the current one.
     */
    public synchronized void saveUser(User user) {
        // apply writes to disk in the background. The in-memory swap and the emission below do not
        // wait for the write.
        prefs.edit().putString(KEY, gson.toJson(user)).apply();
        this.user = user;
        subject.onNext(user);
    }

    /**
     * Like saveUser; null logs out: the stored user is removed and an empty User becomes current.
     */
    public synchronized void setUser(User user) {
        if (user != null) {
            saveUser(user);
            return;
        }
        prefs.edit().remove(KEY).apply();
        // A fresh empty User rather than null keeps callers such as APIManager's interceptor,
        // which calls getId on it, from dereferencing null.
        this.user = new User();
        subject.onNext(this.user);
    }

    /**
     * Emits the current user, then each change.
     */
    public Observable<User> getUserObservable() {
        return subject.asObservable();
    }
}

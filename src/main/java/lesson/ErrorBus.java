/*
 * Process-wide publish channel. post pushes an error to whoever is subscribed through errors at
 * that moment. Nothing is replayed, so errors posted before a subscription are lost to it.
 */
package lesson;

import retrofit.RetrofitError;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Carries the server's "not authorised" errors from any request to the one place that logs the
 * user out (MyApplication).
 */
public class ErrorBus {
    private static ErrorBus instance;

    // Serialized, since requests fail on several worker threads at once.
    private final Subject<RetrofitError, RetrofitError> subject =
            PublishSubject.<RetrofitError>create().toSerialized();

    public static synchronized ErrorBus getInstance() {
        if (instance == null) {
            instance = new ErrorBus();
        }
        return instance;
    }

    public void post(RetrofitError error) {
        subject.onNext(error);
    }

    public Observable<RetrofitError> errors() {
        // asObservable hides the Subject, so subscribers can only listen and cannot post through
        // the returned stream.
        return subject.asObservable();
    }
}

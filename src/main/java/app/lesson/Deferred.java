/*
 * The producer half of a one-shot result, paired with a Promise.
 */
package app.lesson;

/** The producer side of a result of type D (F: failure type, P: progress type). */
public interface Deferred<D, F, P> {

    void complete(D result);

    Promise<D, F, P> getPromise();
}

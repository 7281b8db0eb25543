package app.lesson;

/** The consumer side of a Deferred. */
public interface Promise<D, F, P> {

    /** Blocks until the deferred is completed, then returns its result. */
    D await() throws InterruptedException;
}

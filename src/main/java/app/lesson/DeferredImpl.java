/*
 * One-shot result handed from one thread to others: complete stores the value and opens a latch,
 * and await blocks until then.
 */
package app.lesson;

import java.util.concurrent.CountDownLatch;

/** A deferred that is its own promise; await blocks on a latch until complete is called. */
public class DeferredImpl<D, F, P> implements Deferred<D, F, P>, Promise<D, F, P> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile D result;

    @Override
    public void complete(D result) {
        // The result is stored before the latch opens, so a woken waiter always reads it; a second
        // complete replaces the result, and waiters already returned keep the first value.
        this.result = result;
        latch.countDown();
    }

    @Override
    public Promise<D, F, P> getPromise() {
        return this;
    }

    @Override
    public D await() throws InterruptedException {
        // Returns at once once complete has run; otherwise it waits, possibly forever, or throws
        // if the thread is interrupted.
        latch.await();
        return result;
    }
}

/*
 * Robolectric tests for JobKt's job helpers and DispatcherProvider's dispatchers. They check that
 * cancelling a parent reaches its child and runs each live completion handler once, and that
 * ensureActive throws only after cancellation. They also check that, through DelegateHandler, a
 * child's failure cancels the parent but a plain cancellation does not, and that cancelling a
 * continuation cancels a linked future. The default, IO and main dispatchers must each run a task.
 */
package app.coroutine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationKt;
import kotlinx.coroutines.CoroutineDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobKtTest {
    @Test
    public void cancellingParentCancelsChildAndRunsEachHandlerOnce() {
        ChildHandle parent = JobKt.attachChild$default(null, 1, null);
        ChildHandle child = JobKt.attachChild(parent);
        AtomicInteger disposed = new AtomicInteger();
        JobKt.registerDisposable(child, disposed::incrementAndGet);
        // The handle is disposed at once, so its handler must never run; fail would throw if it
        // did.
        JobKt.registerDisposable(child, () -> fail("disposed handle ran")).dispose();
        CancellationException cause = new CancellationException("stop");

        JobKt.cancelJob(parent, cause);
        // The repeated cancels, one through a context holding no job and one with another cause,
        // must keep the first cause and leave the handler count at one.
        JobKt.cancelJob(EmptyCoroutineContext.INSTANCE, cause);
        parent.cancel(new CancellationException("again"));

        assertFalse(child.isActive());
        assertSame(cause, child.getCancellationException());
        assertEquals(1, disposed.get());
        // A handler registered on a job that is already cancelled runs at once, raising the count
        // to 2.
        JobKt.registerDisposable(child, disposed::incrementAndGet);
        assertEquals(2, disposed.get());
    }

    @Test
    public void ensureActiveThrowsOnlyOnceCancelled() {
        ChildHandle job = JobKt.attachChild(null);
        // While the job is active neither check throws, even through a context with no job, but
        // asking for its cancellation exception throws IllegalStateException.
        JobKt.ensureActive(job);
        JobKt.ensureActiveInContext(EmptyCoroutineContext.INSTANCE);
        assertThrows(IllegalStateException.class, job::getCancellationException);

        // Cancelling with a null cause makes the job create its own CancellationException, and
        // both checks rethrow that same instance, also when the job is found through a context.
        job.cancel(null);
        CancellationException own = job.getCancellationException();
        assertNotNull(own);
        assertSame(own, assertThrows(CancellationException.class, () -> JobKt.ensureActive(job)));
        assertSame(own, assertThrows(CancellationException.class,
            () -> JobKt.ensureActiveInContext(EmptyCoroutineContext.INSTANCE.plus(job))));
    }

    @Test
    public void childFailureCancelsParentButChildCancellationDoesNot() {
        ChildHandle parent = JobKt.attachChild(null);
        DelegateHandler handler = new DelegateHandler((ChildCompletionTarget) JobKt.attachChild(null));
        parent.invokeOnCompletion(handler);

        // A plain CancellationException is accepted but leaves the parent running.
        assertTrue(handler.tryCancel(new CancellationException()));
        assertTrue(parent.isActive());
        IOException failure = new IOException("child failed");
        // A failure that is not a cancellation is accepted, cancels the parent with the failure as
        // its cause, and leaves the delegate inactive.
        assertTrue(handler.tryCancel(failure));
        assertSame(failure, parent.getCancellationException().getCause());
        assertFalse(handler.delegate.isActive());
    }

    @Test
    public void cancellingContinuationCancelsFuture() throws Exception {
        CompletableFuture<String> future = new CompletableFuture<>();
        assertThrows(CancellationException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> CancellableContinuationKt.suspendCancellableCoroutine(c -> {
                // The future is linked before the cancel, so the continuation's cancellation
                // reaches it, and runBlocking then throws CancellationException.
                JobKt.cancelFutureOnCompletion(c, future);
                c.cancel(null);
                return Unit.INSTANCE;
            }, continuation)));
        assertTrue(future.isCancelled());
    }

    @Test
    public void dispatchersRunTasks() throws Exception {
        // The latch starts at 2, one count for each of the two dispatchers, and await gives up
        // after five seconds.
        CountDownLatch ran = new CountDownLatch(2);
        for (CoroutineDispatcher dispatcher
            : new CoroutineDispatcher[]{DispatcherProvider.getDefaultDispatcher(), DispatcherProvider.getIoDispatcher()}) {
            dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        AtomicInteger onMain = new AtomicInteger();
        DispatcherProvider.getMainDispatcher().dispatch(EmptyCoroutineContext.INSTANCE,
            () -> onMain.set(Looper.myLooper() == Looper.getMainLooper() ? 1 : -1));
        // The main-looper task runs only when the paused Robolectric looper is idled, and records
        // 1 only if it ran on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, onMain.get());
    }
}

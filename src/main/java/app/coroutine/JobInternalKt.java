/*
 * Static helpers behind JobKt: building child handles, cancelling or checking the Job found in a
 * CoroutineContext, and tying a DisposableHandle to a job's completion. The context-based helpers
 * do nothing when the context holds no Job.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.CancellationException;

abstract class JobInternalKt {
    public static final ChildHandle createChildHandle(Job job) {
        return new ChildHandleNode(job);
    }

    public static ChildHandle createChildHandle$default(Job job, int mask, Object marker) {
        // bit 0 of the mask means the job argument was omitted
        if ((mask & 1) != 0) {
            // Example: mask 1 turns any passed job into null, so the handle is built for null;
            // mask 0 passes the job through attachChild unchanged.
            job = null;
        }
        return JobKt.attachChild(job);
    }

    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        Job job = (Job) coroutineContext.get(Job.Key);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    public static final DisposableHandle registerDisposable(Job job, DisposableHandle disposableHandle) {
        return job.invokeOnCompletion(new DisposeOnCompletion(disposableHandle));
    }

    public static final void ensureActive(Job job) {
        if (!job.isActive()) {
            // An inactive job throws its own cancellation exception, so the caller stops with that
            // job's cause.
            throw job.getCancellationException();
        }
    }

    public static final void ensureActiveInContext(CoroutineContext coroutineContext) {
        Job job = (Job) coroutineContext.get(Job.Key);
        if (job != null) {
            // This goes through JobKt.ensureActive, which forwards straight back to ensureActive
            // above.
            JobKt.ensureActive(job);
        }
    }
}

package app.coroutine;

import kotlin.jvm.functions.Function1;

/**
 * Handler that a job runs with its cancellation cause. Disposing it takes it off the job.
 */
public abstract class JobNode implements DisposableHandle, Function1 {
    ChildHandleNode job;

    public abstract void onCancelled(Throwable cause);

    /**
     * The job that this node was registered on.
     */
    public ChildHandleNode getJob() {
        return job;
    }

    @Override
    public void dispose() {
        job.remove(this);
    }
}

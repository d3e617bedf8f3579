/*
 * Implements a Job that keeps registered JobNode handlers in a list and guards that list and its
 * cancellation cause with its own lock. cancel stores the first cause, takes a copy of the list
 * and empties it while holding the lock, then runs the handlers after releasing it.
 * invokeOnCompletion links the node back to this job so that dispose can call remove. A node
 * registered after cancellation runs at once on the caller's thread. The CoroutineContext methods
 * delegate to the standard default implementations under Job.Key.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * The job that attachChild makes. The parent's cancellation cancels it; its own cancellation runs
 * each registered node once, in order.
 */
public final class ChildHandleNode implements ChildHandle, ChildCompletionTarget, ChildState {
    /**
     * Guarded by this. It is emptied on cancellation, so a dispose that comes later removes
     * nothing.
     */
    private final List nodes = new ArrayList();
    /**
     * Null while the job is active. It is set once and never reset, which is why it can be read
     * outside the lock after a non-null check.
     */
    private CancellationException cancellationException;

    /**
     * @param parent null for a root job
     */
    public ChildHandleNode(Job parent) {
        // A root job registers nothing, so only its own cancel can end it.
        if (parent != null) {
            parent.invokeOnCompletion(new DelegateHandler(this));
        }
    }

    @Override
    public synchronized boolean isActive() {
        return cancellationException == null;
    }

    @Override
    public void cancel(CancellationException cause) {
        List cancelled;
        synchronized (this) {
            // Only the first call cancels; later calls change nothing.
            if (cancellationException != null) {
                return;
            }
            cancellationException = cause != null ? cause : new CancellationException("Job was cancelled");
            // Copying and clearing under the lock means each node runs at most once, even when
            // cancel races with invokeOnCompletion. Running the nodes after the lock is released
            // lets other threads call isActive or remove in the meantime.
            cancelled = new ArrayList(nodes);
            nodes.clear();
        }
        // This thread set the field in the block above, so the value it reads here is non-null.
        for (Object node : cancelled) {
            ((JobNode) node).invoke(cancellationException);
        }
    }

    @Override
    public synchronized CancellationException getCancellationException() {
        if (cancellationException == null) {
            throw new IllegalStateException("Job is still active");
        }
        return cancellationException;
    }

    @Override
    public DisposableHandle invokeOnCompletion(JobNode jobNode) {
        // The link is set before the lock in both branches, so dispose works whether the node was
        // stored or ran at once.
        jobNode.job = this;
        synchronized (this) {
            if (cancellationException == null) {
                nodes.add(jobNode);
                return jobNode;
            }
        }
        // The job is already cancelled, so the node runs now with the stored cause, and its handle
        // is still returned.
        jobNode.invoke(cancellationException);
        return jobNode;
    }

    /**
     * Removing a node that is not in the list, for example after a cancel, does nothing.
     */
    synchronized void remove(JobNode jobNode) {
        nodes.remove(jobNode);
    }

    @Override
    public void completeChild(ChildState childState) {
        // If childState is a ChildHandleNode that is still active, its getter throws
        // IllegalStateException before any cancel happens.
        cancel(childState.getCancellationException());
    }

    /**
     * A CancellationException leaves the job as it is; any other cause cancels it.
     */
    public boolean childCancelled(Throwable cause) {
        // For example, an IOException cancels this job with a CancellationException("Child
        // failed") whose cause is that IOException. The method returns true either way.
        if (!(cause instanceof CancellationException)) {
            CancellationException cancellation = new CancellationException("Child failed");
            cancellation.initCause(cause);
            cancel(cancellation);
        }
        return true;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return Job.Key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }
}

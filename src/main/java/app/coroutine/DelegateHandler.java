/*
 * A job node that links a job to a ChildCompletionTarget. When it is invoked, it passes getJob()
 * to the delegate's completeChild. tryCancel hands the cause to getJob().childCancelled and
 * returns that answer.
 */
package app.coroutine;

import kotlin.Unit;

public final class DelegateHandler extends JobCancellingNode implements ChildCancellable {
    public final ChildCompletionTarget delegate;

    public DelegateHandler(ChildCompletionTarget childCompletionTarget) {
        this.delegate = childCompletionTarget;
    }

    @Override
    public void onCancelled(Throwable cause) {
        this.delegate.completeChild(getJob());
    }

    @Override
    public boolean tryCancel(Throwable cause) {
        return getJob().childCancelled(cause);
    }

    @Override
    public Object invoke(Object cause) {
        // The cause must be a Throwable or null; any other object fails the cast with
        // ClassCastException.
        onCancelled((Throwable) cause);
        return Unit.INSTANCE;
    }
}

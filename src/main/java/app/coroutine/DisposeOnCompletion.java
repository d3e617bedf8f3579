/*
 * The job node built by registerDisposable: each time the job invokes it, the wrapped handle is
 * disposed whatever the cause, including null.
 */
package app.coroutine;

import kotlin.Unit;

public final class DisposeOnCompletion extends JobNode {
    private final DisposableHandle handle;

    public DisposeOnCompletion(DisposableHandle disposableHandle) {
        this.handle = disposableHandle;
    }

    @Override
    public void onCancelled(Throwable cause) {
        handle.dispose();
    }

    @Override
    public Object invoke(Object cause) {
        onCancelled((Throwable) cause);
        return Unit.INSTANCE;
    }
}

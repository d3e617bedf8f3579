package app.coroutine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handler that a continuation runs with its cancellation cause.
 */
public abstract class CancelHandler implements Function1 {
    public abstract void onCancel(Throwable th);

    @Override
    public Object invoke(Object obj) {
        onCancel((Throwable) obj);
        return Unit.INSTANCE;
    }
}

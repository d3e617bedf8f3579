package app.coroutine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Handler that a continuation runs with its cancellation cause.
 */
public abstract class CancelHandler implements Function1 {
    public abstract void onCancel(Throwable cause);

    @Override
    public Object invoke(Object cause) {
        onCancel((Throwable) cause);
        return Unit.INSTANCE;
    }
}

package app.coroutine;

import java.util.concurrent.CancellationException;

/**
 * What a child reads of its parent when the parent completes.
 */
public interface ChildState {
    CancellationException getCancellationException();
}

/*
 * A release hook; DisposableFutureHandle cancels a Future, and completion nodes call dispose.
 */
package app.coroutine;

public interface DisposableHandle {
    void dispose();
}

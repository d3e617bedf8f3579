package app.coroutine;

/**
 * Lets a child hand its failure to its parent.
 */
public interface ChildCancellable {
    boolean tryCancel(Throwable cause);
}

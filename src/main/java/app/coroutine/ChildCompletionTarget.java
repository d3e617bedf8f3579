/*
 * A Job that a ChildState can be reported to through completeChild; DelegateHandler calls it when
 * cancelled.
 */
package app.coroutine;

public interface ChildCompletionTarget extends Job {
    void completeChild(ChildState childState);
}

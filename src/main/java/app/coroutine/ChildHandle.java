/*
 * A Job subtype that the child-handle factories in JobInternalKt and JobKt return.
 */
package app.coroutine;

public interface ChildHandle extends Job {
}

package app.coroutine;

/**
 * Job node that runs when its job is cancelled.
 */
public abstract class JobCancellingNode extends JobNode {
}

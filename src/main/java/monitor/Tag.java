/*
 * Empty marker interface that declares no methods.
 */
package monitor;

public interface Tag {
}

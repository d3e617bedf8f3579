/*
 * Declares an empty abstract class with no fields or methods.
 */
package monitor;

public abstract class BaseSettings {
}

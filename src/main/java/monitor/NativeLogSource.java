/*
 * Implementations supply a log string through getLogFromNative.
 */
package monitor;

public interface NativeLogSource {
    String getLogFromNative();
}

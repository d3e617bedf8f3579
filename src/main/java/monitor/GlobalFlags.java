/*
 * Mutable static state shared across the process: an untyped item list and two flags, with enabled
 * starting true.
 */
package monitor;

import java.util.ArrayList;
import java.util.List;

public abstract class GlobalFlags {

    public static List items = new ArrayList();
    public static boolean checked;
    public static boolean enabled = true;
}

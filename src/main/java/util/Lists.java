package util;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Lists {
    /**
     * @return a new list of the items, which the caller may change
     */
    public static ArrayList of(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }
}

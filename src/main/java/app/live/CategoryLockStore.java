package app.live;

import java.util.HashMap;
import java.util.Map;

/** Lock state per category name, which CategoryAdapter shows: 0 or absent = unlocked. */
public class CategoryLockStore {
    public static final Map<String, Integer> lockStates = new HashMap<>();
}

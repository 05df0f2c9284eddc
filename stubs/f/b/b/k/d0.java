// Stand-in for the Firebase component runtime: a container holding the components registered in it.
package f.b.b.k;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class d0 implements e_2 {
    private final List<Object> components;

    public d0(Object... components) {
        this.components = Arrays.asList(components);
    }

    // The first registered component of the type, or null.
    public <T> T a(Class<T> type) {
        for (Object component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

    // Every registered component of the type.
    public <T> Set<T> c(Class<T> type) {
        Set<T> set = new HashSet<>();
        for (Object component : components) {
            if (type.isInstance(component)) {
                set.add(type.cast(component));
            }
        }
        return set;
    }
}

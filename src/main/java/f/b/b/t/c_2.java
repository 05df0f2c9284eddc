/*
 * Builds a string from e_2 pairs. The part built from the constructor's set is fixed at
 * construction. The shared d_2 set is read on each call of a(); when it has entries, they are
 * appended after a space.
 */
package f.b.b.t;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class c_2 implements h_2 {
    public final String a;
    public final d_2 b;

    @Override
    public String a() {
        d_2 store = this.b;
        Set set;
        // Locks on the shared set itself while taking an unmodifiable view of it.
        synchronized (store.a) {
            set = Collections.unmodifiableSet(store.a);
        }
        // With an empty shared set, the result is just the fixed part, with no trailing space.
        if (set.isEmpty()) {
            return a;
        }
        StringBuilder builder = new StringBuilder().append(a).append(' ');
        d_2 currentStore = this.b;
        Set currentSet;
        synchronized (currentStore.a) {
            currentSet = Collections.unmodifiableSet(currentStore.a);
        }
        return builder.append(b(currentSet)).toString();
    }

    public c_2(Set<e_2> set, d_2 b) {
        a = b(set);
        this.b = b;
    }

    // Joins the entries as "a/b" pairs separated by spaces.
    public static String b(Set<e_2> set) {
        // For entries (x,1) and (y,2) this yields "x/1 y/2"; an empty set yields "". The order
        // follows the set's iterator.
        StringBuilder builder = new StringBuilder();
        Iterator<e_2> iterator = set.iterator();
        while (iterator.hasNext()) {
            e_2 entry = iterator.next();
            builder.append(entry.a());
            builder.append('/');
            builder.append(entry.b());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}

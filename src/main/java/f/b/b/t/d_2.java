/*
 * Process-wide holder of a mutable e_2 set, published through a volatile static field.
 */
package f.b.b.t;

import java.util.HashSet;
import java.util.Set;

public class d_2 {
    public static volatile d_2 b;
    public final Set<e_2> a = new HashSet<>();
}

/*
 * Factory that reads the container's e_2 set and pairs it with one lazily created, process-wide
 * d_2 to build a c_2.
 */
package f.b.b.t;

import f.b.b.k.d0;

import java.util.Set;

public final class b implements f.b.b.k.g_2 {
    public static final b a = new b();

    @Override
    public Object a(f.b.b.k.e_2 container) {
        Set set = ((d0) container).c(e_2.class);
        // Lazily creates the shared d_2 instance.
        d_2 store = d_2.b;
        // Double-checked locking; because d_2.b is volatile, another thread sees a fully built
        // instance.
        if (store == null) {
            synchronized (d_2.class) {
                store = d_2.b;
                if (store == null) {
                    store = new d_2();
                    d_2.b = store;
                }
            }
        }
        return new c_2(set, store);
    }
}

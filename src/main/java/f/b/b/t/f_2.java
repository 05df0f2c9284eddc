/*
 * Factory that passes a fixed name, together with the string that g_2 derives from the container's
 * Context, to a's constructor.
 */
package f.b.b.t;

import android.content.Context;

import f.b.b.k.d0;

public final class f_2 implements f.b.b.k.g_2 {
    public final String a;
    public final g_2 b;

    @Override
    public Object a(f.b.b.k.e_2 container) {
        String name = a;
        String value = b.a((Context) ((d0) container).a(Context.class));
        return new a(name, value);
    }

    public f_2(String name, g_2 b) {
        a = name;
        this.b = b;
    }
}

// Stand-in for the billing client's logger: c writes an information line, f a warning.
package f.b.a.c.e.d;

import android.util.Log;

public final class b {
    public static void c(String tag, String message) {
        Log.i(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}

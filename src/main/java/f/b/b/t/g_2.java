/*
 * Turns a value of type T into a string.
 */
package f.b.b.t;

public interface g_2<T> {
    String a(T value);
}

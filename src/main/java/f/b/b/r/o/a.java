/*
 * Holds one static field of its own type, null until assigned.
 */
package f.b.b.r.o;

public class a {
    public static a a;
}

/*
 * Supplies a string from a single method that takes no arguments.
 */
package f.b.b.t;

public interface h_2 {
    String a();
}

// Stand-in for the Firebase event publisher type; nothing is called on it.
package f.b.b.o;

public interface c_2 {
}

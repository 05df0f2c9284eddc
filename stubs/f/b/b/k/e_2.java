// Stand-in for the Firebase component container type that component factories read from.
package f.b.b.k;

public interface e_2 {
}

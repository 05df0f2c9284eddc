// Stand-in for the Firebase component factory: builds one component from the container.
package f.b.b.k;

public interface g_2 {
    Object a(e_2 container);
}

package f.b.b.t;

/**
 * Value class for e_2: a name and its value, equal when both are.
 */
public final class a extends e_2 {
    public final String a;
    public final String b;

    /**
     * Neither argument may be null, because equals and hashCode dereference both.
     */
    public a(String name, String value) {
        a = name;
        b = value;
    }

    @Override
    public String a() {
        return a;
    }

    @Override
    public String b() {
        return b;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a && a.equals(((a) other).a) && b.equals(((a) other).b);
    }

    @Override
    public int hashCode() {
        // Example: ("x", "y") hashes to 120 * 31 + 121 = 3841.
        return a.hashCode() * 31 + b.hashCode();
    }
}

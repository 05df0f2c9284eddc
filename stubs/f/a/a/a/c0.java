// Stand-in for the Play billing client's time-out answer to a SKU details query.
package f.a.a.a;

public final class c0 implements Runnable {
    private final k listener;

    public c0(k listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(v.m, null);
    }
}

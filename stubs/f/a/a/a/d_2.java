// Stand-in for the Play billing client (BillingClientImpl). The Play Store's billing service is not
// on these machines and this stand-in speaks no billing protocol, so the client never becomes
// ready: setup ends as billing unavailable, every query answers so, and the app stays unpaid.
package f.a.a.a;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class d_2 {
    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public int a;
    public final String b_3 = "stand-in";
    public final Broadcasts d;
    public final Context e;
    public ServiceConnection g;
    private final PurchasesUpdatedListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public d_2(Context context, PurchasesUpdatedListener listener) {
        e = context.getApplicationContext();
        this.listener = listener;
        d = new Broadcasts(e, new Registration(new PurchasesReceiver()));
    }

    // Whether the client is ready for queries; no billing service answers this stand-in.
    public boolean a() {
        return false;
    }

    public ServiceConnection a(f_2 stateListener, Object unused) {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Unlike the real client, a connection leaves the state disconnected and reports
                // billing unavailable.
                a = 0;
                stateListener.b(v.c);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                a = 0;
                stateListener.a();
            }
        };
    }

    // Runs the task in the background; past the time-out it is cancelled and onTimeout runs.
    public <T> Future<T> c(Callable<T> task, long timeout, Runnable onTimeout) {
        Future<T> future = executor.submit(task);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeout);
        return future;
    }

    // The result for a query that could not be scheduled.
    public h_2 e() {
        return a == 0 || a == 3 ? v.l : v.j;
    }

    // The client is never ready, so the flow can't start; the outcome goes to the purchases
    // listener, as the real client's does.
    public h_2 launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        listener.onPurchasesUpdated(v.l, null);
        return v.l;
    }

    public static final class Broadcasts {
        public final Context a;
        public final Registration b;

        Broadcasts(Context context, Registration registration) {
            a = context;
            b = registration;
        }
    }

    public static final class Registration {
        // Whether the receiver is registered.
        public boolean b_3;
        public final PurchasesReceiver c;

        Registration(PurchasesReceiver receiver) {
            c = receiver;
        }
    }

    public final class PurchasesReceiver {
        public final BroadcastReceiver b = new BroadcastReceiver() {
            // The Play Store's purchase data can't be verified here, so an update carries its
            // response code and no purchases.
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onPurchasesUpdated(new h_2(intent.getIntExtra("RESPONSE_CODE", 6), intent.getStringExtra("DEBUG_MESSAGE")), null);
            }
        };
    }
}

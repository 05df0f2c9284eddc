/*
 * Parcelable wrapper around an IResultReceiver binder that lets a result callback travel inside a
 * parcel. On the first write it creates a local stub whose send calls onReceiveResult. Reading
 * rebuilds the receiver from the binder in the parcel, and results sent through it reach the
 * writer's onReceiveResult.
 */
package support.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

@SuppressLint("BanParcelableUsage")
public class ResultReceiverParcel implements Parcelable {
    public static final Parcelable.Creator<ResultReceiverParcel> CREATOR = new Parcelable.Creator<ResultReceiverParcel>() {
        @Override
        public ResultReceiverParcel createFromParcel(Parcel parcel) {
            return new ResultReceiverParcel(parcel);
        }

        @Override
        public ResultReceiverParcel[] newArray(int i) {
            return new ResultReceiverParcel[i];
        }
    };
    /**
     * Stays null until the first write creates a stub, or holds the value rebuilt from the parcel
     * when read.
     */
    public IResultReceiver receiver;

    public class LocalResultReceiver extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            onReceiveResult(resultCode, resultData);
        }
    }

    public ResultReceiverParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        // asInterface returns the local stub when the binder lives in this process and a proxy
        // otherwise, and it returns null for a null binder.
        this.receiver = IResultReceiver.Stub.asInterface(binder);
    }

    /**
     * Results are ignored by default, so subclasses override this to act on them.
     */
    public void onReceiveResult(int i, Bundle bundle) {
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The lock makes concurrent writes create only one stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (this.receiver == null) {
                // The stub is created once and reused, so results from any copy reach this object.
                this.receiver = new LocalResultReceiver();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }
}

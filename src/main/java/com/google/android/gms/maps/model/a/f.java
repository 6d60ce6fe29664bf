/*
 * Client-side proxy for the marker delegate interface. Each method fills a request parcel, sends
 * it over the binder with a fixed transaction code, reads the answer and recycles the reply.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.c.ds;
import com.google.android.gms.c.du;

public final class f extends ds implements d {

    f(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final boolean a(d markerDelegate) throws RemoteException {
        Parcel localParcel = d_();
        du.a(localParcel, markerDelegate);
        // Transaction 16 carries the other marker delegate. The variable now holds the reply,
        // which is read as a boolean and then recycled.
        localParcel = a(16, localParcel);
        boolean bool = du.a(localParcel);
        localParcel.recycle();
        return bool;
    }

    @Override
    public final int a() throws RemoteException {
        // Transaction 17 sends no arguments and answers with one int.
        Parcel localParcel = a(17, d_());
        int i = localParcel.readInt();
        localParcel.recycle();
        return i;
    }

}

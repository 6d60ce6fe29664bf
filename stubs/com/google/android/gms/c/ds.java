// Stand-in for Google Play services' internal binder proxy base (obfuscated com.google.android.gms.c.ds).
// Written from its subclasses com.google.android.gms.maps.model.a.c and f: it holds the remote binder and
// its interface descriptor, makes the request parcel and runs a transaction.
package com.google.android.gms.c;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ds implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected ds(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A new request parcel that starts with the interface token. */
    protected final Parcel d_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends data as transaction code and returns the reply, after reading any exception the remote side
     * wrote into it. The request parcel is recycled here; the caller recycles the reply.
     */
    protected final Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}

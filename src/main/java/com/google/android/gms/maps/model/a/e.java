/*
 * Turns a binder for the marker delegate interface into a d. Null gives null, an in-process d is
 * returned directly, and any other binder is wrapped in an f proxy. Incoming transactions are not
 * served here.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.c.dt;

public abstract class e extends dt implements d {

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }

    public static d a(IBinder binder) {
        if (binder == null)
            return null;

        IInterface localInterface = binder
                .queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (localInterface instanceof d) {
            return (d) localInterface;
        }

        return new f(binder);
    }

}

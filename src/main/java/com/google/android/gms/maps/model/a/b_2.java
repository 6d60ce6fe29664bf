/*
 * Turns a binder for the bitmap descriptor factory delegate interface into an a_2. A null binder
 * gives null, an implementation living in the same process is returned as is, and any other binder
 * is wrapped in a c proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.c.dt;

public abstract class b_2 extends dt implements
        a_2 {

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }

    public static a_2 a(IBinder binder) {
        if (binder == null)
            return null;

        IInterface localInterface = binder
                .queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (localInterface instanceof a_2)
            return (a_2) localInterface;

        return new c(binder);
    }

}

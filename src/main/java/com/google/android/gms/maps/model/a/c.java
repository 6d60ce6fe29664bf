/*
 * Proxy that carries a_2 calls over the given binder under the bitmap descriptor factory delegate
 * descriptor.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;

import com.google.android.gms.c.ds;

public final class c extends ds implements
        a_2 {

    c(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

}

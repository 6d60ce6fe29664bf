// Stand-in for Google Play services' internal binder stub base (obfuscated com.google.android.gms.c.dt).
// Written from its subclasses com.google.android.gms.maps.model.a.b_2 and e, which override onTransact.
package com.google.android.gms.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class dt extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}

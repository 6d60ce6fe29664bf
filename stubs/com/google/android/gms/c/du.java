// Stand-in for Google Play services' internal parcel helpers (obfuscated com.google.android.gms.c.du).
// Written from its caller com.google.android.gms.maps.model.a.f.
package com.google.android.gms.c;

import android.os.IInterface;
import android.os.Parcel;

public class du {

    /** Writes the interface's binder, or null for a null interface. */
    public static void a(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }

    /** Reads a boolean written as an int. */
    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}

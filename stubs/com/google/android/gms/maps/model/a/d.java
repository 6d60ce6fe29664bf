// Stand-in for Google Maps' internal interface IMarkerDelegate (obfuscated
// com.google.android.gms.maps.model.a.d). Written from e and f beside it: f sends a(d) as transaction 16
// and a() as transaction 17.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {

    /** equalsRemote(IMarkerDelegate) */
    boolean a(d other) throws RemoteException;

    /** hashCodeRemote() */
    int a() throws RemoteException;
}

// Stand-in for Google Maps' internal interface IBitmapDescriptorFactoryDelegate (obfuscated
// com.google.android.gms.maps.model.a.a_2). Written from b_2 and c beside it, which declare no call of it.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface a_2 extends IInterface {
}

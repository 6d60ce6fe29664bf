package privaza.android.baselib.model;

import java.io.Serializable;

/** A delivery address as the order confirmation screen shows it, line by line. */
public interface Address extends Serializable {

    String getLine1();

    String getLine2();

    String getLine3();

    String getLine4();

    String getPincode();

    String getPhone();
}

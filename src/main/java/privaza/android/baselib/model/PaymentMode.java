package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A payment option as the payment screen lists it, with the order rows it adds. */
public interface PaymentMode extends Serializable {

    String getName();

    /**
     * PaymentOption returns an empty list, never null, when it adds no rows.
     */
    ArrayList<CartItem> getOrderDetails();
}

package privaza.android.baselib.model;

import java.io.Serializable;

/** A cart line as the payment screen counts it. */
public interface CartProduct extends Serializable {

    /**
     * Number of units on this line, not the number of lines.
     */
    int getQuantity();
}

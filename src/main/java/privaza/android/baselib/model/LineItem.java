package privaza.android.baselib.model;

import java.io.Serializable;

/** One row of an order summary (sub total, shipping, discount, ...) as the confirmation screen reads it. */
public interface LineItem extends Serializable {

    String getName();

    /**
     * Read with isCharge to know whether it adds or subtracts.
     */
    float getAmount();

    /** True when the amount adds to the total, false when it is taken off. */
    boolean isCharge();
}

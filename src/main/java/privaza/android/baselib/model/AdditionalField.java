/*
 * Holds one extra charge of a payment option as a plain mutable bean;
 * PaymentOption.getOrderDetails reads its label, amount and applied flag each time it is called
 * and turns them into one CartItem row.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/** An extra charge of a payment option (e.g. the cash-on-delivery charge) sent with the order. */
public class AdditionalField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String label;
    private float amount;
    /**
     * Becomes the CartItem addition flag, so true makes the amount add to the order total and
     * false makes it taken off.
     */
    private boolean applied;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}

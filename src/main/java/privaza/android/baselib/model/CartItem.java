package privaza.android.baselib.model;

/**
 * One row of an order summary: a title, an amount and whether the amount adds to the total.
 * getName/getDescription read the title, getValue the amount, isCharge the addition flag.
 * (A cart line is a CartItem2.)
 */
public class CartItem implements LineItem {

    private static final long serialVersionUID = 1L;

    private String title;
    private float amount;
    /**
     * True adds amount to the total, false takes it off.
     */
    private boolean addition;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Same value as getAmount, under a second name.
     */
    public float getValue() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAddition() {
        return addition;
    }

    public boolean isCharge() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }

    /**
     * Same flag as setAddition; isAddition and isCharge read it.
     */
    public void setAdditive(boolean additive) {
        this.addition = additive;
    }
}

package privaza.android.baselib.model;

import java.io.Serializable;

/** A cart line as the cart screen reads it. */
public interface CartLineItem extends Serializable {

    Product getProduct();

    int getQuantity();

    /** The variant id of the line. */
    String getId();

    /**
     * Index of the chosen variant in getProduct().getVariants().
     */
    int getVariantPosition();

    void setOutOfStock(boolean outOfStock);
}

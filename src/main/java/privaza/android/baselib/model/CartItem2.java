/*
 * Carries one cart line that the cart screen reads through CartLineItem and the payment screen
 * through CartProduct, with both views reading the same quantity field. The chosen variant is
 * stored twice, as a position in product.getVariants() and as an id, and the class does not derive
 * either one from the other.
 */
package privaza.android.baselib.model;

/**
 * One cart line: a product, the chosen variant (index into the product's variants and its id) and
 * the quantity. getVariantIndex/getVariantPosition share one field, getId/getVariantId another.
 */
public class CartItem2 implements CartLineItem, CartProduct {

    private static final long serialVersionUID = 1L;

    private Product product;
    private int quantity;
    private String variantId;
    /**
     * A position in the product's variant list; nothing here checks it against that list's size.
     */
    private int variantIndex;
    private boolean local;
    private boolean outOfStock;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getId() {
        return variantId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    /**
     * Stores the decimal text of the number, so setVariantId(42) makes getId() and getVariantId()
     * return "42".
     */
    public void setVariantId(int variantId) {
        this.variantId = String.valueOf(variantId);
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getVariantPosition() {
        return variantIndex;
    }

    /**
     * Writes the same field as setVariantIndex, and the last call wins.
     */
    public void setVariantPosition(int variantPosition) {
        this.variantIndex = variantPosition;
    }

    public boolean isLocal() {
        return local;
    }

    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }
}

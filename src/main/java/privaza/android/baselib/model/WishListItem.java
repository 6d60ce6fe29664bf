/*
 * Serializable wish-list entry holding one Product, which is null until setProduct is called.
 */
package privaza.android.baselib.model;

/** One wish-list entry: the wished product. */
public class WishListItem implements WishItem {

    private static final long serialVersionUID = 1L;

    private Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}

package privaza.android.baselib.model;

import java.io.Serializable;

/** A wish-list entry as the profile page reads it. */
public interface WishItem extends Serializable {

    /**
     * WishListItem returns null here until setProduct is called.
     */
    Product getProduct();
}

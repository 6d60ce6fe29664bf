package privaza.android.baselib.model;

import java.io.Serializable;

/** A product filter group as the product list keeps and passes it on (see Facet). */
public interface ProductFilter extends Serializable {
}

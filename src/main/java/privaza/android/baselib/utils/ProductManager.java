package privaza.android.baselib.utils;

import android.content.Context;

import java.util.List;

import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;

/** Variant look-ups on a product. */
public class ProductManager {

    private static ProductManager instance;

    private ProductManager() {
    }

    /**
     * The context is not read.
     */
    public static synchronized ProductManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    /** The variant with the given id; with no such id (e.g. "") the product's first variant. */
    public ProductVariant findVariant(Product product, String variantId) {
        // product must be non-null. With no variants at all the result is null.
        int position = findVariantPosition(product, variantId);
        List<ProductVariant> variants = product.getVariants();
        if (position != -1) {
            return variants.get(position);
        }
        return variants != null && !variants.isEmpty() ? variants.get(0) : null;
    }

    /** The index of the variant in product.getVariants(), or -1. */
    public int findVariantPosition(Product product, String variantId) {
        List<ProductVariant> variants = product.getVariants();
        // A null id matches nothing, so findVariant falls back to the first variant.
        if (variants == null || variantId == null) {
            return -1;
        }
        for (int i = 0; i < variants.size(); i++) {
            // Called on variantId, so a variant with a null id never matches and does not throw.
            if (variantId.equals(variants.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
}

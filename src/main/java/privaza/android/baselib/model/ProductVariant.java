/*
 * Holds one variant's price, stock and shipping data. price is the selling price, read as the sale
 * or discounted price, and retailPrice is the compare price, read as the MRP. Each group of
 * getters reads a single field, so changing one setter changes every alias in that group.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One buyable variant of a product (an option combination) with its prices, stock and shipping.
 * The parser and the screens use different names for the same values (getPrice/getSalePrice/
 * getDiscountedPrice, getMrp/getComparePrice, ...); each group shares one field.
 */
public class ProductVariant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String variantId;
    private float price;
    private float retailPrice;
    /**
     * Stored as given and never computed here. For price 400 and retailPrice 500, the matching
     * figure would be (500 − 400) / 500 × 100 = 20, but it stays whatever was last set, even after
     * either price changes.
     */
    private float discountPercentage;
    /**
     * Also read as getInventoryQuantity. This class does not tie the count to stockTracked, so
     * whether a quantity of 0 means "out of stock" is decided by the caller.
     */
    private int quantity;
    private boolean stockTracked;
    private float shippingCharge;
    /**
     * Separate from shippingCharge, so a charge can be stored while this flag is false.
     * hasShipping, hasShippingCharge and isShippingApplicable all read this one flag.
     */
    private boolean shippingChargeApplicable;
    /**
     * Read back only as getSku.
     */
    private String code;
    private String productId;
    /**
     * Each entry holds the chosen value of one option. ProductOption.getValue returns the entry's
     * first value, or its name when it has no values.
     */
    private ArrayList<ProductOption> options;
    private ArrayList<ProductImage> images;
    /**
     * Set only from outside through setInCart. Nothing here derives it from a cart.
     */
    private boolean inCart;

    public String getId() {
        return variantId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public float getPrice() {
        return price;
    }

    public float getSalePrice() {
        return price;
    }

    public float getDiscountedPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMrp() {
        return retailPrice;
    }

    public float getComparePrice() {
        return retailPrice;
    }

    public void setRetailPrice(float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public float getDiscountPercent() {
        return discountPercentage;
    }

    public float getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(float discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getInventoryQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isInventoryTracked() {
        return stockTracked;
    }

    public boolean isInventoryManaged() {
        return stockTracked;
    }

    public void setStockTracked(boolean stockTracked) {
        this.stockTracked = stockTracked;
    }

    public float getShippingCharge() {
        return shippingCharge;
    }

    public float getShippingCharges() {
        return shippingCharge;
    }

    public void setShippingCharge(float shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

    public boolean hasShipping() {
        return shippingChargeApplicable;
    }

    public boolean hasShippingCharge() {
        return shippingChargeApplicable;
    }

    public boolean isShippingApplicable() {
        return shippingChargeApplicable;
    }

    public void setShippingChargeApplicable(boolean shippingChargeApplicable) {
        this.shippingChargeApplicable = shippingChargeApplicable;
    }

    public String getSku() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ProductOption> options) {
        this.options = options;
    }

    public ArrayList<ProductImage> getImages() {
        return images;
    }

    public boolean isInCart() {
        return inCart;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }
}

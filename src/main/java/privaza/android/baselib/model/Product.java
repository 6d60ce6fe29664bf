/*
 * Holds one product parsed from JSON, together with its option definitions, its buyable variants
 * (each with its own prices and stock) and its images. getVariantId ties the product to a single
 * variant id: it uses the product's own variantId field when that is set, and otherwise takes the
 * id of the first variant. The raw product JSON and the size chart JSON are kept as strings rather
 * than JSON objects, so the object stays Serializable. The lists are handed out and replaced by
 * reference, so a change made through a getter's result is seen by everyone who holds this
 * product.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop product as parsed from the product JSON. The parser fills it through one set of setters
 * (setProductId, setName, setProductUrl, setRawJson, setSizeChartJson) while the screens read it
 * through other names (getId, getTitle, getUrl, getJson, getSizeChart); each such pair shares one
 * field. Passed through Intents and Bundles, hence Serializable.
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String code;
    /**
     * The product keeps three separate date strings. Only createdAt has a getter here, and none of
     * them is parsed.
     */
    private String createdAt;
    private String creationDate;
    private String updatedAt;
    private String description;
    private ArrayList<ProductImage> images;
    private ArrayList<ProductOption> options;
    private ArrayList<ProductVariant> variants;
    private String productUrl;
    /**
     * Written by both setJson and setRawJson and read by getJson. The last of the two setters
     * called decides the stored text.
     */
    private String rawJson;
    private String sizeChartJson;
    private String soldBy;
    private ArrayList<String> validationMessages;
    private ArrayList<String> specialMessages;
    /**
     * Read only by getVariantId. When it is non-null it takes precedence over the ids of the
     * variants.
     */
    private String variantId;
    private boolean detailLoaded;
    private boolean enquiryOnly;
    private boolean outOfStock;
    private boolean returnable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return id;
    }

    public void setProductId(String productId) {
        this.id = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so sorting or editing it changes this product.
     */
    public ArrayList<ProductImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<ProductImage> images) {
        this.images = images;
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<ProductOption> options) {
        this.options = options;
    }

    public ArrayList<ProductVariant> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<ProductVariant> variants) {
        // Replaces the whole list. CartItem2 keeps a variant's position in this list, so
        // reordering or replacing the list makes a stored position point to a different variant.
        this.variants = variants;
    }

    public String getUrl() {
        return productUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getJson() {
        return rawJson;
    }

    public void setJson(String json) {
        this.rawJson = json;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public String getSizeChart() {
        return sizeChartJson;
    }

    public void setSizeChartJson(String sizeChartJson) {
        this.sizeChartJson = sizeChartJson;
    }

    public String getSoldBy() {
        return soldBy;
    }

    public ArrayList<String> getValidationMessages() {
        return validationMessages;
    }

    public void setValidationMessages(ArrayList<String> validationMessages) {
        this.validationMessages = validationMessages;
    }

    public void setSpecialMessages(ArrayList<String> specialMessages) {
        this.specialMessages = specialMessages;
    }

    /** The product's own variant id: that of its first variant (a product without options has only that one). */
    public String getVariantId() {
        // The checks run in this order so that get(0) is reached only when the list is non-null
        // and non-empty. For example, variantId "5" returns "5". A null variantId with variants
        // ["11", "12"] returns "11". A null variantId with a null or empty list returns null.
        return variantId != null || variants == null || variants.isEmpty() ? variantId : variants.get(0).getVariantId();
    }

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public boolean isEnquiryOnly() {
        return enquiryOnly;
    }

    public void setEnquiryOnly(boolean enquiryOnly) {
        this.enquiryOnly = enquiryOnly;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }
}

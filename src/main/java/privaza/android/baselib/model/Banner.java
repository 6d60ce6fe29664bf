package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A banner or promo image with what it links to (category, subcategory, product or web page).
 * The handler fills it through setLinkId/setLinkType/setLink/setSubCategory and the screens read
 * the same fields as getId/getType/getLink or getUrl/getCategory or getCategoryModel.
 */
public class Banner implements BannerItem, ProductDetails, Serializable {

    private static final long serialVersionUID = 1L;

    private String linkId;
    private String linkType;
    private String link;
    private String title;
    private ProductImage image;
    private Category category;

    /**
     * Returns linkId: the id of the linked target, not of the banner.
     */
    public String getId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLink() {
        return link;
    }

    /**
     * Same field as getLink, under the name BannerItem reads.
     */
    public String getUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public ProductImage getImage() {
        return image;
    }

    public void setImage(ProductImage image) {
        this.image = image;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Same field as getCategory, under the name BannerItem reads.
     */
    public Category getCategoryModel() {
        return category;
    }

    /**
     * A SubCategory is stored as its Category, so both category getters return it typed as
     * Category.
     */
    public void setSubCategory(SubCategory subCategory) {
        this.category = subCategory;
    }
}

package privaza.android.baselib.model;

/** A subcategory a banner links to; its id is the subcategory id. */
public class SubCategory extends Category {

    private static final long serialVersionUID = 1L;

    /**
     * Overridden so a banner's subcategory id is this item's own id.
     */
    @Override
    public String getSubCategoryId() {
        return getId();
    }
}

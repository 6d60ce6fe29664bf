package privaza.android.baselib.model;

/** What AppConfigManager needs of a category to lay it out as a product entry. */
public interface ProductItem {

    /**
     * Category returns its own id here, not its subCategoryId.
     */
    String getId();

    String getTitle();
}

package privaza.android.baselib.model;

/** What AppConfigManager needs of a banner to lay it out as a product entry. */
public interface ProductDetails {

    /**
     * For a Banner this is the link id, not a banner id.
     */
    String getId();

    String getTitle();
}

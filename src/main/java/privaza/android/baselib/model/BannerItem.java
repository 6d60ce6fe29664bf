package privaza.android.baselib.model;

import java.io.Serializable;

/** A home-screen banner or promo as the home screen reads it. */
public interface BannerItem extends Serializable {

    /**
     * For a Banner this is the link target's id, not a banner id.
     */
    String getId();

    String getType();

    String getUrl();

    String getTitle();

    ProductImage getImage();

    Category getCategoryModel();
}

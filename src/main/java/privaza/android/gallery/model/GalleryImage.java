/*
 * Serializable holder for one gallery image, so it can be put in an Intent or Bundle as a
 * Serializable extra; setSrc and setImageUrl write the one URL field, so the later call wins.
 */
package privaza.android.gallery.model;

import java.io.Serializable;

/** One gallery image (JSON "id", "caption", "src"); getSrc and getImageUrl read the same URL. */
public class GalleryImage implements Serializable {

    /**
     * Explicit serialization version id; changing it makes earlier serialized objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String caption;
    private String imageUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSrc() {
        return imageUrl;
    }

    public void setSrc(String src) {
        this.imageUrl = src;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

package privaza.android.baselib.model;

import java.io.Serializable;

/** One image of a product or banner; getUrl, getImageUrl and getSrc read the same URL. */
public class ProductImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A single URL: no sizes or alternates are kept.
     */
    private String url;
    private int position;

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public String getSrc() {
        return url;
    }

    /**
     * The one setter behind getUrl, getImageUrl and getSrc.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }
}

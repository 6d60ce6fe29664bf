/*
 * Models one node of the category tree. Children are held as Category objects in subCategories,
 * and Banner.setSubCategory shows these may be SubCategory objects. A child points to its parent
 * only by parentId, not by reference. Several getters are aliases over one field, so the
 * ProductItem view and the screens can each read it under their own name.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop category with its subcategories. getTitle/getName, getSubCategories/getChildren and
 * getLink/getUrl each read one field. Passed through Intents, hence Serializable.
 */
public class Category implements ProductItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String collectionId;
    private String title;
    private String type;
    /**
     * A concrete ArrayList, which is Serializable, so the whole tree can go into an Intent. It
     * stays null until setSubCategories is called, and getChildren returns this same list, so a
     * change made through one getter shows through the other.
     */
    private ArrayList<Category> subCategories;
    /**
     * A parent is linked by id only, so serializing a subcategory does not pull its parent tree in
     * with it.
     */
    private String parentId;
    private int position;
    private boolean visible;
    private String link;
    private String sortOrder;
    private String subCategoryId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Category> getSubCategories() {
        return subCategories;
    }

    public ArrayList<Category> getChildren() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<Category> subCategories) {
        this.subCategories = subCategories;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl() {
        return link;
    }

    /**
     * Writes the same field as setLink, so whichever of the two is called last decides what
     * getLink and getUrl return.
     */
    public void setUrl(String url) {
        this.link = url;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /** Set only for a subcategory; the product search then filters by subcategory id. */
    public String getSubCategoryId() {
        return subCategoryId;
    }
}

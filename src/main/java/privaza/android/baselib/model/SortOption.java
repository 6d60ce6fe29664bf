/*
 * Serializable data holder with four string fields and no checks. Each field has one setter and
 * one getter, and they use different names. A field that is never set reads back as null.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/** One product sort choice; set as id/title/field/order, read as value/name/sortBy/sortDirection. */
public class SortOption implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String value;
    private String name;
    private String sortBy;
    private String sortDirection;

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.value = id;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setField(String field) {
        this.sortBy = field;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setOrder(String order) {
        this.sortDirection = order;
    }
}

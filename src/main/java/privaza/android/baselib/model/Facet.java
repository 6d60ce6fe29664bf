/*
 * Holds one filter group's name, display name, type, FeatureField values and a selected count.
 * Plain getters and setters fill these fields. clone returns a copy whose value list is new and
 * filled with clones of each value, while the strings stay shared.
 */
package privaza.android.baselib.model;

import java.util.ArrayList;

/**
 * One filter group of a product search ("facet") with its values. setFacetName/setName,
 * setFacetType/setType and setFacetValues/setValues fill the same fields.
 */
public class Facet implements FilterCategory, ProductFilter, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String type;
    /**
     * May be null. clone keeps it null rather than making an empty list, and getValues returns
     * this same list rather than a copy.
     */
    private ArrayList<FeatureField> values;
    /**
     * Stored as set. Nothing here counts it from the values' selected flags.
     */
    private int selectedCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFacetName(String facetName) {
        this.name = facetName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFacetType(String facetType) {
        this.type = facetType;
    }

    public ArrayList<FeatureField> getValues() {
        return values;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this facet.
     */
    public void setValues(ArrayList<FeatureField> values) {
        this.values = values;
    }

    public void setFacetValues(ArrayList<FeatureField> facetValues) {
        this.values = facetValues;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    @Override
    public Object clone() {
        try {
            // The values and each value are copied too, so toggling one leaves the copy as it was.
            Facet copy = (Facet) super.clone();
            if (values != null) {
                // super.clone copied only the list reference, so both facets would share one list
                // without this new list.
                copy.values = new ArrayList<FeatureField>();
                for (FeatureField value : values) {
                    // FeatureField.clone is a field-by-field copy. Its fields are strings,
                    // booleans and an int, so each copy's selected flag is its own.
                    copy.values.add((FeatureField) value.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot occur, because Facet implements Cloneable. Wrapping the exception lets clone
            // declare no checked exception.
            throw new AssertionError(e);
        }
    }
}

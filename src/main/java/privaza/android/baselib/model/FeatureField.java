package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A generic id/name/value bean: a form field (guest login, feedback, reservation rows), a
 * country/state/city/pincode, or one value of a product filter. getType/getInputType share the
 * JSON "input_type" field; a filter value's display name is its name.
 */
public class FeatureField implements FormField, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String key;
    private String value;
    private String label;
    private String inputType;
    private boolean required;
    private boolean selected;
    private String min;
    private String max;
    private int dependentOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The value a selected filter sends: its key, or its value when it has no key. */
    public String getFilterValue() {
        if (key != null && key.length() > 0) {
            return key;
        }
        return value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return inputType;
    }

    public void setType(String type) {
        this.inputType = type;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setDependentOn(int dependentOn) {
        this.dependentOn = dependentOn;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

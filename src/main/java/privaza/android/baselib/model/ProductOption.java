package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product option (e.g. "Color" with its values) or, inside a variant, the chosen value of one
 * option. getId and setOptionId share one field.
 */
public class ProductOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<String> values;
    private String optionId;
    private String code;
    private String productId;
    private int position;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list itself, not a copy; null until setValues runs.
     */
    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /** The first value when there is one, else the name (a variant's sub-option keeps its value there). */
    public String getValue() {
        // An empty or null list falls back to name, e.g. name "Red" with [] gives "Red"; ["S","M"]
        // gives "S".
        if (values != null && values.size() > 0) {
            return values.get(0);
        }
        return name;
    }

    public String getId() {
        return optionId;
    }

    public void setId(String id) {
        this.optionId = id;
    }

    /**
     * setId and setOptionId write the same field.
     */
    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

package privaza.android.baselib.model;

/** A filled-in form field as the register request reads it. */
public interface FormField {

    /**
     * The text the user entered in this field.
     */
    String getValue();
}

package privaza.android.baselib.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A payment option of the store (cash on delivery, bank deposit, ...). The option's JSON is kept
 * as a String so the object stays Serializable.
 */
public class PaymentOption implements PaymentMode {

    private static final long serialVersionUID = 1L;

    private String label;
    private String paymentOptionType;
    private ArrayList<AdditionalField> additionalFields;
    private String rawJson;

    public String getName() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPaymentOptionType() {
        return paymentOptionType;
    }

    public void setPaymentOptionType(String paymentOptionType) {
        this.paymentOptionType = paymentOptionType;
    }

    public ArrayList<AdditionalField> getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(ArrayList<AdditionalField> additionalFields) {
        this.additionalFields = additionalFields;
    }

    /** One order row per additional field: its label and amount, added when it is applied. */
    public ArrayList<CartItem> getOrderDetails() {
        ArrayList<CartItem> items = new ArrayList<CartItem>();
        // No additional fields gives an empty list, never null.
        if (additionalFields != null) {
            for (AdditionalField field : additionalFields) {
                // New rows and a new list on every call; editing them does not change this option.
                CartItem item = new CartItem();
                item.setTitle(field.getLabel());
                item.setAmount(field.getAmount());
                // An unapplied field still gets a row, but its amount is taken off rather than
                // added.
                item.setAddition(field.isApplied());
                items.add(item);
            }
        }
        return items;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        // Null stays null; build a JSONObject again from getRawJson() when one is needed.
        this.rawJson = rawJson != null ? rawJson.toString() : null;
    }
}

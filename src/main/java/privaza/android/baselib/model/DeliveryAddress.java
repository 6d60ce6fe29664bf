/*
 * Stores a customer address and presents it as four display lines through Address. Zip and phone
 * can each be written and read under several names, all sharing one field, so different parsers
 * and screens reach the same value. The display lines are computed on every read, so the setters
 * can be called in any order.
 */
package privaza.android.baselib.model;

/**
 * A customer's delivery address. zip is read as getZip/getZipCode/getPincode and phone as
 * getPhone/getMobile/getMobileNumber; the Address lines are name, street, "city, state", country.
 */
public class DeliveryAddress implements Address {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String address;
    private String city;
    private String state;
    private String country;
    /**
     * Not part of any of the four Address lines, so a landmark does not show on the confirmation
     * screen through Address.
     */
    private String landmark;
    private String zip;
    private String phone;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getZip() {
        return zip;
    }

    public String getZipCode() {
        return zip;
    }

    public String getPincode() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Writes the same field as setZip, and the last call wins.
     */
    public void setPincode(String pincode) {
        this.zip = pincode;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return phone;
    }

    public String getMobileNumber() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the same field as setPhone, and the last call wins.
     */
    public void setMobileNumber(String mobileNumber) {
        this.phone = mobileNumber;
    }

    public String getLine1() {
        return name;
    }

    public String getLine2() {
        return address;
    }

    public String getLine3() {
        // Built by concatenation on every call, so a missing part prints as "null". For example,
        // city "Pune" and a null state give "Pune, null".
        return city + ", " + state;
    }

    public String getLine4() {
        return country;
    }
}

/*
 * Holds one store location as text fields plus a list of phone numbers. Coordinates are stored as
 * strings, so a caller parses them before using them as numbers. The phone list starts empty, and
 * getPhoneNumbers and getPhones both hand out that same list.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One store location (contact) of the app: name, postal address, map position and phone numbers.
 * Built from the feature JSON by the library's parseContacts/parseLocations. getId/getLocationId
 * and getPhoneNumbers/getPhones read one field each.
 */
public class ContactGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String locationId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String country;
    /**
     * Kept as text exactly as given, so Double.parseDouble on a value that is empty or not numeric
     * throws NumberFormatException at the caller.
     */
    private String latitude;
    private String longitude;
    /**
     * Starts as an empty list, so a freshly built object never returns null from getPhones. A
     * later setPhoneNumbers(null) replaces it with null.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<String>();

    public String getId() {
        return locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the live list, so adding a number through it changes this object.
     */
    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getPhones() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}

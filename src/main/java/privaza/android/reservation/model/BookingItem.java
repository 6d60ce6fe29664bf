/*
 * Holds one booking's fields as plain strings plus a list of form rows; setters fill every field,
 * while only the status, features, added date, name and profile picture have getters. Every field
 * stays null until its setter runs, and getters then return null.
 */
package privaza.android.reservation.model;

import java.util.ArrayList;

import privaza.android.baselib.model.FeatureField;

/** One booking as read from the reservation JSON ("bookings"); its form rows are the features. */
public class BookingItem {

    private String bookingId;
    private String appId;
    private String userId;
    private String locationId;
    /**
     * Kept as free text; nothing here checks it against a fixed set of statuses.
     */
    private String bookingStatus;
    /**
     * setFeatures stores the caller's list object and getFeatures hands back that same object, so
     * a change made through either reference is seen by the other.
     */
    private ArrayList<FeatureField> features;
    /**
     * Both dates are stored as the exact strings the setters received, with no parsing or
     * formatting, so any date handling belongs to the reader.
     */
    private String addedDate;
    private String modifiedDate;
    private String name;
    private String email;
    private String profilePicture;
    private String phoneNumber;
    private String locationName;

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public ArrayList<FeatureField> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<FeatureField> features) {
        this.features = features;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}

/*
 * Holds one testimonial's fields as plain strings filled through setters. Only six values can be
 * read back: the id, message, name, picture, added date and location name. Every field is null
 * until its setter runs.
 */
package privaza.android.testimonail.model;

/**
 * One testimonial as read from the testimonial JSON ("testimonials"). getImageUrl reads the
 * profile picture, getDate the added date and getDetails the location name.
 */
public class Testimonial {

    private String testimonialId;
    private String appId;
    private String userId;
    private String message;
    /**
     * Two separate status strings; nothing here ties them together or checks their values.
     */
    private String approveStatus;
    private String status;
    private String profilePicture;
    /**
     * getDate returns this string exactly as the setter received it, with no parsing or
     * formatting.
     */
    private String addedDate;
    private String modifiedDate;
    private String name;
    private String email;
    private String phoneNo;
    /**
     * A null location name makes getDetails return null, so callers showing details must allow for
     * that.
     */
    private String locationName;
    /**
     * The location id can be set but not read back.
     */
    private String locationId;

    public String getTestimonialId() {
        return testimonialId;
    }

    public void setTestimonialId(String testimonialId) {
        this.testimonialId = testimonialId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageUrl() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getDate() {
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

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getDetails() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}

/*
 * Holds one review's fields as plain strings filled through setters. Ids, date, rating, location
 * name, author, images, message and profile picture can be read back, but the location id and user
 * id cannot. Every field is null until its setter runs.
 */
package privaza.android.review.model;

/** One review as read from the review JSON ("reviews"). */
public class Review {

    private String reviewId;
    private String addedDate;
    /**
     * Kept as a string, not a number, so anyone comparing or drawing stars has to convert it and
     * handle null or non-numeric text.
     */
    private String rating;
    private String locationId;
    private String locationName;
    private String name;
    /**
     * A single string rather than a list, stored exactly as set.
     */
    private String images;
    private String message;
    private String userId;
    private String profilePicture;

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}

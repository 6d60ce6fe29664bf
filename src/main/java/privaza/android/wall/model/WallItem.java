/*
 * Carries one wall question as string fields set one by one and read through a few getters whose
 * names differ from their fields. Being Serializable, a whole instance can be written into an
 * Intent extra or Bundle, every field included, whether or not it has a getter.
 */
package privaza.android.wall.model;

import java.io.Serializable;

/**
 * One wall question as read from the wall JSON ("questions"). The detail screen reads the name as
 * getTitle, the message as getUpdateMessage and the profile picture as getImageUrl.
 */
public class WallItem implements Serializable {

    /**
     * Fixed explicitly, so a serialized instance still reads back after field changes that
     * serialization treats as compatible; changing this value makes earlier serialized forms fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String questionId;
    private String appId;
    private String userId;
    private String locationId;
    private String message;
    /**
     * Held as a single string, not a list; nothing here splits or checks it.
     */
    private String images;
    private String status;
    private String profilePicture;
    private String addedDate;
    private String modifiedDate;
    private String name;
    private String email;
    private String phoneNo;
    private String locationName;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Reads the field that setMessage writes, so trace the two together despite the different
     * names.
     */
    public String getUpdateMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Answers profilePicture, not images: these are separate fields with separate setters.
     */
    public String getImageUrl() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Answers the field written by setName, and null until setName has run.
     */
    public String getTitle() {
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

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}

/*
 * Plain holder for one feed post's fields, filled through setters while the feeds reply is parsed
 * and read back by the screens. Several values have two getters over one field, so either name
 * returns the same text. Nothing is validated or converted; each getter returns exactly what was
 * set, or null when it was never set.
 */
package privaza.android.feeds.model;

import java.util.ArrayList;

import privaza.android.baselib.model.ContactGroup;

/**
 * One feed post as read from the feeds JSON ("feeds"). getDate reads the display date, getMedia
 * the images JSON, getSource the social id and getTaggedContacts the locations.
 */
public class FeedItem {

    private String feedId;
    private String displayDate;
    private String modifiedDate;
    private String images;
    private String message;
    private String socialId;
    /**
     * Starts as an empty list, so getTaggedContacts returns a list even when no locations were
     * parsed; setLocations stores whatever it is given, including null.
     */
    private ArrayList<ContactGroup> locations = new ArrayList<ContactGroup>();
    private String location;
    private String name;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    /**
     * Reads the same field as getDisplayDate, so setDisplayDate changes both.
     */
    public String getDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getImages() {
        return images;
    }

    /**
     * Returns the same string as getImages, still unparsed.
     */
    public String getMedia() {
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

    /**
     * Returns the value stored by setSocialId.
     */
    public String getSource() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public ArrayList<ContactGroup> getTaggedContacts() {
        return locations;
    }

    public void setLocations(ArrayList<ContactGroup> locations) {
        this.locations = locations;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }
}

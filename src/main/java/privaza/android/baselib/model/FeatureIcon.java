package privaza.android.baselib.model;

/** The tab icon colours of one app feature, read from the query string of its icon path. */
public class FeatureIcon {

    /**
     * Every value is kept as the text read from the query string; no colour is parsed or checked
     * here.
     */
    private String featureId;
    private String activeColor;
    private String inactiveColor;
    private String badgeBackgroundColor;
    private String badgeTextColor;

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setActiveColor(String activeColor) {
        this.activeColor = activeColor;
    }

    public void setInactiveColor(String inactiveColor) {
        this.inactiveColor = inactiveColor;
    }

    public void setBadgeBackgroundColor(String badgeBackgroundColor) {
        this.badgeBackgroundColor = badgeBackgroundColor;
    }

    public void setBadgeTextColor(String badgeTextColor) {
        this.badgeTextColor = badgeTextColor;
    }
}

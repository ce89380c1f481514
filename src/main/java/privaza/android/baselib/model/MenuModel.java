/*
 * Holds the look of one menu entry: the feature it refers to, active and inactive colours, and a
 * badge's background colour and text. Unlike the Serializable models beside it, it does not
 * implement Serializable, so it cannot be passed as a Serializable extra.
 */
package privaza.android.baselib.model;

public class MenuModel {

    private String featureId;
    /**
     * Colours are kept as raw strings, and nothing here parses or checks their format.
     */
    private String activeColor;
    private String inactiveColor;
    private String badgeBgColor;
    private String badgeText;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(String activeColor) {
        this.activeColor = activeColor;
    }

    public String getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(String inactiveColor) {
        this.inactiveColor = inactiveColor;
    }

    public String getBadgeBgColor() {
        return badgeBgColor;
    }

    public void setBadgeBgColor(String badgeBgColor) {
        this.badgeBgColor = badgeBgColor;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }
}

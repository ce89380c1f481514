/*
 * Holds the app's theme as colour strings for the background, secondary background, text and
 * icons, plus a nested logo description. Neither the outer nor the nested class implements
 * Serializable.
 */
package privaza.android.baselib.model;

public class ThemeModel {

    /**
     * The colours are raw strings, and nothing here parses or validates them.
     */
    private String bg_color;
    private String secondary_bg_color;
    private String text_color;
    private String icon_color;
    /**
     * appLogoModel can be set but has no getter here, so nothing can read it back through
     * ThemeModel.
     */
    private AppLogoModel appLogoModel;

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getSecondary_bg_color() {
        return secondary_bg_color;
    }

    public void setSecondary_bg_color(String secondary_bg_color) {
        this.secondary_bg_color = secondary_bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public void setAppLogoModel(AppLogoModel appLogoModel) {
        this.appLogoModel = appLogoModel;
    }

    /**
     * As a static nested class it can be built without a ThemeModel instance. All four of its
     * fields have setters but no getters.
     */
    public static class AppLogoModel {

        private String logo_path;
        private String type;
        /**
         * position here is a String, unlike the int position fields in the other models.
         */
        private String position;
        private boolean show;

        public void setLogo_path(String logo_path) {
            this.logo_path = logo_path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}

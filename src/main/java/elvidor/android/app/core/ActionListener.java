package elvidor.android.app.core;

/**
 * Implemented by the activities that host the home fragments (tabs and container).
 * refreshCartBadge refreshes the host's cart badge; showFeatureTab brings up the tab of a feature.
 */
public interface ActionListener {

    void refreshCartBadge();

    /**
     * Both strings reach the host unchanged, and their use is up to the host.
     */
    void showFeatureTab(String featureId, String action);
}

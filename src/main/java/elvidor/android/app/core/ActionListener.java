package elvidor.android.app.core;

/**
 * Implemented by the activities that host the home fragments (tabs and container).
 * requestLogout refreshes the host's cart badge; loadLogo brings up the tab of a feature.
 */
public interface ActionListener {

    void requestLogout();

    void loadLogo(String featureId, String action);
}

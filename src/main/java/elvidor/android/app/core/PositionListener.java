package elvidor.android.app.core;

/**
 * Told which tab of the tab bar the user selected.
 */
public interface PositionListener {

    /**
     * Called on each selection, with position indexing the tab bar's tabs.
     */
    void onSelected(int position);
}

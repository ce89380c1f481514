/*
 * Pairs a tracking id string with a Tracker object from the Google Play services analytics
 * library, each set and read through plain accessors.
 */
package privaza.android.baselib.model;

import com.google.android.gms.analytics.Tracker;

public class TrackerModel {

    private String tracking_id;
   private Tracker tracker;
    private String type;


    public String getTracking_id() {
        return tracking_id;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}

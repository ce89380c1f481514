package privaza.android.baselib.model;

import com.google.android.gms.analytics.h;

public class TrackerModel {

    private String tracking_id;
   private h tracker;
    private String type;


    public String getTracking_id() {
        return tracking_id;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }

    public h getTracker() {
        return tracker;
    }

    public void setTracker(h tracker) {
        this.tracker = tracker;
    }
}

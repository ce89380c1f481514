/*
 * Serializable, cloneable filter made of a name, its values and a count of selected values. Only
 * the count can be set.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterModel implements Serializable, Cloneable {

    private String name;
    private ArrayList<FormModel> values;
    private int values_selected_count;

    public String getName() {
        return name;
    }

    public ArrayList<FormModel> getValues() {
        return values;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the same values list.
        return super.clone();
    }
}

/*
 * One serializable sort choice made of an id, a name and a sort_by string. All three are stored as
 * given, with no check against any set of allowed values.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class SortItems implements Serializable {

    private String id;
    private String name;
    private String sort_by;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }
}

/*
 * A serializable payment option made of three strings: an id, a name and a label. Each has a
 * getter and a setter, and nothing here checks them or relates one to another.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class PaymentOptionsModel implements Serializable {

    private String id;
    private String name;
    private String label;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

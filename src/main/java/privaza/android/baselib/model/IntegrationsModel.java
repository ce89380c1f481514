/*
 * Describes one integration field as a serializable bean with an id, type, label, value, a
 * required flag and an untyped details object.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class IntegrationsModel implements Serializable {

    /**
     * id has only a setter, so it can be stored but not read back through this class.
     */
    private String id;
    private String type;
    private String label;
    private String value;
    private boolean required;
    /**
     * detailsObject is typed Object, so readers must cast it to whatever was stored. Serializing
     * the model succeeds only if this object is itself serializable.
     */
    private Object detailsObject;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}

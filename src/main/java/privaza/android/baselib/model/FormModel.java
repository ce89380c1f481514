/*
 * Serializable description of one form field: its id, label, input type, current value, default
 * values, range bounds, an int dependent_on and a required flag.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class FormModel implements Serializable {

    private String id;
    private String label;
    private String input_type;
    private String value;
    private String default_values;
    /**
     * Both range bounds are strings and set-only, and nothing here reads or checks them.
     */
    private String minimum_range;
    private String maximum_range;
    /**
     * Stays 0 when never set.
     */
    private int dependent_on;
    /**
     * Stays false unless setRequired is called.
     */
    private boolean required;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}

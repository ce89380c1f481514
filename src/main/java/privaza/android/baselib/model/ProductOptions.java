/*
 * Describes one product option as a serializable bean: its own id, the product and variant ids it
 * belongs to, a name, a position and a list of string values.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOptions implements Serializable {

    private String id;
    private String product_id;
    private String variant_id;
    private String name;
    private int position;
    private ArrayList<String> values;

    /**
     * The option's own id is read and written through getOptions_id and setOptions_id, not through
     * getId and setId.
     */
    public String getOptions_id() {
        return id;
    }

    public void setOptions_id(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * setValues keeps the given list itself, so later changes to that list show through getValues.
     */
    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}

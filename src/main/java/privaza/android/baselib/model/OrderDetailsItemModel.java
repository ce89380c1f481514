/*
 * One line of an order's details: an id, a name, a float amount and an isAdd flag.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class OrderDetailsItemModel implements Serializable {

    private String id;
    private String name;
    /**
     * amount is a float, so totals built from many amounts can pick up rounding error. isAdd is
     * kept apart from amount, and nothing here applies it to the amount's sign.
     */
    private float amount;
    private boolean isAdd;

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

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}

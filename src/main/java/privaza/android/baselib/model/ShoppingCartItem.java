/*
 * One shopping cart line: a product, the chosen variant kept both as an index and as an id, a
 * quantity, a list position and an out-of-stock flag. Java serialization of it also writes the
 * ProductModel, so that type must be serializable too.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class ShoppingCartItem implements Serializable {

    private ProductModel product;
    /**
     * Index and id of the variant are stored independently; nothing here keeps them pointing at
     * the same variant.
     */
    private int variantIndex;
    /**
     * Stored as given, with no lower or upper bound enforced.
     */
    private int quantity;
    private String variant_id;
    private int position;

    private boolean isOutOfStock;

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    /**
     * Setter keeps the Is in its name, setIsOutOfStock, while the getter is isOutOfStock.
     */
    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

/*
 * Serializable wish list entry holding a product, the chosen variant by id and by index, a list
 * position and a store-availability flag.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class WishListItem implements Serializable{
    /**
     * Field carries an m prefix, but its accessors are getProduct and setProduct.
     */
    private ProductModel mProduct;
    private String variant_id;
    private int position;
    private int variantIndex;
    /**
     * False until setIsAvailable_onStore is called; the getter is isAvailable_onStore.
     */
    private boolean isAvailable_onStore;

    public ProductModel getProduct() {
        return mProduct;
    }

    public void setProduct(ProductModel mProduct) {
        this.mProduct = mProduct;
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

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public boolean isAvailable_onStore() {
        return isAvailable_onStore;
    }

    public void setIsAvailable_onStore(boolean isAvailable_onStore)
    {
        this.isAvailable_onStore = isAvailable_onStore;
    }
}

/*
 * Holds one purchasable variant of a product as a serializable bean. It carries identity, sku and
 * barcode, weight, three price figures, quantity and its check flag, tax and shipping settings, a
 * cart flag, and its own images and options.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Variant implements Serializable {

    /**
     * The variant's id is read and written through getVariants_Id and setVariants_Id.
     */
    private String variants_Id;
    /**
     * product_id, sku, position, the two timestamps, weight, weight_unit, taxable and productTax
     * have setters but no getters, so they can be filled in but not read back through this class.
     */
    private String product_id;
    private String title;
    private String sku;
    private String barcode;
    private int position;
    private String created_at;
    private String updated_at;
    private float weight;
    private String weight_unit;
    /**
     * price, original_price and total_discount are stored independently, and nothing here derives
     * one from another. For example, price 80 with original_price 100 does not make total_discount
     * 20 unless a caller sets it. The test reads price from each product's first variant.
     */
    private float price;
    private float original_price;
    private float total_discount;
    /**
     * quantity and the quantityCheck flag are separate values, and nothing here compares them.
     */
    private int quantity;
    private boolean quantityCheck;
    private boolean taxable;
    /**
     * productTax and shippingCharges are ints while the prices are floats. A charge such as 4.99
     * must be cast by the caller before setShippingCharges, and that cast truncates it to 4.
     */
    private int productTax;
    /**
     * requires_shipping is accessed through isShippingRequires and setShippingRequires.
     */
    private boolean requires_shipping;
    private int shippingCharges;
    /**
     * addedToCart starts false and changes only through its setter.
     */
    private boolean addedToCart;
    /**
     * Both lists start null and are stored and returned by reference, not copied.
     */
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<ProductOptions> optionList;

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public void setProductTax(int productTax) {
        this.productTax = productTax;
    }

    public boolean isShippingRequires() {
        return requires_shipping;
    }

    public void setShippingRequires(boolean requires_shipping) {
        this.requires_shipping = requires_shipping;
    }

    public int getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(int shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }
}

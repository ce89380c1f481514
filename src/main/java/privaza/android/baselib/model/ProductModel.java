/*
 * Holds one product as a serializable bean: text fields, handle and URL, timestamps, a cursor, two
 * raw JSON strings, a main image and an image list, its variants, its options and two flags. The
 * product loaders in the test hand back lists of this type, and the test reads titles, ids and the
 * first variant's price from them.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductModel implements Serializable {

    private String product_id;
    private String title;
    private String description;
    private String vendor;
    /**
     * tags, created_at and updated_at have setters but no getters here, so they can be filled in
     * but not read back.
     */
    private String tags;
    private String productHandle;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    /**
     * cursor is stored per product as a plain string, and nothing in this class uses it.
     */
    private String cursor;
    /**
     * jsonObject is a String, not a parsed object, so any JSON in it has to be parsed by whoever
     * reads it.
     */
    private String jsonObject;
    /**
     * size_chart_Json has a getter but no setter in this class, so it stays null on any object
     * filled only through setters.
     */
    private String size_chart_Json;
    /**
     * imageInfo is held apart from imageInfoList, and nothing here keeps the single image in step
     * with the list.
     */
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    /**
     * Lists start null and the getters return the stored list itself, not a copy. The test calls
     * getVariantList().get(0), so it relies on every returned product having at least one variant.
     */
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;
    /**
     * Both flags start false until a setter changes them.
     */
    private boolean isOutOfStock;
    private boolean isAllDetailsAvailable;

    public String getProduct_id() {
        return product_id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getSize_chart_Json() {
        return size_chart_Json;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }
}

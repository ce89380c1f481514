/*
 * Describes one block of a layout as a serializable bean. It carries the block's two ids, type,
 * name, position, item limit and timer, and the content it shows: banners, products, a category or
 * an untyped object. It also carries two flags that other code sets while handling the block, and
 * only one of them can be read back.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LayoutModel implements Serializable {

    private String id;
    /**
     * layout_id is a second identifier kept apart from id, and each has its own getter and setter,
     * so setting one never changes the other.
     */
    private String layout_id;
    private String type;
    private String name;
    private int position;
    /**
     * limit is a plain int, so a block that never had it set reports 0.
     */
    private int limit;
    /**
     * timer is kept as a string, and nothing here parses or checks it.
     */
    private String timer;
    /**
     * The content lists start out null and are stored by reference, so changes a caller makes to a
     * list it passed in show through the getters.
     */
    private ArrayList<BannerModel> list;
    private ArrayList<ProductModel> productModel;
    private CategoryModel categoryModel;
    /**
     * generic_object must be cast by its reader. Serializing the model fails unless this object is
     * serializable too.
     */
    private Object generic_object;
    /**
     * is_request_sent starts false and is read back through isIs_request_sent.
     */
    private boolean is_request_sent;
    /**
     * is_item_decorated has a setter but no getter, so it cannot be read through this class.
     */
    private boolean is_item_decorated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public Object getGeneric_object() {
        return generic_object;
    }

    public void setGeneric_object(Object generic_object) {
        this.generic_object = generic_object;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }
}

/*
 * Serializable category node whose child categories are of the same type, forming a tree. It also
 * holds ids, a name, type, handle, sort order, tags, an image, availability, position and time
 * strings. Some fields have only setters and cannot be read back here.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable {

    private String category_id;
    private String parent_id;
    private String category_name;
    private String description;
    private String categoryType;
    private String handle;
    /**
     * The sort order is text, and this class does no comparison with it.
     */
    private String sortOrder;
    /**
     * Tags are held twice, as one string here and as a list below, and setting one does not change
     * the other.
     */
    private String tags;
    private ArrayList<String> tagsForCategory;
    private ImageInfo imageInfo;
    private boolean isAvailable;
    private int position;
    private String published_at;
    private String updated_at;
    /**
     * Serializing a category serializes its whole subtree. The field is null until set.
     */
    private ArrayList<CategoryModel> subCategories;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this category.
     */
    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }
}

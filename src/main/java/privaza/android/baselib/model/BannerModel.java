/*
 * Serializable banner record holding ids, a name and description, image and web URLs, type
 * strings, an image object, a linked category, availability, position and time strings. Several
 * fields have only setters, so they are stored but cannot be read back through this class.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class BannerModel implements Serializable {

    private String banner_id;
    private String parent_id;
    private String banner_name;
    private String description;
    private String banner_url;
    private String web_url;
    private String link_type;
    private String view_type;
    private String image_type;
    /**
     * Serializing a banner also serializes the image object and the linked category, so both types
     * must be Serializable or writing fails.
     */
    private ImageInfo imageInfo;
    private CategoryModel categoryModel;
    private boolean isAvailable;
    /**
     * Stays 0 when never set.
     */
    private int position;
    private String published_at;
    private String updated_at;
    /**
     * Start and end times are kept as raw strings, and nothing here parses or compares them.
     */
    private String start_time;
    private String end_time;

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * Returns link_type, so the accessor name differs from the field it exposes.
     */
    public String getType_of_banner() {
        return link_type;
    }

    /**
     * Writes link_type, the same field that getType_of_banner reads.
     */
    public void setType_of_banner(String link_type) {
        this.link_type = link_type;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}

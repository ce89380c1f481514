/*
 * Holds one product image as a serializable bean: its own id, the id of the product it belongs to,
 * two image addresses (src and originalSrc), a position and two timestamp strings.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private String imageId;
    /**
     * product_id, position, created_at and updated_at have setters but no getters, so other code
     * can fill them in but cannot read them back through this class.
     */
    private String product_id;
    private String src;
    private String originalSrc;
    private int position;
    private String created_at;
    private String updated_at;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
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
}

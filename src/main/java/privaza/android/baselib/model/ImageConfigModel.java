/*
 * Serializable holder for three image layout values, a view type, an alignment type and a
 * half-width in pixels, with a toString that renders them as brace-wrapped key:value text.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

public class ImageConfigModel implements Serializable {

    private String image_view_type;
    private String image_alignment_type;
    private int half_width_px;

    public String getImage_view_type() {
        return image_view_type;
    }

    public void setImage_view_type(String image_view_type) {
        this.image_view_type = image_view_type;
    }

    public String getImage_alignment_type() {
        return image_alignment_type;
    }

    public void setImage_alignment_type(String image_alignment_type) {
        this.image_alignment_type = image_alignment_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    public void setHalf_width_px(int half_width_px) {
        this.half_width_px = half_width_px;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, the number included, and a null string prints
        // as 'null'; for example, half_width_px 120 yields ,half_width_px:'120' before the closing
        // brace.
        return "{" +
                "image_view_type:\'" + image_view_type + '\'' +
                ",image_alignment_type:\'" + image_alignment_type + '\'' +
                ",half_width_px:\'" + half_width_px + '\'' +
                '}';
    }
}

/*
 * Picasso transformation that scales a bitmap to fit the configured limits and keeps its aspect
 * ratio. Landscape images are sized to maxWidth and all other images to maxHeight. If scaling
 * throws, it retries once with the width rounded down to an even number. If that fails too, it
 * returns a placeholder drawable. key() names the transformation by its limits so Picasso can tell
 * cached results apart.
 */
package ru.truba.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {

    int maxWidth;
    int maxHeight;
    /**
     * The context is used only to reach resources for the fallback image.
     */
    Context context;

    public ResizeTransformation(Context context, int maxWidth, int maxHeight){
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int targetWidth, targetHeight;
        double aspectRatio;

        // The ratio comes from the other side, so the result may be larger than the source.
        // Example: 1200x800 with maxWidth 600 gives ratio 0.667 and height 400. A square source
        // goes to the else branch, so both sides become maxHeight.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            // The int cast truncates the fraction. For example, 1000x333 with maxWidth 500 gives
            // 166.5, which becomes 166.
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects a transformation to recycle its source whenever it returns a
            // different bitmap.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
        }catch (Exception e){
            try {
                // An odd width is reduced by one, so 601 becomes 600. An even width has nothing to
                // retry, so it rethrows straight to the fallback.
                if (targetWidth%2 !=0) {
                    result = Bitmap.createScaledBitmap(source, (targetWidth-(targetWidth%2)), targetHeight, false);
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                    }
                } else {
                    throw e;
                }
            }
            catch(Exception ex){
                // fall back to the placeholder image when scaling fails
                result = BitmapFactory.decodeResource(context.getResources(),GalleryResources.DrawableIds.icon_product_no_image);
                // The placeholder is a new bitmap, so the source is recycled here as well.
                source.recycle();
            }
        }

        return result;
    }

    @Override
    public String key() {
        // A pair of limits such as 800 by 600 gives "800x600". Instances with the same limits
        // therefore share cached results, because the context is not part of the key.
        return maxWidth+"x"+maxHeight;
    }
}

/*
 * Looks up a product's variant by id, returning either the variant or its index, through one
 * lazily created instance.
 */
package privaza.android.baselib.core;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class VariantFinder {
    private static VariantFinder instance;
    private static Context context;

    public static VariantFinder getInstance(Context ctx) {
        if(instance == null) {
            // Only the first call's context is kept.
            context = ctx;
            instance = new VariantFinder();
        }
        return instance;
    }

    public Variant findVariant(ProductModel product, String variantId) {
        ArrayList<Variant> list = product.getVariantList();
        for(int index = 0; index < list.size(); index++) {
            Variant item = list.get(index);
            // Matching is exact and case-sensitive, unlike the equalsIgnoreCase checks in
            // AppState. The variant list must not be null, and each variant scanned needs a
            // non-null id.
            if(item.getVariants_Id().equals(variantId)) {
                return item;
            }
        }
        return null;
    }

    public int findVariantIndex(ProductModel product, String variantId) {
        ArrayList<Variant> list = product.getVariantList();
        for(int index = 0; index < list.size(); index++) {
            Variant item = list.get(index);
            if(item.getVariants_Id().equals(variantId)) {
                return index;
            }
        }
        // -1 means no variant has that id, the same case where findVariant returns null.
        return -1;
    }

}

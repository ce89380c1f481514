/*
 * Plain JUnit test, without Robolectric, of VariantFinder's two lookups over a product with three
 * variants. findVariant returns the matching Variant or null; findVariantIndex returns its list
 * position or -1.
 */
package privaza.android.baselib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The product page and the cart find the chosen variant of a product by its variant id.
 */
public class VariantFinderTest {

    private static Variant variant(String id, String title) {
        Variant variant = new Variant();
        variant.setVariants_Id(id);
        variant.setTitle(title);
        return variant;
    }

    @Test
    public void findsTheVariantWithTheChosenId() {
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant("101", "S / Red"));
        variants.add(variant("102", "M / Red"));
        variants.add(variant("103", "L / Blue"));
        ProductModel product = new ProductModel();
        product.setVariantList(variants);
        // A null context is passed; both lookups work without one here.
        VariantFinder finder = VariantFinder.getInstance(null);

        // new String makes an equal but distinct object, so the match must compare text, not
        // identity. assertSame requires the very list element back, not a copy.
        assertSame(variants.get(1), finder.findVariant(product, new String("102")));
        assertEquals(2, finder.findVariantIndex(product, "103"));
        assertNull(finder.findVariant(product, "999"));
        assertEquals(-1, finder.findVariantIndex(product, "999"));
    }
}

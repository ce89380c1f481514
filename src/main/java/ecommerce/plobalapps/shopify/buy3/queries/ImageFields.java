package ecommerce.plobalapps.shopify.buy3.queries;

import com.e.a.ah;

/**
 * The product fields the app maps (ModelMapper.toProduct): details, options, variants, and the images selected by
 * the given image definition (for the product images and the variant images).
 */
public class ImageFields implements ah.gp {

    private static final int PAGE_SIZE = 250;

    private final ah.eh imageDefinition;

    /**
     * The definition is kept and reused each time a() runs, so one instance can build several
     * product selections.
     */
    public ImageFields(ah.eh imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void a(ah.go product) {
        // Images and variants share one PAGE_SIZE, and variant images use the same definition as
        // product images.
        product.a().b().c().d().e().f().g().h().i()
                .a(args -> args.a(PAGE_SIZE), images -> images.a(edge -> edge.a(imageDefinition)))
                .a(option -> option.a().b())
                .b(args -> args.a(PAGE_SIZE), variants -> variants.a(edge -> edge.a(variant -> variant
                        .a().b().c().d().e().f().g()
                        .a(imageDefinition)
                        .a((ah.gp) variantProduct -> {
                        })
                        .a((ah.hg) selectedOption -> selectedOption.a()))));
    }
}

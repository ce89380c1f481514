package ecommerce.plobalapps.shopify.buy3.queries;

import com.e.a.ah;

/**
 * The checkout fields the app maps (ModelMapper.toCheckout), for a checkout that has no shipping line yet: without
 * the shipping line and the shipping rates.
 */
public class CheckoutUpdateInput implements ah.bl {

    private static final int PAGE_SIZE = 250;

    @Override
    public void a(ah.bk checkout) {
        checkout.a().b().c().d().e().f().g().h()
                .a(args -> args.a(PAGE_SIZE), lineItems -> lineItems.a(edge -> edge.a(line -> line.a().b()
                        .a(variant -> variant.c().e()))))
                .a((ah.c) giftCard -> giftCard.a().b().c())
                .a((ah.fq) order -> order.c().d())
                .a((ah.er) ShopFields::address);
    }

    /**
     * Package-visible so CheckoutInput can apply the same rate fields to the available rates and
     * to the shipping line.
     */
    static void shippingRate(ah.hi rate) {
        rate.a().b().c();
    }
}

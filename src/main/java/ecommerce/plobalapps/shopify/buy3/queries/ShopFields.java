package ecommerce.plobalapps.shopify.buy3.queries;

import com.e.a.ah;

/**
 * The customer fields the app maps (ModelMapper.toCustomerInfo): id, name, email, default address, addresses and
 * orders with their lines.
 */
public class ShopFields implements ah.dh {

    /**
     * One value for addresses, orders, and the lines within each order.
     */
    private static final int PAGE_SIZE = 250;

    @Override
    public void a(ah.dg customer) {
        customer.a().b().c().d()
                .a((ah.er) ShopFields::address)
                .a(args -> args.a(PAGE_SIZE), addresses -> addresses.a(edge -> edge.a(ShopFields::address)))
                .b(args -> args.a(PAGE_SIZE), orders -> orders.a(edge -> edge.a(order -> order.a().b().c().d().e()
                        .a(args -> args.a(PAGE_SIZE), lineItems -> lineItems.a(lineEdge -> lineEdge.a(line -> line.a().b()
                                .a(variant -> variant.c().e())))))));
    }

    /**
     * Static and package-visible so CheckoutUpdateInput can reuse it for the checkout's address.
     */
    static void address(ah.eq address) {
        address.a().b().c().d().e().f().g().h().i().j().k();
    }
}

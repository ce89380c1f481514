package ecommerce.plobalapps.shopify.buy3.queries;

import com.e.a.ah;

/**
 * The checkout fields the app maps (ModelMapper.toCheckout), with the shipping line and the available shipping rates.
 */
public class CheckoutInput extends CheckoutUpdateInput {

    @Override
    public void a(ah.bk checkout) {
        // Super runs first, so this only adds the rates and the shipping line to the base
        // selection.
        super.a(checkout);
        checkout.a((ah.o) rates -> rates.a().a(CheckoutUpdateInput::shippingRate))
                .a((ah.hj) CheckoutUpdateInput::shippingRate);
    }
}

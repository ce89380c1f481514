/*
 * Pairs a float discount with a coupon code string, both read through getters.
 */
package ecommerce.privaza.shopify.cache;

public class Coupon {
	private float discount;
	private String couponCode;
	public float getDiscount() {
		return discount;
	}
	public String getCouponCode() {
		return couponCode;
	}

}

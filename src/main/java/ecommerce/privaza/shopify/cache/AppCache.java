/*
 * Holds static wishlist, category and cart lists and a coupon that every instance shares; the
 * constructor ignores its Context, and getCoupon returns the shared coupon, which starts as null.
 */
package ecommerce.privaza.shopify.cache;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;

public class AppCache {
	private static Placeholder placeholder=null; 
	private static Coupon coupon=null;
	static ArrayList<Object> wishListItems = new ArrayList<Object>();
	static ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
	static ArrayList<Object> cartItems = new ArrayList<Object>();
	
	public AppCache(Context c) {
	}
	
	public Coupon getCoupon(){
		return coupon;
	}
	

}

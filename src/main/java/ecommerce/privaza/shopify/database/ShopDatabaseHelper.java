/*
 * Stores wishlist, cart, address and key-value data in a local SQLite database at schema version
 * 1, using one writable handle opened in the constructor for every later call. Wishlist, cart and
 * key-value saves first query for an existing row by key, then either update that row or insert a
 * new one, so saving a key again rewrites it instead of adding a row. Cart rows are matched by
 * product id plus variant id: addToCart merges quantities and checks stock before writing, and
 * getCartItems rebuilds items by parsing the product JSON stored in each row. Many methods catch
 * database errors themselves and return a default message, an empty list or false instead of
 * throwing.
 */
package ecommerce.privaza.shopify.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

public class ShopDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Table and column names used to build queries; they must match the names that onCreate spells
	 * out literally in its CREATE TABLE statements.
	 */
	private final String wishListTable = "WishList";
	private final String wishListIdColumn = "Id";
	private final String productIdColumn = "productId";
	private final String productJsonColumn = "productJson";
	private final String cartTable = "Cart";
	private final String cartIdColumn = "Id";
	private final String cartProductIdColumn = "productId";
	private final String cartJsonColumn = "cart_json";
	private final String quantityColumn = "quantity";
	private final String variantIndexColumn = "variant_index";
	private final String variantIdColumn = "variant_id";
	private final String keyValueTable = "key_value";
	private final String keyValueIdColumn = "id";
	private final String keyColumn = "key";
	private final String valueColumn = "value";
	/**
	 * Opened once in the constructor and used by every query method, so no method opens the
	 * database again.
	 */
	private SQLiteDatabase database;
	private Context context;

	/**
	 * getWritableDatabase runs onCreate on first use, or onUpgrade after a version change, before
	 * context is assigned; this order works because neither of those methods reads context.
	 */
	public ShopDatabaseHelper(Context context) {
		super(context, "Shopify.db", null, 1);
		database = getWritableDatabase();
		this.context = context;
	}

	/**
	 * All four tables are created in one try block, so if one statement throws, the statements
	 * after it are skipped and only a debug message is logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE WishList ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT," + "productId TEXT,"
					+ "productJson TEXT);");

			// quantity and variant_index are TEXT columns, which is why addToCart and getCartItems
			// read them back with Integer.parseInt.
			db.execSQL("CREATE TABLE Cart ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT," + "productId TEXT,"
					+ "cart_json TEXT," + "quantity TEXT," + "variant_index TEXT,variant_id TEXT);");
			db.execSQL("CREATE TABLE Address ("
					+ "Id INTEGER PRIMARY KEY AUTOINCREMENT," + "USER_ID TEXT,"
					+ "FIRST_NAME TEXT,LAST_NAME TEXT," + "ADDRESS_1 TEXT,ADDRESS_2 TEXT,"
					+ "CITY TEXT,STATE TEXT,"
					+ "ZIPCODE TEXT,PHONE TEXT,COUNTRY TEXT,"
					+ "COMPANY TEXT," + "IS_DEFAULT INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE key_value ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "key TEXT,value TEXT);");
		} catch (Exception ex) {
			Logger.log("debug", "Shopify database tables not created");
		}
	}

	/**
	 * Drops every table and recreates it, so any version change discards all stored wishlist,
	 * cart, address and key-value rows instead of migrating them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + wishListTable);
		db.execSQL("DROP TABLE IF EXISTS " + cartTable);
		db.execSQL("DROP TABLE IF EXISTS " + "Address");
		db.execSQL("DROP TABLE IF EXISTS " + "key_value");
		onCreate(db);
	}

	/**
	 * Upserts by product id: if a row exists, its JSON is replaced through update, otherwise a new
	 * row is inserted; every exception is caught and dropped.
	 */
	public void saveWishListItem(String product_id, String product_json) {
		try {
			String select_query = " SELECT * FROM " + wishListTable + " where "
					+ productIdColumn + " =?";
			Cursor cursor = database.rawQuery(select_query, new String[] { String.valueOf(product_id) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put(productIdColumn, product_id);
					cv.put(productJsonColumn, product_json);
					try {
						// The update matches on product id alone, so it rewrites every wishlist
						// row that has this id.
						database.update(wishListTable, cv, productIdColumn + "=?",
								new String[] { String.valueOf(product_id) });
					} catch (Exception ex) {
						new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(),
								"", this.getClass().getSimpleName()).execute(new String[0]);
						Logger.log("debug", "WishList Table not updated");
					}
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put(productIdColumn, product_id);
				cv.put(productJsonColumn, product_json);
				try {
					database.insert(wishListTable, null, cv);
				} catch (Exception ex) {
					Logger.log("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Follows the same upsert as saveWishListItem but matches on product id only, so an update
	 * replaces the JSON in every variant row of that product and leaves quantity and variant
	 * columns unchanged. A new row gets no quantity, variant index or variant id.
	 */
	public void saveCartItem(String product_id, String product_json) {
		try {
			String select_query = " SELECT * FROM " + cartTable + " where "
					+ cartProductIdColumn + " =?";
			Cursor cursor = database.rawQuery(select_query, new String[] { String.valueOf(product_id) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					try {
						ContentValues cv = new ContentValues();
						cv.put(cartProductIdColumn, product_id);
						cv.put(cartJsonColumn, product_json);
						database.update(cartTable, cv, cartProductIdColumn + " = ?",
								new String[] { String.valueOf(product_id) });
					} catch (Exception ex) {
						new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(),
								"", this.getClass().getSimpleName()).execute(new String[0]);
						Log.d("debug", "cart Table not updated to insert list");
					}

				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put(cartProductIdColumn, product_id);
				cv.put(cartJsonColumn, product_json);
				cv.put(cartProductIdColumn, product_id);
				try {
					database.insert(cartTable, null, cv);
				} catch (Exception ex) {
					Log.d("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the stored JSON strings in the order the rows are read, or an empty list for an
	 * empty table. The first moveToNext on a new cursor lands on the first row, so the do-while
	 * reads every row.
	 */
	private ArrayList<String> getWishListJsons() {
		ArrayList<String> list = new ArrayList<String>();
		String query = "select * from " + wishListTable;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null && cursor.moveToNext()) {
			do {
				list.add(cursor.getString(cursor
						.getColumnIndex(productJsonColumn)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes every wishlist row with this product id; errors are ignored, so the caller cannot
	 * tell whether anything was removed.
	 */
	public void removeWishListItem(String product_id) {
		try {
			String query = "delete from " + wishListTable + " where "
					+ productIdColumn + "=?";
			database.execSQL(query, new Object[] { String.valueOf(product_id) });
		} catch (Exception e) {
		}
	}

	public void clearWishList() {
		try {
			String query = "delete from " + wishListTable;
			database.execSQL(query);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets an absolute quantity on the cart row that matches the item's product and variant, after
	 * an optional stock check, and returns a message string.
	 */
	public String updateCartQuantity(ShoppingCartItem item, int quantity) {
		ProductModel product = item.getProduct();
		Variant variant = Utility.getInstance(context).getVariantByVariantId(item.getVariant_id(), product.getVariantList()) ;
		// The loop overrides the Utility lookup with the last variant whose id equals the item's
		// variant id, ignoring case. If no id matches, variant keeps the value the lookup
		// returned.
		ArrayList<Variant> variants_all = product.getVariantList();
		for (int k = 0; k < variants_all.size(); k++) {
			if (!TextUtils.isEmpty(variants_all.get(k).getVariants_Id())
					&& !TextUtils.isEmpty(item.getVariant_id())) {
				String itemId = variants_all.get(k).getVariants_Id();
				if (item.getVariant_id().equalsIgnoreCase(itemId)) {
					variant = variants_all.get(k);
				}
			}
		}
		try {
			// When stock tracking is on, a request above stock returns the no-quantity message and
			// writes nothing; e.g. with stock 3, quantity 5 returns early, while quantity 3 goes
			// ahead.
			if (variant.isQuantityCheck()) {
				if (variant.getQuantity() < quantity)
					return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.no_quantity);
			}
			// The int quantity is written as a quoted literal because the column is TEXT; the
			// product and variant ids are bound as parameters.
			String updateQuery = "UPDATE " + cartTable + " SET "
					+ quantityColumn + "='" + quantity + "' " + " WHERE "
					+ cartProductIdColumn + "=? AND "
					+ variantIdColumn + "=?;";
			try {
				database.execSQL(updateQuery, new Object[] { String.valueOf(product.getProduct_id()),
						String.valueOf(variant.getVariants_Id()) });
				// The in-memory item changes only after execSQL succeeds, so a failed write leaves
				// the item and the row matching.
				item.setQuantity(quantity);
			} catch (Exception ex) {
				Logger.log("debug", "cart Table not updated");
			}
		} catch (Exception e) {

		}
		// This message is also returned after any caught exception, so it does not by itself
		// confirm that the row was written.
		return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.address_update_msg);
	}

	/**
	 * Adds quantity to an existing row for the same product and variant, or inserts a new row,
	 * checking stock against the total that would result.
	 */
	public String addToCart(ShoppingCartItem item, int quantity) {
		try {
			ProductModel product = item.getProduct();
			int position_val = item.getVariantIndex();
			Variant variant = Utility.getInstance(context).getVariantByVariantId(item.getVariant_id(), product.getVariantList()) ;

			ArrayList<Variant> variants_all = product.getVariantList();
			for (int k = 0; k < variants_all.size(); k++) {
				if (!TextUtils.isEmpty(variants_all.get(k).getVariants_Id())
						&& !TextUtils.isEmpty(item.getVariant_id())) {
					String itemId = variants_all.get(k).getVariants_Id();
					if (item.getVariant_id().equalsIgnoreCase(itemId)) {
						variant = variants_all.get(k);
					}
				}
			}

			String select_query = " SELECT * FROM " + cartTable + " where "
					+ cartProductIdColumn + " =? AND " + variantIdColumn + "=?;";

			Cursor cursor = database.rawQuery(select_query, new String[] {
					String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()) });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// The new total is the stored quantity plus the requested amount; e.g. a
					// stored "2" plus quantity 3 gives 5, which is rejected when stock tracking is
					// on and only 4 are in stock.
					int quantity_val = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(quantityColumn)))
							+ quantity;
					if (variant.isQuantityCheck()) {
						if (variant.getQuantity() < quantity_val) {
							return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.no_quantity);
						}
					}
					// Sets the product and variant ids to the same values the WHERE clause matches
					// on, so in effect only the quantity changes.
					String updateQuery = "UPDATE " + cartTable + " SET "
							+ cartProductIdColumn + "=?," + quantityColumn
							+ "='" + String.valueOf(quantity_val) + "',"
							+ variantIdColumn + "=?"
							+ " WHERE " + cartProductIdColumn + "=? AND "
							+ variantIdColumn + "=?;";

					try {
						database.execSQL(updateQuery, new Object[] {
								String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()),
								String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()) });
						// The item receives the merged total, not the amount just added.
						item.setQuantity(quantity_val);
					} catch (Exception ex) {
						Logger.log("debug", "cart Table not updated");
					}

					return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.added_to_your_bag);
				}
			} else {
				// With no existing row, stock is checked against the requested quantity alone.
				if (variant.isQuantityCheck()) {
					if (variant.getQuantity() < quantity)
						return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.no_quantity);
				}
				// Stores the product's full JSON with the quantity, the item's variant index and
				// the resolved variant id, which are the columns getCartItems reads back.
				ContentValues cv = new ContentValues();
				cv.put(cartProductIdColumn, product.getProduct_id());
				cv.put(cartJsonColumn, product.getJsonObject());
				cv.put(quantityColumn, quantity);
				cv.put(variantIndexColumn, position_val);
				cv.put(variantIdColumn, variant.getVariants_Id());

				try {
					database.insert(cartTable, null, cv);
				} catch (Exception ex) {
					Logger.log("error", "not inserted");
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		// Also reached after a caught exception, so the added message does not prove that the
		// insert succeeded.
		return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.added_to_your_bag);
	}

	/**
	 * Builds one ShoppingCartItem per cart row. Each row is parsed inside its own try, so a row
	 * whose JSON, quantity or variant index fails to parse is skipped and the list can be shorter
	 * than the table.
	 */
	public ArrayList<ShoppingCartItem> getCartItems() {
		ProductParser productParser = new ProductParser(context);
		ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
		String query = "select * from " + cartTable;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null && cursor.moveToNext()) {
			do {
				try {
					ShoppingCartItem item = new ShoppingCartItem();
					ProductModel product = productParser
							.parseCachedProduct(new JSONObject(cursor.getString(cursor
									.getColumnIndex(cartJsonColumn))), "");

					// If the parser returns null, the item is still added to the list, but without
					// a product.
					if (product != null) {
						item.setProduct(product);
						// Keeps the raw JSON on the product so that a later addToCart can store it
						// again through getJsonObject.
						product.setJsonObject(cursor.getString(cursor
								.getColumnIndex(cartJsonColumn)));
					}
					item.setQuantity(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(quantityColumn))));
					item.setVariantIndex(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(variantIndexColumn))));
					item.setVariant_id(cursor.getString(cursor
							.getColumnIndex(variantIdColumn)));
					list.add(item);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes only rows that match both the product id and the variant id, so other variants of
	 * the same product stay in the cart.
	 */
	public void removeCartItem(String product_id, String varaintId) {
		try {
			String query = "delete from " + cartTable + " where "
					+ cartProductIdColumn + "  =? AND "
					+ variantIdColumn + "=?";
			database.execSQL(query, new Object[] { String.valueOf(product_id), String.valueOf(varaintId) });
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true whenever the delete runs without an exception, including when the table was
	 * already empty.
	 */
	public boolean clearCart() {
		try {
			String query = "delete from " + cartTable;
			database.execSQL(query);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Parses each stored JSON with the account source-screen tag and marks each item as available
	 * on the store.
	 */
	public ArrayList<WishListItem> getWishListItems() {
		ProductParser productParser = new ProductParser(context);
		ArrayList<WishListItem> list = new ArrayList<WishListItem>();
		try {
			ArrayList<String> jsons = getWishListJsons();
			for (String item : jsons) {
				WishListItem wishListItem = new WishListItem();
				wishListItem.setIsAvailable_onStore(true);
				ProductModel product = productParser
						.parseCachedProduct(new JSONObject(item),
								context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_account));

				if (product != null) {
					wishListItem.setProduct(product);
					// Inserting at index 0 returns the items in the reverse of the order they were
					// read. Because the try wraps the whole loop, one parse failure stops the loop
					// and returns only the items built before it.
					list.add(0, wishListItem);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * id stays -1 when the model is null, when insert reports failure by returning -1, or when an
	 * exception is caught; any of these cases selects the unable-to-add message.
	 */
	public String addAddress(AddressModel addressModel) {

		long id = -1;
		if (addressModel != null) {

			try {
				ContentValues cv = new ContentValues();
				cv.put("USER_ID", addressModel.getUser_id());
				cv.put("FIRST_NAME", addressModel.getFirst_name());
				cv.put("LAST_NAME", addressModel.getLast_name());
				cv.put("ADDRESS_1", addressModel.getAddress1());
				cv.put("ADDRESS_2", addressModel.getAddress2());
				cv.put("CITY", addressModel.getCity());
				cv.put("STATE", addressModel.getState());
				cv.put("ZIPCODE", addressModel.getPincode());
				cv.put("PHONE", addressModel.getMobile());
				cv.put("COUNTRY", addressModel.getCountry());
				cv.put("COMPANY", addressModel.getCompany());

				// IS_DEFAULT is passed as the strings "1" and "0", and SQLite's INTEGER column
				// affinity stores them as integers, matching the ints that updateAddress writes.
				if (addressModel.isDefault()) {
					cv.put("IS_DEFAULT", "1");
				} else
					cv.put("IS_DEFAULT", "0");
				id = database.insert("Address", null, cv);
			} catch (Exception ex) {
				new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(), "",
						this.getClass().getSimpleName()).execute(new String[0]);
			}
		}
		if (id != -1)
			return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.address_add_message);
		else
			return context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.address_unable_add_message);
	}

	/**
	 * Requires both the owner id and the address id to match; returns true when at least one row
	 * was deleted.
	 */
	public boolean deleteAddress(String address_id, String email_id) {
		return database.delete("Address", "USER_ID = ? AND Id" +
				"=?", new String[] { String.valueOf(email_id), String.valueOf(address_id) }) > 0;
	}

	/**
	 * Updates the row matched by owner id and address id and never changes USER_ID; returns false
	 * when no row matches. Only this row's IS_DEFAULT is written.
	 */
	public boolean updateAddress(AddressModel addressModel) {
		ContentValues cv = new ContentValues();
		cv.put("FIRST_NAME", addressModel.getFirst_name());
		cv.put("LAST_NAME", addressModel.getLast_name());
		cv.put("ADDRESS_1", addressModel.getAddress1());
		cv.put("ADDRESS_2", addressModel.getAddress2());
		cv.put("CITY", addressModel.getCity());
        cv.put("STATE", addressModel.getState());
		cv.put("ZIPCODE", addressModel.getPincode());
		cv.put("PHONE", addressModel.getMobile());
		cv.put("COUNTRY", addressModel.getCountry());
		cv.put("COMPANY", addressModel.getCompany());
		if (addressModel.isDefault()) {
			cv.put("IS_DEFAULT", 1);
		} else {
			cv.put("IS_DEFAULT", 0);
		}
		return database.update("Address", cv, "USER_ID = ? AND Id" + "=?",
				new String[] { String.valueOf(addressModel.getUser_id()),
						String.valueOf(addressModel.getId()) }) > 0;
	}

	/**
	 * Returns every address for emailId, or only the one with addressId when that is not -1; e.g.
	 * getAddresses(-1, id) lists them all, and getAddresses(7, id) returns at most one.
	 */
	public ArrayList<AddressModel> getAddresses(long addressId, String emailId) {
		ArrayList<AddressModel> addressArray = new ArrayList<AddressModel>();
		String query = "SELECT * FROM Address" + " WHERE USER_ID = ? ";
		if (addressId != -1) {
			query += (" AND Id=" + addressId + ";");
		}
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(emailId) });
		// If nothing matches, moveToFirst is false and an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				AddressModel a = new AddressModel();
				a.setId(cursor.getString(cursor.getColumnIndex("Id")));
				a.setFirst_name(cursor.getString(cursor
						.getColumnIndex("FIRST_NAME")));
				a.setLast_name(cursor.getString(cursor
						.getColumnIndex("LAST_NAME")));
				a.setAddress1(cursor.getString(cursor
						.getColumnIndex("ADDRESS_1")));
				a.setAddress2(cursor.getString(cursor
						.getColumnIndex("ADDRESS_2")));
				a.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
                a.setState(cursor.getString(cursor.getColumnIndex("STATE")));
				a.setPincode(cursor.getString(cursor.getColumnIndex("ZIPCODE")));
				a.setMobile(cursor.getString(cursor.getColumnIndex("PHONE")));
				a.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
				a.setUser_id(cursor.getString(cursor.getColumnIndex("USER_ID")));
				a.setCompany(cursor.getString(cursor.getColumnIndex("COMPANY")));
				// The USER_ID column is also used as the email address.
				a.setEmail(cursor.getString(cursor.getColumnIndex("USER_ID")));
				// Only the value 1 counts as default; any other stored value reads as false.
				int default_value = cursor.getInt(cursor
						.getColumnIndex("IS_DEFAULT"));
				if (default_value == 1)
					a.setIsDefault(true);
				else
					a.setIsDefault(false);
				addressArray.add(a);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return addressArray;
	}

	/**
	 * Upserts a value under the key with its commas removed; e.g. "a,b" is stored as "ab", so
	 * "a,b" and "ab" share one row.
	 */
	public void saveKeyValue(String key, String value) {
		try {
			String _key = key.replace(",", "");
			String select_query = " SELECT * FROM key_value where key =?";
			Cursor cursor = database.rawQuery(select_query, new String[] { _key });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put("value", value);
					try {
						database.update("key_value", cv, "key=?",
								new String[] { _key });
					} catch (Exception ex) {
						new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(),
								"", this.getClass().getSimpleName()).execute(new String[0]);
						Logger.log("debug", "key_value Table not updated");
					}
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("key", _key);
				cv.put("value", value);
				try {
					database.insert("key_value", null, cv);
				} catch (Exception ex) {
					Logger.log("error", "not inserted");
				}
				cursor.close();
			}
			cursor.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Strips commas the same way saveKeyValue does, so lookups match stored keys. Returns the
	 * value of the last matching row read, or "" when there is no match or an error occurs.
	 */
	public String getKeyValue(String key) {
		String value = "";
		try {
			String query = "select * from  key_value where  key = ?;";
			Cursor cursor = database.rawQuery(query, new String[] { key.replace(",", "") });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					do {
						value = cursor.getString(cursor.getColumnIndex("value"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns true whenever the delete runs without an exception.
	 */
	public boolean clearKeyValues() {
		try {
			String query = "delete from key_value";
			database.execSQL(query);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}

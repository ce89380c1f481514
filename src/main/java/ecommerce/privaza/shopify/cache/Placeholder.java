/*
 * Declares no members; AppCache keeps a static reference of this type that starts as null.
 */
package ecommerce.privaza.shopify.cache;

public class Placeholder {
}

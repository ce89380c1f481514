package privaza.android.baselib;

/**
 * Base of the home fragments that show products, the cart or the wish list; same helpers as BaseFragment.
 */
public abstract class CartStore extends BaseFragment {
}

/*
 * One-method callback that implementers use to react to a logout.
 */
package privaza.android.baselib.listeners;

public interface LogoutCallback {

    void onLogout();
}

/*
 * One-method callback that implementers use to react to an OK click.
 */
package privaza.android.baselib.listener;

public interface SessionExpiredListener {

    void onOkClick();
}

/*
 * Callback contract for a request, covering its start, its success with a result, and its failure
 * with an error.
 */
package privaza.android.baselib.listener;

public interface BaseUrlListener {

    void onStart();

    void onSuccess(Object result);

    void onFailure(Object error);
}

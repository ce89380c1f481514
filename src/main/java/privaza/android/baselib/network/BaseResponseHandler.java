/*
 * Abstract loopj response handler whose success, failure and retry callbacks do nothing, so
 * subclasses override only those they need; NetworkRequestSender passes one to every request it
 * sends.
 */
package privaza.android.baselib.network;

import cz.msebera.android.httpclient.Header;

public abstract class BaseResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}

    @Override
    public void onRetry(int statusCode) {}


}

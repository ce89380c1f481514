package privaza.android.baselib.network;

import org.apache.http.Header;

public abstract class BaseResponseHandler extends com.d.a.a.d {

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody) {}

    @Override
    public void a(int statusCode) {}


}

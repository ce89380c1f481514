/*
 * Returns a WebView with JavaScript turned on, loading the address it reads from the JSON string
 * in the fragment's feature_details argument. If reading that address fails, the error goes to
 * ExceptionReportTask and the WebView is still returned, left blank.
 */
package privaza.android.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;

/**
 * The in-app web view of a link (feature_details.elements_json.webview_url).
 */
public class CartPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        try {
            // The fragment needs an arguments bundle with feature_details set. A missing bundle
            // throws here and ends in the catch below.
            JSONObject details = new JSONObject(getArguments().getString("feature_details"));
            webView.loadUrl(details.getJSONObject("elements_json").getString("webview_url"));
        } catch (Exception e) {
            // This needs AppGlobals.clientInfo to be set. The report gets an empty string and this
            // class's simple name, and the WebView is still returned after it.
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return webView;
    }
}

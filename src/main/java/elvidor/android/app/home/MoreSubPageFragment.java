/*
 * Builds a bare WebView in code and fills it from the elements_json inside the feature_details
 * argument string.
 */
package elvidor.android.app.home;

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
 * An info page or policy of the More tab (feature_details.elements_json): its HTML body (a policy's body, a page's
 * body_html), or its URL.
 */
public class MoreSubPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        try {
            JSONObject page = new JSONObject(getArguments().getString("feature_details")).getJSONObject("elements_json");
            if (page.has("body") || page.has("body_html")) {
                // body wins when both keys exist; when only body_html is present, the optString
                // fallback supplies it instead.
                webView.loadDataWithBaseURL(null, page.optString("body", page.optString("body_html")), "text/html", "UTF-8", null);
            } else {
                // Without body, body_html or url, getString throws and the error is reported.
                webView.loadUrl(page.getString("url"));
            }
        } catch (Exception e) {
            // Any parse error lands here, and the empty WebView is still returned; the report goes
            // out with no api key.
            new ExceptionReportTask(getActivity(), e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return webView;
    }
}

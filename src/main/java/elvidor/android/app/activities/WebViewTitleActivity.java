/*
 * Opens the intent's URL in a JavaScript-enabled WebView, with the toolbar titled from the intent.
 */
package elvidor.android.app.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import elvidor.android.app.R;

/**
 * A web page (extra "url") under a toolbar with the given title (extra "title").
 */
public class WebViewTitleActivity extends ShopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_title_activity);
        setToolbarTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view_title_activity_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opened from the page inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

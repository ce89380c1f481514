/*
 * Runs the hosted checkout inside a WebView and watches for its end. Two requests with code 16 go
 * out through the host, told apart by their ID: one asks for the list of completion paths and the
 * other for the checkout URL. ReplyHandler stores the first and loads the second. Each finished
 * page is matched against the stored paths, and a match hands the fragment's arguments to
 * ThankYouActivity and closes the host.
 */
package elvidor.android.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;

import elvidor.android.app.R;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.activities.ThankYouActivity;

/**
 * Web checkout: the checkout URL of 16 get_url in a WebView. When the page reaches one of the
 * checkout's completion paths (16 call_back), the payment is done and the thank-you screen follows.
 */
public class PaymentWebFragment extends Fragment {

    private WebView webView;
    private final Messenger messenger = new Messenger(new ReplyHandler());
    /**
     * Starts empty, so pages that finish before the call_back reply never count as complete.
     */
    private ArrayList<String> completionPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                for (String path : completionPaths) {
                    // A plain substring test: a path "x" matches any finished URL that contains
                    // "x", wherever it appears.
                    if (url.contains(path)) {
                        openThankYou();
                        return;
                    }
                }
            }
        });
        Bundle data = new Bundle();
        data.putString("ID", getString(R.string.call_back));
        send(data);
        data = new Bundle();
        data.putString("ID", getString(R.string.get_url));
        // The buy-now flag from the arguments is sent along with the URL request.
        data.putBoolean(getString(R.string.tag_is_from_buy_now), getArguments().getBoolean(getString(R.string.tag_is_from_buy_now)));
        send(data);
        return webView;
    }

    private void send(Bundle data) {
        ((ShopBaseActivity) getActivity()).sendMessageWithReply(16, data, messenger);
    }

    private void openThankYou() {
        Intent intent = new Intent(getActivity(), ThankYouActivity.class);
        // Passing the arguments on carries the buy-now flag, and any payment failure extra they
        // hold, to the thank-you screen.
        intent.putExtras(getArguments());
        startActivity(intent);
        // Finishing the host removes the checkout page from the back stack.
        getActivity().finish();
    }

    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (msg.what != 16 || getActivity() == null) {
                return;
            }
            // Both replies share code 16, so the echoed ID decides which one this is.
            if (getString(R.string.call_back).equals(data.getString("ID"))) {
                // Replaces the whole list, so a later reply overrides earlier paths.
                completionPaths = (ArrayList<String>) data.getSerializable(getString(R.string.call_back));
            } else if (getString(R.string.get_url).equals(data.getString("ID"))) {
                if (data.getBoolean("REQUEST_STATUS")) {
                    webView.loadUrl(data.getString("TAG"));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

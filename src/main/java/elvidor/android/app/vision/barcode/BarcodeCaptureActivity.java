package elvidor.android.app.vision.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import privaza.android.baselib.model.ProductModel;

/**
 * Barcode scanner of the search screen. Stand-in for the camera scan: the camera is a device this build
 * has no access to, so the barcode is typed into a field instead of read from the camera preview (the
 * AutoFocus/UseFlash extras are camera options and are not used). The barcode is looked up with 57
 * {keywords}; a match opens the product, otherwise the reason is shown. The search screen starts it
 * (not for a result) and closes itself, and no other screen sends 57 or reads its reply: the scan screen does both.
 */
public class BarcodeCaptureActivity extends ShopBaseActivity {

    private Messenger messenger;
    private EditText barcodeInput;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture_activity);
        // Replies come back through this Messenger. The Handler is built in onCreate, so
        // handleMessage runs on the UI thread.
        messenger = new Messenger(new ResultHandler());
        barcodeInput = (EditText) findViewById(R.id.barcode_capture_activity_input);
        messageView = (TextView) findViewById(R.id.barcode_capture_activity_message);
        findViewById(R.id.barcode_capture_activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends no request.
                if (!isFieldEmpty(barcodeInput)) {
                    Bundle data = new Bundle();
                    // Trimmed, so stray spaces around the typed barcode do not take part in the
                    // lookup.
                    data.putString(getString(R.string.keywords), barcodeInput.getText().toString().trim());
                    sendMessage(57, data);
                }
            }
        });
    }

    /**
     * Every request from this screen carries the messenger as its reply-to, so the answers reach
     * ResultHandler.
     */
    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, messenger);
    }

    private void handleBarcodeResult(Message msg) {
        Bundle data = msg.getData();
        // On success the matched product is in the reply under the R.string.list key.
        if (data.getBoolean("REQUEST_STATUS")) {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra("TAG", (ProductModel) data.getSerializable(getString(R.string.list)));
            intent.putExtra("ID", 0);
            startActivity(intent);
            // Closing the scanner means Back leaves the product page without returning here.
            finish();
        } else {
            // Echoes the keywords sent back in the reply, not the current field text.
            messageView.setText(getString(R.string.no_search_result) + " \"" + data.getString(getString(R.string.keywords)) + "\"");
        }
    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies with any other code are ignored.
            if (msg.what == 57) {
                handleBarcodeResult(msg);
            }
        }
    }
}

/*
 * A bound service whose binder is a Messenger. Every Message sent to it is handed to the
 * AppDispatcher singleton, and a message the dispatcher does not claim (returns false for) falls
 * through to the default Handler behaviour. onStartCommand returns START_STICKY, so the system
 * recreates the service after killing it while it is started.
 */
package elvidor.android.app.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import elvidor.android.app.core.AppDispatcher;

public class ShopifyService extends Service {

    Messenger messenger;
    AppDispatcher dispatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate because onBind returns this messenger's binder. The handler uses the
        // looper of the thread running onCreate, the main thread, so dispatching happens there.
        messenger = new Messenger(new IncomingHandler());

        dispatcher = AppDispatcher.getInstance(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The dispatcher returns true once it has handled the message; only unclaimed messages
            // reach the default Handler.
            if (!dispatcher.handleMessage(msg)) {

                super.handleMessage(msg);
            }

        }

    }
}

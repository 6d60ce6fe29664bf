/*
 * Bound service that exposes a Messenger and hands each incoming Message to the AppConfigManager
 * singleton for handling.
 */
package com.normevo.store823.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.normevo.store823.cache.AppConfigManager;

public class ShopifyService extends Service {
    Messenger messenger;
    AppConfigManager messageRouter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler binds to the thread running onCreate, which is the main thread, so messages
        // are processed there in order.
        messenger = new Messenger(new IncomingHandler());
        messageRouter = AppConfigManager.getInstance(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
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
            // A false return means the manager did not take the message, so the default Handler
            // behaviour applies.
            if (!messageRouter.handleMessage(msg)) {
                super.handleMessage(msg);
            }
        }
    }

}

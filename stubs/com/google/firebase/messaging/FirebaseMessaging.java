// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: plays the messaging server's part by
// issuing a registration token for the default app's sender and package.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Completes on the main thread; fails while no FirebaseApp has been initialised. */
    public synchronized Task<String> getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return Task.failed(new IllegalStateException("Default FirebaseApp is not initialized in this process."));
        }
        if (token == null) {
            token = app.getOptions().getGcmSenderId() + ":" + app.getApplicationContext().getPackageName()
                    + ":" + UUID.randomUUID();
        }
        return Task.succeeded(token);
    }
}

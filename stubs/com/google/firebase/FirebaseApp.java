// Stand-in for Firebase's FirebaseApp (firebase-common): the apps initialised in this process.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(APPS);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Repeat calls add more apps; Firebase throws once the default app exists.
        FirebaseApp app = new FirebaseApp(context, options);
        APPS.add(app);
        return app;
    }

    /** The default app, or null before any app is initialised. */
    public static synchronized FirebaseApp getInstance() {
        // Null when empty; Firebase throws IllegalStateException.
        return APPS.isEmpty() ? null : APPS.get(0);
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}

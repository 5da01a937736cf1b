/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that point.
 */
package uk.co.dalnotra.reader.core;

import android.app.Application;

public class BearApplication extends Application {
    private static BearApplication instance;

    public static BearApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

/*
 * Application subclass that adds nothing to the base onCreate.
 */
package com.cyletra.ipdv;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Holds tracker settings in static fields through configure. trackURL and trackContent each pass
 * those settings, plus the given string in the same argument position, to EmTracker.getInstance
 * and then call getTracker. Until configure has run, every setting passed is null.
 */
package com.taldato.narratiive;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import em.app.tracker.EmTracker;

public class TFNarratiiveModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public TFNarratiiveModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Static, so one configuration is shared by every instance of this module.
     */
    static String appName;
    static String domain;
    static String sdkKey;
    static Boolean httpsEnabled;

    @ReactMethod
    public void configure(String configAppName, String configDomain, String configSdkKey, Boolean configHttpsEnabled) {
        appName = configAppName;
        domain = configDomain;
        sdkKey = configSdkKey;
        httpsEnabled = configHttpsEnabled;
    }

    @ReactMethod
    public void trackURL(String url) {
        EmTracker.getInstance(reactContext, domain, appName, url, sdkKey, httpsEnabled).getTracker();
    }


    @ReactMethod
    public void trackContent(String content) {
        EmTracker.getInstance(reactContext, domain, appName, content, sdkKey, httpsEnabled).getTracker();
    }


    @Override
    public String getName() {
        return "Narratiive";
    }
}

/*
 * Registers one view manager, OSFOutbrainSmartfeedManagerV2, and no native modules. The smart feed
 * therefore exists in JS only as a view.
 */
package com.taldato.outbrainsmartfeed;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Loads the smart feed view manager into a React Native app.
 */
public class OSFOutbrainSmartfeedPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A fresh manager is made on each call; the list holds it alone, so callers take it with
        // get(0).
        return Collections.<ViewManager>singletonList(new OSFOutbrainSmartfeedManagerV2());
    }
}

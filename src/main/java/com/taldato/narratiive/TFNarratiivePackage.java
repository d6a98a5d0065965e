/*
 * Registers one native module, a TFNarratiiveModule built on the given React context, and no view
 * managers. JS reaches the tracker only through calls on that module.
 */
package com.taldato.narratiive;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Loads the Narratiive tracker module into a React Native app.
 */
public class TFNarratiivePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list holds a single module, so callers such as the tests can take it with get(0).
        return Collections.<NativeModule>singletonList(new TFNarratiiveModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

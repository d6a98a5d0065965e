/*
 * Lets JavaScript load, show and discard interstitial ads, each under an id chosen by the caller.
 * Each request builds a ManagedInterstitial on the main thread, stores it in a map under its id
 * and starts loading. The request promise settles on the first of loaded, failed or discarded. The
 * ad's lifecycle callbacks are re-emitted to JavaScript as device events that carry the id. showAd
 * and discardAd look up the same map, also on the main thread, and discarding silences the ad and
 * drops it from the map.
 */
package com.lanmerex.rnadmob;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashMap;
import java.util.Map;

public class RNAdMobInterstitialAdManagerModule extends ReactContextBaseJavaModule {
  public static final String REACT_CLASS = "RNAdMobInterstitialManager";
  public static final String EVENT_AD_LOADED = "interstitialAdLoaded";
  public static final String EVENT_AD_FAILED_TO_LOAD = "interstitialAdFailedToLoad";
  public static final String EVENT_AD_OPENED = "interstitialAdOpened";
  public static final String EVENT_AD_CLOSED = "interstitialAdClosed";
  public static final String EVENT_AD_LEFT_APPLICATION = "interstitialAdLeftApplication";

  /**
   * Keyed by the caller's id, and read or written only inside runnables posted to the main looper.
   * A repeated id makes put replace the earlier entry, and that earlier ad is not discarded by
   * this.
   */
  Map<String, ManagedInterstitial> interstitialMap = new HashMap<>();

  public RNAdMobInterstitialAdManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void requestInterstitial(final String id, final String adUnit, final ReadableMap requestArgs, final Promise promise) {
    // React methods arrive off the UI thread, so the ad is built and loaded on the main looper.
    // That thread also serializes every access to interstitialMap.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // The promise is not settled here; the ad keeps it and settles it from onAdLoaded,
        // onAdFailedToLoad, load's catch or discard.
        ManagedInterstitial interstitial = new ManagedInterstitial(id, adUnit, getReactApplicationContext(), promise, requestArgs);
        interstitialMap.put(id, interstitial);
        interstitial.load();
      }
    });

  }

  @ReactMethod
  public void showAd(final String id, final Promise promise) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ManagedInterstitial interstitial = interstitialMap.get(id);
        try {
          if(interstitial == null) {
            promise.reject("E_AD_NOT_EXIST", "Ad with id: " + id + " does not exist");
          } else {
            // Showing is only tried once loading has finished. Resolving true means show() was
            // called, not that the ad was seen or closed.
            if (interstitial.interstitial.isLoaded()) {
              interstitial.interstitial.show();
              promise.resolve(true);
            } else {
              promise.reject("E_AD_NOT_READY", "Ad is not ready.");
            }
          }
        } catch(Exception e) {
          promise.reject(e);
        }
      }});
  }

  @ReactMethod
  public void discardAd(final String id, final Promise promise) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ManagedInterstitial interstitial = interstitialMap.get(id);
        try {
          if(interstitial == null) {
            promise.reject("E_AD_NOT_EXIST", "Ad with id: " + id + " does not exist");
          } else {
            // discard rejects a still-pending load promise with E_AD_DISCARD before the entry
            // leaves the map.
            interstitial.discard();
            interstitialMap.remove(id);
            promise.resolve(true);
          }
        } catch(Exception e) {
          promise.reject(e);
        }
      }});
  }


  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Acts as the listener for its own InterstitialAd and holds the pending load promise. Each
   * settle path nulls the promise, so it is settled at most once.
   */
  public static class ManagedInterstitial extends AdListener {
    final InterstitialAd interstitial;
    final String adUnit;
    final ReactContext context;
    private final ReadableMap requestArgs;
    private final String id;
    /**
     * Once true, every callback and sendEvent returns early, so a discarded ad sends nothing more
     * to JavaScript.
     */
    boolean discarded = false;
    Promise promise;

    ManagedInterstitial(String id, String adUnit, ReactContext context, Promise promise, ReadableMap requestArgs) {
      this.id = id;
      this.adUnit = adUnit;
      this.context = context;
      this.promise = promise;
      this.requestArgs = requestArgs;
      interstitial = new InterstitialAd(context);
      interstitial.setAdUnitId(adUnit);
      interstitial.setAdListener(this);
    }

    @Override
    public void onAdClosed() {
      if(discarded) return;
      sendEvent(EVENT_AD_CLOSED);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      if(discarded) return;

      // These defaults cover any errorCode outside the four cases below; for example, an unlisted
      // code yields E_AD_REQUEST_FAILED with "Unknown error".
      String errorCodeString = "E_AD_REQUEST_FAILED";
      String errorMessage = "Unknown error";
      switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
          errorCodeString = "ERROR_CODE_INTERNAL_ERROR";
          errorMessage = "Internal error, an invalid response was received from the ad server.";
          break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
          errorCodeString = "ERROR_CODE_INVALID_REQUEST";
          errorMessage = "Invalid ad request, possibly an incorrect ad unit ID was given.";
          break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
          errorCodeString = "ERROR_CODE_NETWORK_ERROR";
          errorMessage = "The ad request was unsuccessful due to network connectivity.";
          break;
        case AdRequest.ERROR_CODE_NO_FILL:
          errorCodeString = "ERROR_CODE_NO_FILL";
          errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
          break;
      }

      WritableMap event = Arguments.createMap();
      event.putString("message", errorMessage);
      event.putString("code", errorCodeString);
      sendEvent(EVENT_AD_FAILED_TO_LOAD, event);

      // The event is always emitted. Only the first failure also rejects the promise, because the
      // promise is nulled afterwards.
      if (promise != null) {
        promise.reject(errorCodeString, errorMessage);
        promise = null;
      }
    }

    @Override
    public void onAdLeftApplication() {
      if(discarded) return;
      sendEvent(EVENT_AD_LEFT_APPLICATION);
    }

    @Override
    public void onAdLoaded() {
      if(discarded) return;

      sendEvent(EVENT_AD_LOADED);

      if (promise != null) {
        promise.resolve(true);
        promise = null;
      }
    }

    @Override
    public void onAdOpened() {
      if(discarded) return;
      sendEvent(EVENT_AD_OPENED);
    }

    private void sendEvent(String eventName) {
      sendEvent(eventName, Arguments.createMap());
    }

    private void sendEvent(String eventName, WritableMap params) {
      if(discarded) return;
      // The id lets JavaScript listeners tell apart events from several ads, since all of them
      // share the same event names.
      params.putString("id", id);
      context
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }

    void load() {
      if(discarded) return;

      try {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (requestArgs == null) {
          // Throwing sends a missing requestArgs through the catch below, so the promise is
          // rejected and loadAd is never called.
          throw new Exception("requestArgs is a required");
        }

        if (this.requestArgs.hasKey("testDevices")) {
          if (this.requestArgs.getArray("testDevices") != null) {
            ReadableArray testDevices = this.requestArgs.getArray("testDevices");
            for (int i = 0; i < testDevices.size(); i++) {
              String testDevice = testDevices.getString(i);
              // The match is case-insensitive, so "simulator" also maps to the emulator device id.
              if ("SIMULATOR".equalsIgnoreCase(testDevice)) {
                testDevice = AdRequest.DEVICE_ID_EMULATOR;
              }
              builder.addTestDevice(testDevice);
            }
          }
        }

        if (this.requestArgs.hasKey("keywords")) {
          if (this.requestArgs.getMap("keywords") != null) {
            HashMap<String, Object> kws = this.requestArgs.getMap("keywords").toHashMap();
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : kws.entrySet()) {
              // Every value is turned into a string by concatenation, so a null value becomes the
              // text "null".
              bundle.putString(entry.getKey(), entry.getValue() + "");
            }
            builder.addNetworkExtras(new AdMobExtras(bundle));
          }
        }

        AdRequest adRequest = builder.build();
        interstitial.loadAd(adRequest);
      } catch(Exception e) {
        // Any failure while building the request rejects the pending promise instead of leaving it
        // unsettled.
        reject(e);
      }
    }

    void reject(Exception e) {
      if (promise != null) {
        promise.reject(e);
        promise = null;
      }
    }

    void discard() {
      discarded = true;
      // Detaching the listener stops further SDK callbacks; the discarded flag still guards any
      // callback already on its way.
      interstitial.setAdListener(null);
      if (promise != null) {
        promise.reject("E_AD_DISCARD", "the ad has been discarded");
        promise = null;
      }
    }
  }
}

/*
 * Drives RNAdMobInterstitialAdManagerModule the way JS would, through a JsBridge that records each
 * event sent to JS and how each promise settles. The InterstitialAd here reports loading through
 * the main looper, so each test calls idle() before checking what a load produced. The opened and
 * closed events follow show() at once. The tests cover three things: a request followed by show,
 * failed requests with their error codes, and discarding a request still pending.
 */
package com.lanmerex.rnadmob;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class RNAdMobInterstitialAdManagerModuleTest {
    private static final String AD_UNIT = "test-ad-unit";

    private JsBridge bridge;
    private RNAdMobInterstitialAdManagerModule module;

    @Before
    public void setUp() {
        bridge = new JsBridge(RuntimeEnvironment.getApplication());
        // Taking the module from the package also checks that the package exports it as its only
        // module.
        module = (RNAdMobInterstitialAdManagerModule) new RNAdMobPackage().createNativeModules(bridge.context).get(0);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    private static ReadableMap requestArgs() {
        // A well-formed argument map: a test device list plus keywords, one of them a number
        // rather than a string.
        return JavaOnlyMap.of("testDevices", JavaOnlyArray.of("Simulator"), "keywords", JavaOnlyMap.of("topic", "news", "age", 3));
    }

    private List<String> events() {
        // Reduces each recorded event to "name id", e.g. "interstitialAdLoaded a", so a whole
        // sequence can be compared as one list.
        return bridge.events.stream().map(e -> e.name() + " " + e.data().getString("id")).collect(Collectors.toList());
    }

    private void idle() {
        // Runs every task queued on the main looper, which is where loadAd reports back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestLoadsAndShowAdShowsOnlyALoadedAd() {
        Promise request = bridge.promise("request");
        Promise early = bridge.promise("early");
        Promise show = bridge.promise("show");
        Promise unknown = bridge.promise("unknown");
        module.requestInterstitial("a", AD_UNIT, requestArgs(), request);
        // Called before idle(), so the load hasn't reported and the ad isn't loaded yet; the test
        // expects E_AD_NOT_READY here.
        module.showAd("a", early);
        idle();
        verify(early).reject("E_AD_NOT_READY", "Ad is not ready.");
        verify(request).resolve(true);
        assertEquals(List.of("interstitialAdLoaded a"), events());

        module.showAd("a", show);
        // No request was ever made under id b.
        module.showAd("b", unknown);
        idle();
        verify(show).resolve(true);
        verify(unknown).reject("E_AD_NOT_EXIST", "Ad with id: b does not exist");
        assertEquals(List.of("interstitialAdLoaded a", "interstitialAdOpened a", "interstitialAdClosed a"), events());
    }

    @Test
    public void failedRequestsRejectWithTheMappedCode() {
        Promise noArgs = bridge.promise("noArgs");
        Promise noAdUnit = bridge.promise("noAdUnit");
        Promise unknownCode = bridge.promise("unknownCode");
        // With null arguments the test expects only some exception as the rejection, and no event,
        // since only b's failure appears in the event list.
        module.requestInterstitial("a", AD_UNIT, null, noArgs);
        // A null ad unit makes the load fail with ERROR_CODE_INVALID_REQUEST. The failure is
        // reported twice: as the promise's rejection, and as an interstitialAdFailedToLoad event
        // carrying the code.
        module.requestInterstitial("b", null, requestArgs(), noAdUnit);
        idle();
        verify(noArgs).reject(isA(Exception.class));
        verify(noAdUnit).reject("ERROR_CODE_INVALID_REQUEST", "Invalid ad request, possibly an incorrect ad unit ID was given.");
        assertEquals(List.of("interstitialAdFailedToLoad b"), events());
        assertEquals("ERROR_CODE_INVALID_REQUEST", bridge.events.get(0).data().getString("code"));

        // The ad SDK reports a code the switch doesn't know.
        new RNAdMobInterstitialAdManagerModule.ManagedInterstitial("c", AD_UNIT, bridge.context, unknownCode, requestArgs())
                .onAdFailedToLoad(99);
        // A code outside the known ones falls to the default rejection. The second event carries
        // its message and the id c.
        verify(unknownCode).reject("E_AD_REQUEST_FAILED", "Unknown error");
        assertEquals("Unknown error", bridge.events.get(1).data().getString("message"));
        assertEquals("c", bridge.events.get(1).data().getString("id"));
    }

    @Test
    public void discardAdRejectsThePendingRequestAndSilencesTheAd() {
        Promise request = bridge.promise("request");
        Promise discard = bridge.promise("discard");
        Promise unknown = bridge.promise("unknown");
        module.requestInterstitial("a", AD_UNIT, requestArgs(), request);
        // Discarding before idle() means the queued load never settles this promise. The test
        // expects one rejection with E_AD_DISCARD, no other call, and no events at all.
        module.discardAd("a", discard);
        module.discardAd("b", unknown);
        idle();
        verify(request).reject("E_AD_DISCARD", "the ad has been discarded");
        // Rules out a later resolve when the queued load callback runs after the discard.
        verifyNoMoreInteractions(request);
        verify(discard).resolve(true);
        verify(unknown).reject("E_AD_NOT_EXIST", "Ad with id: b does not exist");
        assertEquals(List.of(), events());
    }
}

/*
 * Runs all three packages once, in one Robolectric activity with one JsBridge, in this order.
 * First, Narratiive sends hits to a local server. Then a smart feed is scrolled until it starts
 * and both its rows are tapped. Last, an interstitial is requested, shown and discarded.
 * Narratiive hits and smart feed results print as they happen; events and promise results gathered
 * across all three steps print at the end, before the bridge closes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lanmerex.rnadmob.RNAdMobInterstitialAdManagerModule;
import com.lanmerex.rnadmob.RNAdMobPackage;
import com.outbrain.OBSDK.Outbrain;
import com.sun.net.httpserver.HttpServer;
import com.taldato.narratiive.TFNarratiiveModule;
import com.taldato.narratiive.TFNarratiivePackage;
import com.taldato.outbrainsmartfeed.OSFOutbrainSmartfeedManagerV2;
import com.taldato.outbrainsmartfeed.OSFOutbrainSmartfeedPackage;
import com.taldato.outbrainsmartfeed.ui.OSFOutbrainSmartfeedViewV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

import bridge.JsBridge;

/** Does React Native's part for the three packages and prints what comes back (asserts nothing). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // try-with-resources closes the bridge, which ends the static mock of Arguments, even when
        // a step throws.
        try (JsBridge bridge = new JsBridge(activity.getApplication())) {
            narratiive(bridge);
            smartFeed(bridge, activity);
            ads(bridge);
            bridge.events.forEach(event -> System.out.println("Event to JS: " + event.name() + " " + event.data()));
            bridge.results.forEach(result -> System.out.println("Promise: " + result));
        }
    }

    private static void narratiive(JsBridge bridge) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("Narratiive hit: " + exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        TFNarratiiveModule tracker = (TFNarratiiveModule) new TFNarratiivePackage().createNativeModules(bridge.context).get(0);
        // The free port chosen at creation is passed in, with https off because the server speaks
        // plain HTTP.
        tracker.configure("Example App", "127.0.0.1:" + server.getAddress().getPort(), "example-key", false);
        tracker.trackURL("https://news.example/story");
        tracker.trackContent("sport/football");
        // The server stops right after the calls. The module's own test expects hits to arrive
        // before the calls return, so none are lost.
        server.stop(0);
    }

    private static void smartFeed(JsBridge bridge, Activity activity) {
        // Registered before the view manager and view are built, as in the manager's test.
        Outbrain.register(activity.getApplication(), "example-app-key");
        OSFOutbrainSmartfeedManagerV2 manager = (OSFOutbrainSmartfeedManagerV2) new OSFOutbrainSmartfeedPackage().createViewManagers(bridge.context).get(0);
        OSFOutbrainSmartfeedViewV2 view = manager.createView(1, new ThemedReactContext(bridge.context, activity),
                new ReactStylesDiffMap(JavaOnlyMap.of("articleURL", "https://news.example/story", "widgetID", "SFD_MAIN_1")), null, null);
        View header = new View(activity);
        // A 4000 px header at full screen width, laid out before it's added, as React would do.
        header.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 1080, 4000);
        manager.addView(view, header, 0);
        activity.setContentView(view);
        RecyclerView list = (RecyclerView) view.getChildAt(0);
        idle();
        int scrolled = 0;
        // Scrolls in 500 px steps until the adapter has more than the header row, with a 4000 px
        // cap. If the feed starts at 2652 px as in the manager's test, the header bottom is 3000
        // px after 1000 px of scrolling and 2500 px after 1500 px, so the loop would stop with
        // scrolled at 1500.
        for (; scrolled < 4000 && list.getAdapter().getItemCount() == 1; scrolled += 500) {
            list.scrollBy(0, 500);
            idle();
        }
        System.out.println("Smart feed: started after " + scrolled + " px, rows: " + list.getAdapter().getItemCount());
        // Brings the feed rows on screen so that rows 1 and 2 have view holders to click.
        list.scrollBy(0, 2000);
        idle();
        // The organic row sends an onOutbrainItemPress event to JS; the paid row below it starts
        // the browser intent read next.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("Smart feed: browser " + browser.getAction() + " " + browser.getDataString());
    }

    private static void ads(JsBridge bridge) {
        RNAdMobInterstitialAdManagerModule ads = (RNAdMobInterstitialAdManagerModule) new RNAdMobPackage().createNativeModules(bridge.context).get(0);
        // A well-formed request: a test device list and keywords, as in the module's test.
        ads.requestInterstitial("example", "example-ad-unit", JavaOnlyMap.of("testDevices", JavaOnlyArray.of("SIMULATOR"),
                "keywords", JavaOnlyMap.of("topic", "news")), bridge.promise("requestInterstitial"));
        // Lets the load report on the main looper, so showAd finds the ad loaded.
        idle();
        ads.showAd("example", bridge.promise("showAd"));
        // Discarded after showing; its promise result is printed with the rest at the end.
        ads.discardAd("example", bridge.promise("discardAd"));
        // No ad has this id, so the module's test expects a rejection with E_AD_NOT_EXIST.
        ads.showAd("unknown", bridge.promise("showAd unknown"));
        idle();
    }

    private static void idle() {
        // Runs every task due on the main looper, including the ad's load callback.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

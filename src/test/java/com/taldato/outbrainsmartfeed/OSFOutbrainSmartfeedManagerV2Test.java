/*
 * Drives OSFOutbrainSmartfeedManagerV2 as React Native would. Each test creates the view from
 * props, adds a laid-out header as child 0, then scrolls the view's RecyclerView. The tests check
 * when the feed starts, what a tap on each row does, and the scrollDisabled prop. The adapter's
 * item count shows the feed's state: 1 is the header alone, and 3 is the header plus the feed's
 * two recommendations, one organic and one paid. Outbrain is registered before any view is built.
 */
package com.taldato.outbrainsmartfeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.outbrain.OBSDK.Outbrain;
import com.taldato.outbrainsmartfeed.ui.OSFOutbrainSmartfeedViewV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bridge.JsBridge;

/**
 * A phone of 1080x1920 px at 480 dpi, so the 300dp load threshold is 900 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OSFOutbrainSmartfeedManagerV2Test {
    private JsBridge bridge;
    private Activity activity;
    private OSFOutbrainSmartfeedManagerV2 manager;
    private OSFOutbrainSmartfeedViewV2 view;
    private RecyclerView list;
    private View header;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before the manager or any view exists, so the SDK counts as initialized when
        // the view is created.
        Outbrain.register(activity.getApplication(), "app-key");
        bridge = new JsBridge(activity.getApplication());
        manager = (OSFOutbrainSmartfeedManagerV2) new OSFOutbrainSmartfeedPackage().createViewManagers(bridge.context).get(0);
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /** Creates the view as React Native does, hands it a header of the given height and shows it. */
    private void show(int headerHeight, Object... props) {
        JavaOnlyMap allProps = JavaOnlyMap.of("articleURL", "https://news.example/story", "widgetID", "SFD_MAIN_1");
        // The key/value pairs given are merged over the default props, so a test can add a prop or
        // override one.
        allProps.merge(JavaOnlyMap.of(props));
        view = manager.createView(7, new ThemedReactContext(bridge.context, activity), new ReactStylesDiffMap(allProps), null, null);
        header = new View(activity);
        layOutHeader(headerHeight);
        // The header goes in as child 0, as React adds a first child.
        manager.addView(view, header, 0);
        activity.setContentView(view);
        // The manager's view holds its RecyclerView as its first child.
        list = (RecyclerView) view.getChildAt(0);
        idle();
    }

    /** What React Native's layout does to the header child. */
    private void layOutHeader(int height) {
        // Measured and laid out at exact sizes, full screen width by the given height, so the
        // header row reports the height React chose.
        header.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 1080, height);
        idle();
    }

    private void idle() {
        // Advances the clock 100 ms as well as running due tasks, so work posted with a short
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void scrollBy(int dy) {
        list.scrollBy(0, dy);
        idle();
    }

    @Test
    public void feedStartsOnceWhenTheHeaderBottomComesWithinTheThreshold() {
        show(4000);
        layOutHeader(5000); // a React relayout refreshes the header row and nudges the list
        // The row's bottom follows the new 5000 px height, so the list picked up the relayout.
        assertEquals(5000, list.getChildAt(0).getBottom());
        assertEquals(1, list.getAdapter().getItemCount());
        scrollBy(1500); // header bottom 3500 px; the feed starts at list bottom 1752 + 900 px
        assertEquals(1, list.getAdapter().getItemCount());
        scrollBy(1000); // header bottom 2500 px
        // 2500 px is within 1752 + 900 = 2652 px, so the feed started and its two rows follow the
        // header.
        assertEquals(3, list.getAdapter().getItemCount());
        scrollBy(1000);
        // Turning autoLoad on after the feed has started must not start it again, so the count
        // stays 3.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("autoLoad", true)));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void autoLoadStartsTheFeedWithoutAScroll() {
        // A 5000 px header keeps the header bottom far below the 2652 px threshold, yet autoLoad
        // starts the feed without any scroll.
        show(5000, "autoLoad", true);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void organicRowGoesToJsAndPaidRowOpensTheBrowser() {
        show(600, "autoLoad", true);
        // Row 1 is the organic recommendation. Its tap goes to JS as onOutbrainItemPress, with the
        // url the feed built from the article URL plus related=SFD_MAIN_1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, bridge.events.size());
        assertEquals("onOutbrainItemPress", bridge.events.get(0).name());
        assertEquals("https://news.example/story?related=SFD_MAIN_1", bridge.events.get(0).data().getString("url"));

        // Row 2 is paid. Its tap starts an ACTION_VIEW intent for its url and sends no further
        // event to JS, so the event count stays 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/sponsored?widget=SFD_MAIN_1", browser.getDataString());
        assertEquals(1, bridge.events.size());
    }

    @Test
    public void scrollDisabledKeepsTheListStill() {
        // A 5000 px header gives the list plenty of room to scroll, so a top still at 0 after
        // scrolling shows the scroll was blocked.
        show(5000, "scrollDisabled", true);
        scrollBy(1000);
        assertEquals(0, list.getChildAt(0).getTop());
    }
}

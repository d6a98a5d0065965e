/*
 * Wraps a RecyclerView whose adapter shows the React child as a header row, with the smart feed
 * below it. The feed object is created when the child arrives, using the article URL and widget ID
 * stored at that moment. It starts either at once when autoLoad is set, or once scrolling brings
 * the header's bottom within loadThreshold pixels of the list's bottom. Paid recommendation taps
 * open the browser, and organic ones go to JavaScript as onOutbrainItemPress.
 */
package com.taldato.outbrainsmartfeed.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.SmartFeed.OBSmartFeed;
import com.outbrain.OBSDK.SmartFeed.OBSmartFeedListener;
import com.taldato.outbrainsmartfeed.OutbrainAdapter;

public class OSFOutbrainSmartfeedViewV2 extends LinearLayout implements OBSmartFeedListener {
    private String mArticleURL;
    private RecyclerView mRecyclerView;
    private OBSmartFeed mOutbrainSmartFeed;
    private String mWidgetID;
    final OutbrainAdapter mAdapter;
    private boolean mAutoLoad;
    private boolean mScrollDisabled;
    /**
     * Set by startFeed so that start() runs at most once; it is never cleared.
     */
    private boolean mStarted;

    /**
     * In pixels. The constructor sets it to 300 dp, and setLoadThreshold replaces it from a dp
     * value.
     */
    int loadThreshold;

    public void setArticleURL(String articleURL) { this.mArticleURL = articleURL; }

    public void setWidgetID(String widgetID) { this.mWidgetID = widgetID; }

    /**
     * When true the feed starts as soon as it exists, without waiting for a scroll.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.mAutoLoad = autoLoad;
        if (autoLoad) startFeed();
    }

    /**
     * When true the list doesn't scroll, as when JS nests it in a ScrollView of its own.
     */
    public void setScrollDisabled(boolean scrollDisabled) { this.mScrollDisabled = scrollDisabled; }

    /**
     * Starts the feed once it exists and the SDK is initialized; start() runs at most once.
     */
    void startFeed() {
        if (mStarted || !Outbrain.SDKInitialized() || mOutbrainSmartFeed == null) return;
        mStarted = true;
        mOutbrainSmartFeed.start();
        // After starting, the scroll check has nothing left to trigger, so the listener is
        // removed.
        mRecyclerView.removeOnScrollListener(onScroll);
    }

    public void setLoadThreshold(int dp) {
        loadThreshold = (int)convertDpToPixel(dp, getContext());
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the density where one dp equals one pixel; at densityDpi 480, 300 dp gives
        // 300 × 3 = 900 px.
        return dp * (metrics.densityDpi / 160f);
    }

    final RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(mAdapter.getHeaderView() == null) return; // haven't initialized yet
            int y = mAdapter.getHeaderView().getBottom();
            if (y == 0) return; // not laid out yet
            // For example, with a list bottom of 1920 and a threshold of 900, thresh is 2820. A
            // header bottom at 2500 is within it, so the feed starts.
            final int thresh =  mRecyclerView.getBottom() + loadThreshold;
            Log.d("OutbrainSmartFeed", String.format("Scrolling... y:%s thresh:%s", y, thresh));
            if (y <= thresh && Outbrain.SDKInitialized() && mOutbrainSmartFeed != null) {
                startFeed();
                Log.d("OutbrainSmartFeed", String.format("Starting... y:%s thresh:%s", y, thresh));
            }
        }
    };

    final Handler uiHandler = new Handler(Looper.getMainLooper());

    public OSFOutbrainSmartfeedViewV2(final Context context) {
        super(context);
        loadThreshold = (int)convertDpToPixel(300, context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() { return !mScrollDisabled && super.canScrollVertically(); }
        });
        mRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(onScroll);

        mAdapter = new OutbrainAdapter();
        mRecyclerView.setAdapter(mAdapter);

        addView(mRecyclerView);
    }

    /**
     * FrameLayout's onMeasure calls measureChildWithMargins for each child and then reads the
     * measured size. With that call emptied, the wrapper sizes itself from whatever size the React
     * view already carries.
     */
    static class NoMeasureChildView extends FrameLayout {
        public NoMeasureChildView(View child) {
            super(child.getContext());
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(child);
        }

        @Override
        protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            // the child is deliberately left unmeasured
        }
    }

    public void insertReactSubview(View view) {
        mAdapter.setHeaderView(new NoMeasureChildView(view));
        view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d("OutbrainSmartFeed", String.format("left:%s top:%s right:%s bottom:%s oldLeft:%s oldTop:%s oldRight:%s oldBottom:%s",
                        left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
                // After each layout change of the header, the first two rows are re-bound and the
                // list is nudged by one pixel and back. The nudge re-runs onScroll's threshold
                // check without the user scrolling.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemRangeChanged(0, 2);
                        mRecyclerView.scrollBy(0, 1);
                        mRecyclerView.scrollBy(0, -1);
                    }
                }, 25);
            }
        });
        // Later calls to setArticleURL or setWidgetID only update the fields and do not reach this
        // feed.
        mOutbrainSmartFeed = new OBSmartFeed(this.mArticleURL, this.mWidgetID, this.mRecyclerView, this);
        mAdapter.setOBSmartFeed(mOutbrainSmartFeed);
        mAdapter.notifyItemChanged(0);
        if (mAutoLoad) startFeed();
    }

    @Override
    public void userTappedOnRecommendation(OBRecommendation obRecommendation) {
        String url = Outbrain.getUrl(obRecommendation);
        // Paid items open in the browser. Organic items go to JS as onOutbrainItemPress with the url.
        if (obRecommendation.isPaid()) {
            openURLInBrowser(url);

        }else {
            WritableMap event = Arguments.createMap();
            event.putString("url", url);
            // The cast relies on the view having been created with a ReactContext, as the manager
            // does with its ThemedReactContext.
            ReactContext reactContext = (ReactContext)getContext();
            // getId() is the React tag of this view, so the event reaches the onOutbrainItemPress
            // prop of this component.
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onOutbrainItemPress", event);
        }
    }

    @Override
    public void userTappedOnAdChoicesIcon(String url) {
        openURLInBrowser(url);
    }

    @Override
    public void userTappedOnAboutOutbrain() {
        openURLInBrowser(Outbrain.getOutbrainAboutURL());
    }

    @Override
    public void userTappedOnVideo(String videoURL) {
        openURLInBrowser(videoURL);
    }

    private void openURLInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }
}

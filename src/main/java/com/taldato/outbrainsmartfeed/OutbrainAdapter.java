package com.taldato.outbrainsmartfeed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.outbrain.OBSDK.SmartFeed.OBSmartFeed;

/**
 * Row 0 is the header view; the smart feed's rows follow it once a feed is set.
 */
public class OutbrainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FEED = 1;

    private View mHeaderView;
    private OBSmartFeed mOBSmartFeed;

    public View getHeaderView() { return mHeaderView; }

    public void setHeaderView(View headerView) { this.mHeaderView = headerView; }

    public void setOBSmartFeed(OBSmartFeed smartFeed) { this.mOBSmartFeed = smartFeed; }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A changed row keeps its holder: the header view can't sit in two holders at once.
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public int getItemCount() {
        // The header counts only once set, and the feed's rows only once a feed is set. A header
        // plus a feed of 2 gives 3.
        return (mHeaderView == null ? 0 : 1) + (mOBSmartFeed == null ? 0 : mOBSmartFeed.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later row is a feed row.
        return position == 0 ? TYPE_HEADER : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Every header holder wraps the same view, which is why change animations are turned
            // off above.
            return new RecyclerView.ViewHolder(mHeaderView) {};
        }
        return mOBSmartFeed.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // React lays the header out itself: a refreshed header row is measured again.
            holder.itemView.forceLayout();
        } else {
            // Shifted by one because row 0 is the header.
            mOBSmartFeed.onBindViewHolder(holder, position - 1);
        }
    }
}

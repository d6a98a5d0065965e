package com.outbrain.OBSDK.SmartFeed;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.outbrain.OBSDK.Entities.OBRecommendation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Outbrain SDK's smart feed. With no Outbrain server here, start() fills the feed
 * with a plain pair of recommendations for the article, one organic and one paid, and has the list
 * show them. The list's adapter hands the feed's rows to getItemCount, onCreateViewHolder and
 * onBindViewHolder; a click on a row goes to the listener with that row's recommendation.
 */
public class OBSmartFeed {
    private final String url;
    private final String widgetID;
    private final RecyclerView recyclerView;
    private final OBSmartFeedListener listener;
    private final List<OBRecommendation> recommendations = new ArrayList<>();

    public OBSmartFeed(String url, String widgetID, RecyclerView recyclerView, OBSmartFeedListener listener) {
        this.url = url;
        this.widgetID = widgetID;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void start() {
        recommendations.add(new OBRecommendation(Uri.parse(url).buildUpon()
                .appendQueryParameter("related", widgetID).build().toString(), false));
        recommendations.add(new OBRecommendation("https://example.com/sponsored?widget="
                + Uri.encode(widgetID), true));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public int getItemCount() {
        return recommendations.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        row.setPadding(32, 32, 32, 32);
        return new RecyclerView.ViewHolder(row) {};
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OBRecommendation recommendation = recommendations.get(position);
        ((TextView) holder.itemView).setText(recommendation.isPaid() ? "Sponsored" : "More like this");
        holder.itemView.setOnClickListener(v -> listener.userTappedOnRecommendation(recommendation));
    }
}

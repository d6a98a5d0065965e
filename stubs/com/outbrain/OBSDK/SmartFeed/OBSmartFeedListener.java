package com.outbrain.OBSDK.SmartFeed;

import com.outbrain.OBSDK.Entities.OBRecommendation;

/**
 * Stand-in for the Outbrain SDK's smart feed callbacks: what a person tapped in the feed.
 */
public interface OBSmartFeedListener {
    void userTappedOnRecommendation(OBRecommendation recommendation);

    void userTappedOnAdChoicesIcon(String url);

    void userTappedOnAboutOutbrain();

    void userTappedOnVideo(String videoURL);
}

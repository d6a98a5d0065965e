package com.outbrain.OBSDK.Entities;

/**
 * Stand-in for the Outbrain SDK's recommendation: where it leads and whether it is paid.
 */
public class OBRecommendation {
    private final String url;
    private final boolean paid;

    public OBRecommendation(String url, boolean paid) {
        this.url = url;
        this.paid = paid;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaid() {
        return paid;
    }
}
